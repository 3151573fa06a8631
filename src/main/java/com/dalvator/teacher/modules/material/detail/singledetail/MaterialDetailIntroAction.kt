package com.dalvator.teacher.modules.material.detail.singledetail

import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.platform.navigation.Navigator

/**
 * Menu action that opens the base info editor of the loaded material. It does nothing until the
 * detail is loaded.
 */
class MaterialDetailIntroAction(private val menuHandler: MaterialDetailMenuHandler): () -> Unit{
    override fun invoke() {
        menuHandler.activity.materialDetail?.let { bean ->
            Navigator.showMaterialBaseInfoEditActivity(menuHandler.activity, MaterialEditBean(bean.materialId, bean.materialName, bean.introduce, bean.gradeName, bean.subjectName, bean.courseTermName, null, null, null, bean.isPublic()))
        }
    }
}
