/*
 * Groups an optional image path with optional lecturer and assistant attendance states.
 */
package com.dalvator.teacher.bean

data class Attendance(val image_path: String?,val lecturer:TeacherAttendanceStateBean?,val assistant:TeacherAttendanceStateBean?)
