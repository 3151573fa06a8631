package com.dalvator.teacher.modules.coach.course.edit

import android.view.View

internal class DurationRadioClickListener(val fragment: CourseCreateFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        val manager: CourseDurationSelectFragmentManager = CourseDurationSelectFragmentManager
            .newInstance(fragment.mCourseCreateBean.courseDuration!!)
            .setOnCompleteListener(DurationSelectedListener(this))
        manager.show(fragment.requireActivity())
    }
}
