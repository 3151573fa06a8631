package com.dalvator.common.data

/**
 * One choice in a pick list: its id, the name shown, and whether it is picked.
 */
interface OptionItemEntity {
    fun getId(): String
    fun getItemName(): String
    fun itemIsSelected(): Boolean
    fun setSelect(isS: Boolean)
}
