package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R

internal class CourseNameClickListener(private val fragment: CourseCreateNewFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        // A blank or whitespace-only name shows a toast and leaves the dialog open; only a
        // non-blank trimmed name is saved.
        MyEditDialog(fragment.requireActivity())
            .setTitle("班课名称")
            .setDefaultContentText(fragment.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text.toString())
            .setEditFinishNoDismissListener { editDialog, text ->
                if (text.trim().isBlank()) {
                    fragment.toast("课程名称不能为空")
                } else {
                    fragment.mCourseCreateBean.courseName = text.trim()
                    fragment.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text = text.trim()
                    // Skipped when there is no schedule group; the course bean and header are
                    // still updated.
                    fragment.mScheduleGroupBean?.courseName = text.trim()
                    editDialog.dismiss()
                }
            }
            .show()
    }
}
