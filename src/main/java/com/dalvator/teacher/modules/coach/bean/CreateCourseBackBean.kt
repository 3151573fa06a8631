/*
 * Gson target for the JSON "course_schedules" array; the list may be null.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class CreateCourseBackBean(
    @SerializedName("course_schedules")
    var courseSchedules: ArrayList<CourseSchedule>?
)
