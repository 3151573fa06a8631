/*
 * Receives the series plan from the plan editor and keeps it on the fragment. It takes the course
 * start time from the plan and shows that time. A course that is still named automatically is
 * renamed too.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.SeriesCoursePlanCreateBean
import com.dalvator.common.utils.TimeUtils

internal class StartTimePlanCompleteAction(private val action: StartTimeClickAction) :
    Function1<SeriesCoursePlanCreateBean, Unit> {
    override fun invoke(it: SeriesCoursePlanCreateBean) {

        action.fragment.mSeriesCoursePlanCreateBean = it
        action.fragment.mCourseCreateBean.courseStartTime = it.getStartTime()

        action.fragment.requireView().findViewById<TextView>(R.id.startTimeValueTV).text =
            TimeUtils.getMDWeekHMStr(action.fragment.mCourseCreateBean.courseStartTime)

        // A name the teacher has edited is kept; only the main name label is refreshed here.
        if (action.fragment.mIsOriginName) {
            action.fragment.mCourseCreateBean.courseName = action.fragment.getCourseNameStrByTime()
            action.fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text =
                action.fragment.mCourseCreateBean.courseName
        }
    }

}
