package com.dalvator.teacher.modules.coach.course

//获取全部的老师
data class AllTeacherBean(
    val msg: String,
    //是否选中
    var mIsSelect: Boolean = false
)
