package com.dalvator.teacher.modules.coach.course.edit.news.adapter

// 课程作业：布置and批改 数据 列表
data class CourseHomeworkDataBean(val homeworkId: String?, val isAssignedHomework: Boolean, var handleClickedItem: ((homeworkId: String?) -> Unit)? = null)
