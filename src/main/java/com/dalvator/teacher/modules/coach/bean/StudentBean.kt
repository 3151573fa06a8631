package com.dalvator.teacher.modules.coach.bean

/**
 * Description:已选学生
 */
data class StudentBean(val userID:String,val bystander:String? =null,val isFree:Int? =null)
