package com.dalvator.teacher.modules.coach.course.edit.news.adapter

/**
 * 添加课程学生
 */
data class CourseAddStudentData(val allowBystander: String?,
                                val handleAddFormalStudent:()->Unit,
                                val handleAddBystanderStudentViewClicked:()->Unit,
                                val handleAddStudentFromCourseViewClicked:()->Unit)
