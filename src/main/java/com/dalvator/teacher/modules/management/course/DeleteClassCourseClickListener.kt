/*
 * Click handler that opens a two-button confirmation dialog. Confirming shows progress and asks
 * the activity's view model to delete the course identified by mCourseId.
 */
package com.dalvator.teacher.modules.management.course

import android.view.View

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.teacher.R

internal class DeleteClassCourseClickListener(private val activity: ClassCourseEditActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        TwoButtonDialog(
            activity, "提示",
            "该班课（包含其中的所有讲次）会永久性删除，删除后你的学生不会看到该班课及回放。你确认要删除吗？",
            "取消", "确定", false, null, {
                activity.showProgress()
                activity.mClassCourseViewModel.deleteClassCourse(activity.mCourseId)
            }, okTextColor = R.color.color_black1
        )
    }
}
