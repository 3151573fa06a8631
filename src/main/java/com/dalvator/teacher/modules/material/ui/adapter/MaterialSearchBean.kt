package com.dalvator.teacher.modules.material.ui.adapter

/**
 * 搜索结果
 */
data class MaterialSearchBean(val hit:String)
