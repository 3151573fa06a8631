/*
 * Holds a left title and a right key and value text.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseReportItemFooterData(
    val leftTitleStr:String,
    val rightKey:String,
    val rightValue:String
)
