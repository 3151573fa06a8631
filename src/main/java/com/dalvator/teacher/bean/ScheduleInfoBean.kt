/*
 * Carries the detail record of one scheduled course, with nullable attendance and
 * lecturer/assistant data beside string ids and times.
 */
package com.dalvator.teacher.bean

data class ScheduleInfoBean(
    val assistant_user_id: String,
    val attendance: Attendance?,
    val course_end_time: String,
    val attendance_check_state: String?,
    val attended_num: String,
    val course_content: String,
    val course_id: String,
    val course_name: String,
    val course_schedule_id: String,
    val lecture_teacher_id: String,
    val lecturer: Lecturer?,
    val assistant: Lecturer?,
    val course_time: String?
)
