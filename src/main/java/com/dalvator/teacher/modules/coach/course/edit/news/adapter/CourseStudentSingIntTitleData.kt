/*
 * Holds the time labels for a sign-in table's title row.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseStudentSingIntTitleData(
    val times: ArrayList<String>
)
