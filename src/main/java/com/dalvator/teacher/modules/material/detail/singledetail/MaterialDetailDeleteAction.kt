/*
 * Menu action that asks the view model to delete the material currently shown in the detail
 * activity.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

class MaterialDetailDeleteAction(private val menuHandler: MaterialDetailMenuHandler): () -> Unit{
    override fun invoke() {
        menuHandler.activity.materialDetail?.let { bean ->
            if (bean.materialId!=null){
                // Reads materialDetail again instead of using bean; a null rawMaterialId is sent
                // as an empty string.
                menuHandler.activity.mViewModel.requestDeleteMaterial(menuHandler.activity.materialDetail?.materialId ?: "", menuHandler.activity.materialDetail?.rawMaterialId ?: "")
            }
        }
    }
}
