package com.dalvator.teacher.modules.coach.course.edit

import android.app.Activity
import android.view.View
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.modules.coach.bean.CoursePlanBean
import com.dalvator.teacher.modules.coach.bean.SchedulePlanNewBean
import com.dalvator.teacher.modules.coach.bean.ScheduleGroupBean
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

        open(fragment.requireActivity(), fragment.mCourseCreateBean.courseName ?: "", fragment.mSeriesCoursePlanCreateBean!!) {
            StartTimePlanCompleteAction(this@StartTimeClickAction).invoke(it)
        }
    }

    companion object {

        /**
         * Opens the plan editor on [plan]; [onComplete] gets the plan as the editor left it. The newer
         * create page's time row opens it too.
         */
        fun open(activity: Activity, courseName: String, plan: SeriesCoursePlanCreateBean, onComplete: (SeriesCoursePlanCreateBean) -> Unit) {
            SeriesCoursePlanManager(activity, toScheduleGroup(courseName, plan))
                .setOnCompleteListener { group -> onComplete(toSeriesPlan(group, plan)) }
                .show()
        }

        /**
         * The plan editor works on a schedule group: one lecture per planned session, each lasting
         * the plan's course duration, as the group's start and end show it.
         */
        private fun toScheduleGroup(courseName: String, plan: SeriesCoursePlanCreateBean): ScheduleGroupBean {
            val group = ScheduleGroupBean.createOriginPlanBean(courseName, plan.getStartTime())
            TimeUtils.shortAddMin(group.scheduleStartTime, plan.mCourseDuration)?.let { group.scheduleEndTime = it }
            if (plan.schedulePlans.isNotEmpty()) {
                group.schedulePlans = ArrayList(plan.schedulePlans.map {
                    SchedulePlanNewBean(it.timeScheduleName, it.startTime, TimeUtils.addMin(it.startTime, plan.mCourseDuration) ?: "")
                })
            }
            plan.mSelectWeek?.let { group.mSelectWeek = it }
            return group
        }

        /**
         * The edited group as the series plan: its lectures in order, named as the editor left them,
         * lasting as long as the group.
         */
        private fun toSeriesPlan(group: ScheduleGroupBean, origin: SeriesCoursePlanCreateBean): SeriesCoursePlanCreateBean {
            val plans = ArrayList<CoursePlanBean>()
            group.schedulePlans.forEachIndexed { index, lecture ->
                plans.add(CoursePlanBean("第${index + 1}节", lecture.startTime, lecture.scheduleName))
            }
            return origin.copy(
                schedulePlans = plans,
                mSelectWeek = group.mSelectWeek,
                mRepeatCount = plans.size,
                mCourseStartTime = plans.firstOrNull()?.startTime ?: origin.mCourseStartTime,
                mCourseDuration = TimeUtils.minsBetween("${group.scheduleStartDate} ${group.scheduleStartTime}:00", "${group.scheduleStartDate} ${group.scheduleEndTime}:00")
            )
        }
    }
}
