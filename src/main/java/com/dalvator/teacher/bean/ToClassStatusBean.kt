/*
 * Wraps an option id and name as an OptionItemEntity and keeps a selection flag for it.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.data.OptionItemEntity

data class ToClassStatusBean(
    val opId: String,
    val name: String
) : OptionItemEntity {
    /**
     * Starts false and is declared in the class body, so the data-class equals, hashCode and copy
     * ignore it and a copy starts unselected.
     */
    private var mIsSelect: Boolean = false
    override fun getItemName(): String {
        return name
    }

    override fun getId(): String {
        return opId
    }

    override fun itemIsSelected(): Boolean {
        return mIsSelect
    }

    override fun setSelect(isS: Boolean) {
        mIsSelect = isS
    }


}
