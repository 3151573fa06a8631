/*
 * Adapts a material type to OptionItemEntity, so option lists can show its name, use its type id
 * as the id, and toggle its selection.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.data.OptionItemEntity

data class MaterialType(val material_type_id: String, val material_type_name: String,
                        var isSelected: Boolean) : OptionItemEntity {
    override fun setSelect(isS: Boolean) {
        isSelected = isS
    }

    override fun getItemName(): String {
        return material_type_name
    }

    override fun getId(): String {
        return material_type_id
    }

    override fun itemIsSelected(): Boolean {
        return isSelected
    }
}
