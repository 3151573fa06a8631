/*
 * On click, opens the series plan editor for the fragment's schedule group, so mScheduleGroupBean
 * must be non-null by then. When editing completes, the header's time and lecture-count labels are
 * refreshed from fragment.mScheduleGroupBean.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.SeriesCoursePlanManager

internal class CourseScheduleClickListener(private val fragment: CourseCreateNewFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        SeriesCoursePlanManager(fragment.requireActivity(), fragment.mScheduleGroupBean!!)
            .setOnCompleteListener { scheduleGroupBeanNew ->
                fragment.mHeadView.findViewById<TextView>(R.id.scheduleTimeTV).text = fragment.mScheduleGroupBean!!.scheduleTime
                // Renders the count as "共N讲", meaning "N lectures in total".
                fragment.mHeadView.findViewById<TextView>(R.id.scheduleNumberTV).text = "共${fragment.mScheduleGroupBean!!.scheduleCount}讲"
            }
            .show()
    }
}
