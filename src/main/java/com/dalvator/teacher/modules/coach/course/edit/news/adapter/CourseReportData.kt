/*
 * Pairs a course schedule id with a course title string.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseReportData(
    val mCourseScheduleId:String,
    val courseTitle: String
)
