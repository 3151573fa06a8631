package com.dalvator.teacher.modules.material.bean

import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean

/**
 * 视频素材分类层级详情：子节点及素材
 */
data class SCVideoMaterialCategoriesDetailBean(
        val nodes: ArrayList<CategoriesDetailNodeBean>? = null,
        //存放素材
        val materials: List<MaterialDetailBean>? = null
)
