package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.teacher.modules.coach.bean.SeriesCoursePlanCreateBean

/**
 * Opens the series-plan dialog for the course start time.
 */
internal class StartTimeClickAction(val fragment: CourseCreateFragment) : Function1<View, Unit> {


    override fun invoke(view: View) {
        // A default plan is created on first open; later opens reuse the stored plan.
        if (fragment.mSeriesCoursePlanCreateBean == null)
            fragment.mSeriesCoursePlanCreateBean =
                SeriesCoursePlanCreateBean.createOriginPlanBean(
                    fragment.mCourseCreateBean.courseName ?: "",
                    fragment.mCourseCreateBean.courseStartTime ?: "",
                    fragment.mCourseCreateBean.courseDuration ?: 60
                )

        SeriesCoursePlanManager(fragment.requireActivity(), fragment.mSeriesCoursePlanCreateBean!!)
            .setOnCompleteListener(StartTimePlanCompleteAction(this@StartTimeClickAction))
            .show()
    }

}
