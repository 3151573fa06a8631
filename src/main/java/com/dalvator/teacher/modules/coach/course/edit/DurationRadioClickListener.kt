/*
 * Opens the duration picker, seeded with the create bean's current duration.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View

internal class DurationRadioClickListener(val fragment: CourseCreateFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        // Throws if courseDuration is still null when clicked.
        CourseDurationSelectFragmentManager
            .newInstance(fragment.mCourseCreateBean.courseDuration!!)
            .setOnCompleteListener(DurationSelectedListener(this))
            .show(fragment.requireActivity())
    }
}
