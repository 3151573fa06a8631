package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R

internal class CourseNameClickListener(val fragment: CourseCreateNew2Fragment) : (View) -> Unit {
    override fun invoke(v: View) {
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
