/*
 * Runs on confirmed save and asks the view model to save the given material.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean

class MaterialDetailSaveConfirmAction(private val bean: MaterialDetailOutClassBean, private val handler: MaterialDetailSaveAction) : () -> Unit{
    override fun invoke() {
        //确认保存
        handler.activity.mViewModel.saveMaterials(bean.materialId ?: "", bean.`public` ?: "1", bean.rawMaterialId ?: "")
    }
}
