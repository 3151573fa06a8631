package com.dalvator.teacher.common.performance

/**
 * 性能标记动作
 *
 * @param type 动作类型  属于 SCDevicePerformanceManager 的静态变量
 * @param value 动作值   int 类型数据
 * @param extraInfo 动作扩展数据, 可以为空
 */
data class SCPerformanceAction(
    val type: Int,
    val value: Int,
    val extraInfo: Any? = null
)
