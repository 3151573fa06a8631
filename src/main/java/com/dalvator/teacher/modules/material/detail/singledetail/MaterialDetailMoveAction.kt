/*
 * Menu action that opens MaterialMoveManager in move mode for the shown material, starting from
 * its parent folder.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.teacher.modules.material.move.MaterialMoveManager

class MaterialDetailMoveAction(private val menuHandler: MaterialDetailMenuHandler): () -> Unit{
    override fun invoke() {
        menuHandler.activity.materialDetail?.let { bean ->
            bean.materialId?.let { materialId ->
                MaterialMoveManager(
                   menuHandler.activity, MaterialMoveManager.OPERATE_TYPE_MOVE, materialId, MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, menuHandler.activity.materialDetail?.parentDirId?: ""
                ).setOnCompleteListener(MaterialDetailMoveCompleteListener).show()
            }
        }
    }
}
