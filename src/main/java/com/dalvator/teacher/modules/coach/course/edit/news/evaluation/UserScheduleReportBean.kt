/*
 * Holds one user's schedule report: course end time and time, schedule and user ids, plus a score
 * and voice files that may be null.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.evaluation

import com.dalvator.teacher.bean.FileBaseBean

data class UserScheduleReportBean(
    val course_end_time: String,
    val course_time: String,
    val schedule_id: String,
    val score: String?,
    val user_id: String,
    val voices: List<FileBaseBean>?
)
