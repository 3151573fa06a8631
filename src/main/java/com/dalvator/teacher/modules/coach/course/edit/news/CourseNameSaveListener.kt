/*
 * Saves an edited course name for CourseCreateNew2Fragment: blank or whitespace-only input only
 * shows a toast and keeps the dialog open; otherwise the trimmed name goes into the create bean
 * and the head view before the dialog closes.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.widget.TextView
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R

internal class CourseNameSaveListener(val clickListener: CourseNameClickListener) :
    (MyEditDialog, String) -> Unit {
    override fun invoke(editDialog: MyEditDialog, content: String) {
        if (content.trim().isNullOrBlank()) {
            clickListener.fragment.toast("课程名称不能为空")
            return
        }
        clickListener.fragment.mCourseCreateBean.courseName = content.trim()
        clickListener.fragment.mHeadView.findViewById<TextView>(R.id.courseNameValueTV)
            .text = content.trim()
        editDialog.dismiss()
    }

}
