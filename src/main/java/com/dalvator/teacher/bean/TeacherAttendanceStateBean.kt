/*
 * Holds one attendance period's start and end text, with an optional note and state.
 */
package com.dalvator.teacher.bean

data class TeacherAttendanceStateBean(
    val period_start: String,
    val period_end: String,
    val note: String?,
    val state: String?
)
