/*
 * Handles taps on the course-name row by opening an edit dialog prefilled with the name shown in
 * the head view.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment

/** The course-name row of the create pages (CourseCreateNew2Fragment, the older CourseCreateNewFragment). */
internal class CourseNameClickListener(private val owner: BaseFragment) : (View) -> Unit {
    /**
     * This is valid only after the CourseCreateNewFragment branch has returned; other owner types
     * fail this cast.
     */
    val fragment get() = owner as CourseCreateNew2Fragment

    override fun invoke(v: View) {
        if (owner is CourseCreateNewFragment) {
            MyEditDialog(owner.requireActivity())
                .setTitle("班课名称")
                .setDefaultContentText(owner.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text.toString())
                .setEditFinishNoDismissListener { editDialog, text ->
                    if (text.trim().isBlank()) {
                        owner.toast("课程名称不能为空")
                    } else {
                        // Each target gets the trimmed text, e.g. "  Math " becomes "Math"; the
                        // schedule group is only updated when one exists.
                        owner.mCourseCreateBean.courseName = text.trim()
                        owner.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text = text.trim()
                        owner.mScheduleGroupBean?.courseName = text.trim()
                        editDialog.dismiss()
                    }
                }
                .show()
            return
        }
        // The newer page hands saving to CourseNameSaveListener, which leaves the schedule group
        // alone.
        MyEditDialog(fragment.requireActivity()).setTitle("课程名称")
            .setDefaultContentText(
                fragment.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text.toString()
            )
            .setEditFinishNoDismissListener(CourseNameSaveListener(this))
            .show()
    }
}
