package com.dalvator.teacher.modules.material.bean

/**
 *  类别项
 */
data class SCVideoMaterialCategoriesBean(
    val content: List<SCVideoMaterialCategoriesBean>?,
    val name: String,   // 类别名
    val raw_material_id: String?, // 类别 id
    var mIsSelect: Boolean = false,  // 是否选中
    var org_name: String
)
