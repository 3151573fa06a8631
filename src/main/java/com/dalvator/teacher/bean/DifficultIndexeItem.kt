/*
 * Wraps a difficulty index's id and name as an OptionItemEntity, so option lists read its name and
 * id and toggle its mutable isSelected flag through setSelect.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.data.OptionItemEntity

data class DifficultIndexeItem(
        val difficult_index_id: String,
        val difficult_index_name: String,
        var isSelected:Boolean
) : OptionItemEntity {
    override fun setSelect(isS: Boolean) {
        this.isSelected = isS
    }

    override fun getItemName(): String {
        return difficult_index_name
    }

    override fun getId(): String {
        return difficult_index_id
    }

    override fun itemIsSelected(): Boolean {
        return isSelected
    }
}
