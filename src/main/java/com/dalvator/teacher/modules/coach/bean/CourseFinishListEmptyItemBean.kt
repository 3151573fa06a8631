package com.dalvator.teacher.modules.coach.bean

import java.io.File

/*
 * 辅导课完课课程列表空数据实体类
 */
data class CourseFinishListEmptyItemBean(
    var title: String,
    val orgLogoFile: File?
)
