package com.dalvator.teacher.modules.coach.course.edit.news.adapter

/**
 * 小标题的状态
 */
data class StudentOnlineStatusTitleBean(
    val title:String ?=null,
    val preTime:String ?=null,
    val recentTime:String ?=null
)
