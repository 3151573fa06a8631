/*
 * Carries a material count and an optional, replaceable selection callback.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseDetailMaterialData(val materialCount:Int ,var handleSelectMaterialCallBack:(() -> Unit)? = null)
