package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.teacher.platform.navigation.Navigator

/**
 * Menu action that opens the page editor of the loaded material. It does nothing until the detail
 * is loaded and has a materialId.
 */
class MaterialDetailEditAction(private val menuHandler: MaterialDetailMenuHandler): () -> Unit{
    override fun invoke() {
        menuHandler.activity.materialDetail?.materialId?.let { materialId ->
            Navigator.showMaterialEditActivity(menuHandler.activity, materialId)
        }
    }
}
