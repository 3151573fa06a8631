/*
 * Records a category selection; child and group node ids stay reassignable.
 */
package com.dalvator.teacher.modules.material.bean

data class SelectCategoriesBean(
        val orgName: String?,
        val rawMaterialId: String?,
        var childNodeId: String?,

        var groupNodeId: String? = null
)
