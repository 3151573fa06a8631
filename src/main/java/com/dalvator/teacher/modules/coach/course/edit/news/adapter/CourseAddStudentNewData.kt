package com.dalvator.teacher.modules.coach.course.edit.news.adapter

//课程添加学生的data
data class CourseAddStudentNewData(val participantsSize:Int,
                                   val bystanderSize:Int,
                                   val isPublicCourse:Boolean,
                                   val isLiveCourse:Boolean,
                                   val handleAddStudentViewClicked: (() -> Unit)? = null)
