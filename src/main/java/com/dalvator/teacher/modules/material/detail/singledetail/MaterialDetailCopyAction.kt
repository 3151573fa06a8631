package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.teacher.modules.material.move.MaterialMoveManager

/**
 * Menu action that copies the loaded material into another folder. It does nothing until the
 * detail is loaded and has a materialId. A missing parentDirId is passed as an empty string.
 */
class MaterialDetailCopyAction(private val menuHandler: MaterialDetailMenuHandler): () -> Unit{
    override fun invoke() {
        menuHandler.activity.materialDetail?.let { bean ->
            bean.materialId?.let { materialId ->
                MaterialMoveManager(
                    menuHandler.activity, MaterialMoveManager.OPERATE_TYPE_COPY, materialId, MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, bean.parentDirId ?: ""
                ).setOnCompleteListener(MaterialDetailMoveCompleteListener).show()
            }
        }
    }
}
