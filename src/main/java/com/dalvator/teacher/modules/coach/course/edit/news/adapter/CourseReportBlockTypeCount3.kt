/*
 * Holds a title plus three label strings for CourseReportBlockType3ViewHolder.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseReportBlockTypeCount3(
    val typeTitleStr:String,
    val typeStr1: String,
    val typeStr2: String,
    val typeStr3: String,
)
