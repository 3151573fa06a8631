/*
 * Models one room record and adapts it to OptionItemEntity, supplying room_name as label and
 * room_id as identifier for option lists.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.data.OptionItemEntity

data class RoomBean(
        val room_id: String,
        val room_name: String,
        val address: String,
        val state: String,
        val campus_id: String,
        val used_for: String,
        val device_id: String,
        val campus_name: String,
) : OptionItemEntity {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isSelected = false

    override fun setSelect(isS: Boolean) {
        isSelected = isS
    }

    override fun getItemName(): String = room_name

    override fun getId(): String = room_id

    override fun itemIsSelected(): Boolean = isSelected
}
