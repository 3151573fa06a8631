/*
 * Carries a footer message with an optional height that defaults to null.
 */
package com.dalvator.teacher.modules.coach.bean

data class CourseStudentFooterBean(
    val message: String,
    val footerHeight: Int? = null
)
