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
                    menuHandler.activity, 1, materialId, 1, bean.parentDirId ?: ""
                ).setOnCompleteListener(MaterialDetailMoveCompleteListener).show()
            }
        }
    }
}
