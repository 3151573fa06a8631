package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.course.CourseCreateStudentManager

internal class AddStudentClickListener(private val fragment: CourseCreateNewFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        // Opens the student manager with the current bean; on completion the fragment's bean is
        // replaced by the returned one.
        CourseCreateStudentManager(
            fragment.requireActivity(),
            fragment.mCourseCreateBean.isPublicCourse,
            fragment.mCommonCourseCreateBean
        )
            .setOnCompleteListener { commonCourseCreateBean ->
                fragment.mCommonCourseCreateBean = commonCourseCreateBean
                // Both counts are read after the replacement, so the header shows the returned
                // bean's numbers.
                fragment.mHeadView.findViewById<TextView>(R.id.formalStudentTV).text =
                    fragment.mCommonCourseCreateBean.formalStudentCount.toString()
                fragment.mHeadView.findViewById<TextView>(R.id.bystandStudentTV).text =
                    fragment.mCommonCourseCreateBean.bystanderStudentCount.toString()
            }
            .show()
    }
}
