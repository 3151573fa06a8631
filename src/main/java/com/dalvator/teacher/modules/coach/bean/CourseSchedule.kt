/*
 * Pairs a course id with a schedule id, mapped by Gson from snake_case keys.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class CourseSchedule(
    @SerializedName("course_id") var courseId: String,
    @SerializedName("course_schedule_id") var courseScheduleId: String
)
