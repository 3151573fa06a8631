package com.dalvator.teacher.modules.mine.bean

/**
 * 教授 年级 和对应id
 */
data class TeachGrades(
    var key:String,
    var id:String
)
