/*
 * Wraps a grade id and name as a selectable option, exposing them and a mutable selection flag
 * through OptionItemEntity.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.data.OptionItemEntity

data class GradeItem(val grade_id: String, val grade_name: String, var isSelected: Boolean) :
    OptionItemEntity {
    override fun setSelect(isS: Boolean) {
        isSelected = isS
    }

    override fun getItemName(): String = grade_name

    override fun getId(): String {
        return grade_id
    }

    override fun itemIsSelected(): Boolean {
        return isSelected
    }
}
