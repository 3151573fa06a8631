package com.dalvator.teacher.modules.coach.course.edit.news.adapter

/**
 *是否公开课
 */
data class CoursePublicModeData(
    val allowBystander: String?,
    var isOpen: Boolean = false,
    var handlePublicCheckedCallBack: ((Boolean) -> Unit)? = null
)
