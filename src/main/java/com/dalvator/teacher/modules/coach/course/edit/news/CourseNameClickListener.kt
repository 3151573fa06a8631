package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R

/**
 * The course name click on the create pages, CourseCreateNew2Fragment or CourseCreateNewFragment.
 */
internal class CourseNameClickListener private constructor(
    private val fragmentOrNull: CourseCreateNew2Fragment?,
    private val newFragmentOrNull: CourseCreateNewFragment?
) : (View) -> Unit {

    constructor(fragment: CourseCreateNew2Fragment) : this(fragment, null)

    constructor(fragment: CourseCreateNewFragment) : this(null, fragment)

    val fragment: CourseCreateNew2Fragment get() = fragmentOrNull!!

    override fun invoke(v: View) {
        val newFragment = newFragmentOrNull
        if (newFragment != null) {
            // A blank or whitespace-only name shows a toast and leaves the dialog open; only a
            // non-blank trimmed name is saved.
            MyEditDialog(newFragment.requireActivity())
                .setTitle("班课名称")
                .setDefaultContentText(newFragment.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text.toString())
                .setEditFinishNoDismissListener { editDialog, text ->
                    if (text.trim().isBlank()) {
                        newFragment.toast("课程名称不能为空")
                    } else {
                        newFragment.mCourseCreateBean.courseName = text.trim()
                        newFragment.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text = text.trim()
                        // Skipped when there is no schedule group; the course bean and header are
                        // still updated.
                        newFragment.mScheduleGroupBean?.courseName = text.trim()
                        editDialog.dismiss()
                    }
                }
                .show()
            return
        }
        // The dialog starts from the header label's text and stays open until
        // CourseNameSaveListener accepts a non-blank name.
        MyEditDialog(fragment.requireActivity()).setTitle("课程名称")
            .setDefaultContentText(
                fragment.mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text.toString()
            )
            .setEditFinishNoDismissListener(CourseNameSaveListener(this))
            .show()
    }
}
