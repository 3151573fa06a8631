/*
 * Groups schedule info with its attendance students; either part may be null.
 */
package com.dalvator.teacher.bean

data class ScheduleAttendanceBean(
        val schedule: ScheduleInfoBean?,
        val students: List<AttendanceStudentBean>?,
)
