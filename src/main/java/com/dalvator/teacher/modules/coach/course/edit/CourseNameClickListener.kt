package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.TextView
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R

internal class CourseNameClickListener(val fragment: CourseCreateFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog starts from the name shown in nameValueTV rather than from
        // mCourseCreateBean.courseName.
        MyEditDialog(fragment.requireActivity())
            .setTitle("课程名称")
            .setDefaultContentText(fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text.toString())
            .setEditFinishListener(CourseNameEditFinishListener(this))
            .show()
    }
}
