package com.dalvator.teacher.modules.mine.bean

/**
 * 提交的地址数据
 */
data class SubmitRegionData(
    var province:String,
    var city:String
)
