package com.dalvator.teacher.modules.coach.bean

/*
 * 课时列表头部数据模型类
 */
data class CourseListTitleBean(
    var title: String,
    var isPast: Boolean,
    var desc:String? = null
)
