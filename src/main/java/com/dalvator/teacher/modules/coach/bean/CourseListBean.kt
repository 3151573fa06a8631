/*
 * Gson-mapped group of course schedules, plus display fields for a date and a week label. Courses
 * can also be added one at a time.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

class CourseListBean{
    var date = -1
    //周
    var weekDateStr = ""

    @SerializedName("forward_timestamp")
    var forwardTimestamp :Int? = null

    @SerializedName("course_schedules")
    var coursesList: ArrayList<CourseBean> = ArrayList()

    var count :String? = null

    override fun toString(): String {
        return "CourseListBean(date=$date, weekDate=$weekDateStr, coursesList=$coursesList)"
    }

    /**
     * Adds to the end, keeping arrival order.
     */
    fun append(course: CourseBean){
        coursesList.add(course)
    }
}
