/*
 * Holds the plan list for a repeating course series and turns it into JSON-shaped strings.
 * createOriginPlanBean seeds a single-session bean from one start time. Callers then read the
 * start time, the week list and the count. The two serializer methods each write the current
 * schedulePlans into a bracketed array string. Every getter reads schedulePlans directly, so
 * changes to that list show up in all of them.
 */
package com.dalvator.teacher.modules.coach.bean

import com.dalvator.common.utils.TimeUtils

data class SeriesCoursePlanCreateBean(
    var betweenDays: Int, var schedulePlans: ArrayList<CoursePlanBean>,
    var mSelectWeek: ArrayList<Int>? = null, var mRepeatCount: Int,
    var mCourseStartTime: String, var mCourseDuration: Int
) {

    /**
     * Returns the number of entries in schedulePlans, not mRepeatCount.
     */
    fun getSeriesPlanRepeatCount(): Int? {
        return schedulePlans.size
    }

    fun getSelectWeek(): ArrayList<Int>? {
        return mSelectWeek
    }

    /**
     * When there are no plans, this falls back to the constructor's start time; otherwise the
     * first plan's startTime wins.
     */
    fun getStartTime(): String {
        return if (schedulePlans.isEmpty()) {
            mCourseStartTime
        } else {
            schedulePlans[0].startTime
        }
    }

    companion object {

        fun createOriginPlanBean(
            courseName: String,
            courseStartTime: String,
            courseDuration: Int
        ): SeriesCoursePlanCreateBean {
            // Starts with 7 between days, an empty plan list and a repeat count of 1.
            val bean = SeriesCoursePlanCreateBean(7, ArrayList(), null, 1, courseStartTime, courseDuration)
            val weekNumber = TimeUtils.getWeekNumberByTime(courseStartTime)
            // A null week number from TimeUtils is stored as 0, so mSelectWeek always holds
            // exactly one entry.
            bean.mSelectWeek = arrayListOf(weekNumber ?: 0)

            val startTimeStr = TimeUtils.addDay(courseStartTime, 0)
            // If TimeUtils.addDay gives null or empty, no plan is added and getStartTime uses
            // mCourseStartTime instead.
            if (!startTimeStr.isNullOrEmpty()) {
                bean.schedulePlans.add(CoursePlanBean("第1节", startTimeStr, courseName, null))
            }

            return bean
        }
    }

    /**
     * A non-empty currentName replaces every plan's name; two plans with currentName "X" give
     * ["X","X"].
     */
    fun getSeriesPlanScheduleNames(currentName: String? = null): String {
        if (schedulePlans.isEmpty()) return "[]"
        val buffer = StringBuffer()
        buffer.append("[")
        schedulePlans.forEach { item ->
            buffer.append("\"")
            if (currentName.isNullOrEmpty()) {
                buffer.append(item.timeScheduleName)
            } else {
                buffer.append(currentName)
            }
            buffer.append("\",")
        }
        // Drops the trailing comma. The empty-list early return guarantees at least one was
        // appended.
        buffer.deleteCharAt(buffer.length - 1)
        buffer.append("]")
        return buffer.toString()
    }

    /**
     * For two plans this yields [{"startTime":"a"},{"startTime":"b"}].
     */
    fun getSeriesPlanScheduleTimes(): String {
        if (schedulePlans.isEmpty()) return "[]"
        val buffer = StringBuffer()
        buffer.append("[")
        schedulePlans.forEach { item ->
            buffer.append("{\"startTime\":\"")
            buffer.append(item.startTime).append("\"},")
        }
        buffer.deleteCharAt(buffer.length - 1)
        buffer.append("]")
        return buffer.toString()
    }
}
