/*
 * Holds the attendance edit fields as nullable strings that default to null, so a caller can set
 * any subset of them.
 */
package com.dalvator.teacher.bean

data class AttendanceEditBean(
    val userID: String? = null,
    val note: String? = null,
    val periodEnd: String? = null,
    val periodStart: String? = null,
    val state: String? = null,
    val classHour: String? = null
)
