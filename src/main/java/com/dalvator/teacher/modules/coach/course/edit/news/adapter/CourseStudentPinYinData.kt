/*
 * Carries the text shown in a pinyin header row.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseStudentPinYinData(
    val pinYinFirstStr: String
)
