/*
 * Holds the message for an empty student-list row, with a fixed default text.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseStudentListEmpty(val message:String = "暂无内容")
