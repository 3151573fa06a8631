/*
 * Carries a single title string, with no parsing or parceling logic.
 */
package com.dalvator.teacher.modules.coach.bean

data class CourseStudentTitleBean(
    val title:String
)
