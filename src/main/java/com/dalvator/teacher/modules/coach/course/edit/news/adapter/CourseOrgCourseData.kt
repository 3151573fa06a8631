/*
 * Wraps a single message string, with no other fields or defaults.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseOrgCourseData(
    val message: String
)
