package com.dalvator.teacher.modules.mine.bean

/**
 * 地址 bean
 */
data class Region(
    var province:Province?,
    var city:City?
)
