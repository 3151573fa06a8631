package com.dalvator.teacher.modules.mine.bean

/**
 * 教授 教材 和对应id
 */
data class TeachMaterial(
    var key:String,
    var id:String
)
