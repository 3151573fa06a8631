/*
 * Student count that CourseAllStudentFooterHolder formats into its footer text.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseAllStudentFooterData(var studentCount: Int = 0)
