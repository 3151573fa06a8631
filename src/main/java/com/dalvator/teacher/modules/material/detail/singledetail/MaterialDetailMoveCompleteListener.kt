package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.common.platform.observe.ObservableManager

/**
 * Tells the open lists that a material went to the folder with the given id, so that folder
 * reloads.
 */
object MaterialDetailMoveCompleteListener: (String) -> Unit {
    override fun invoke(targetDirId: String) {
        ObservableManager.get().notify("KEY_MATERIAL_MOVED", targetDirId)
    }
}
