/*
 * Pairs a date string with its attendance check state string.
 */
package com.dalvator.teacher.bean

data class AttendanceTableBean(val attendance_check_state: String, val date: String)
