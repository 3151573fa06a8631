/*
 * Carries the course schedule id that a screenshot-manager row opens.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseScreenshotData(val mCourseScheduleId:String)
