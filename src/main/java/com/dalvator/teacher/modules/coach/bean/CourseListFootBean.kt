package com.dalvator.teacher.modules.coach.bean

/*
 * 脚部数据模型类
 */
data class CourseListFootBean(
    var title: String,
    var isPast: Boolean
)
