package com.dalvator.teacher.modules.mine.bean

/**
 * 省市区bean类
 */
data class ProvinceBean(
    /**
     * 城市
     */
    val city: List<CityBean>,
    /**
     * id
     */
    val id: Int,
    /**
     * 省名
     */
    val key: String
)
