/*
 * Holds the single text shown by CourseReportBlockDescViewHolder.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseReportBlockDescriptionData(
    val descriptionStr:String
)
