package com.dalvator.teacher.modules.coach.bean

import java.io.File

/*
 * 空数据item 数据模型类
 */
data class CourseListEmptyItemBean(
    var title: String,
    val orgLogoFile: File?
)
