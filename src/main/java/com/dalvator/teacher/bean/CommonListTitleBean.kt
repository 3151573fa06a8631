package com.dalvator.teacher.bean

/**
 * 通用列表标题
 */
data class CommonListTitleBean(
    val title:String
)
