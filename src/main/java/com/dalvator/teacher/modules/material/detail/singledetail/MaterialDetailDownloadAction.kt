/*
 * Menu action that starts a download by asking the view model for the download URL of the shown
 * material's raw file.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.common.utils.Logger

class MaterialDetailDownloadAction(private val menuHandler: MaterialDetailMenuHandler): () -> Unit{
    override fun invoke() {
        // Does nothing when there is no detail or no rawMaterialId.
        menuHandler.activity.materialDetail?.let { bean ->
            bean.rawMaterialId?.let {rawMaterialId->
                menuHandler.activity.currentRawMaterialId = rawMaterialId
                Logger.d("click download currentRawMaterialId =${menuHandler.activity.currentRawMaterialId} ")
                menuHandler.activity.mViewModel.getMaterialDownloadUrl(rawMaterialId)
            }
        }
    }
}
