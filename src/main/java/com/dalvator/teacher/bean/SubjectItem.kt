/*
 * Adapts a subject's id, name and selection flag to OptionItemEntity. Each override reads or
 * writes one constructor property.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.data.OptionItemEntity

data class SubjectItem(val subject_id: String, val subject_name: String, var isSelected: Boolean) :
    OptionItemEntity {
    /**
     * Because isSelected is part of equals and hashCode, toggling it changes the item's hash.
     */
    override fun setSelect(isS: Boolean) {
        isSelected = isS
    }

    override fun getItemName(): String {
        return subject_name
    }

    override fun getId(): String {
        return subject_id;
    }

    override fun itemIsSelected(): Boolean {
        return isSelected
    }
}
