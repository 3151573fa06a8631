package com.dalvator.teacher.modules.coach.course.edit.news.adapter

//课程详情 咨询高课价数据
data class CourseHighContactPriceData(val price: String, val isCaneEdit: Boolean, val handlePriceChange: ((String) -> Unit)? = null)
