/*
 * Handles taps on the public-course option: with no bystanders the fragment goes public at once;
 * otherwise a confirm dialog runs CoursePublicConfirmAction on OK, which moves the bystanders
 * first.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import com.dalvator.common.dialog.TwoButtonDialog

internal class CoursePublicClickListener(val fragment: CourseCreateNew2Fragment) :
    (View) -> Unit {
    override fun invoke(v: View) {
        if (fragment.mCommonCourseCreateBean.bystanders.size() == 0) {
            fragment.onClickedPublicCourse()
        } else {
            TwoButtonDialog(
                fragment.requireActivity(),
                title = "",
                message = "完全公开课程将把旁听生全部转移到 正式生列表，确定要公开课程？",
                onOk = CoursePublicConfirmAction(this)
            )
        }
    }

}
