package com.dalvator.teacher.modules.mine.bean

/**
 * 地址 bean
 */
data class RegionData(
    val province:List<ProvinceBean>,
    var oneSelectPosition:Int,
    var twoSelectPosition:Int
)
