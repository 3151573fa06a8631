package com.dalvator.teacher.modules.mine.bean

/**
 * 任职经历 bean
 */
data class Qualification(
    var title:String,
    var text:String
)
