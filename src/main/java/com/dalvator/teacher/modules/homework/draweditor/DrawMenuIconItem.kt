/*
 * Wraps a DrawMenuIcon as a sectioned list entry that is either a header or a content row with its
 * own item type.
 */
package com.dalvator.teacher.modules.homework.draweditor

import com.chad.library.adapter.base.entity.SectionMultiEntity
import com.dalvator.teacher.bean.MultiItemEntity

class DrawMenuIconItem: SectionMultiEntity<DrawMenuIcon>, MultiItemEntity {
    companion object {
        var TEXT = 1
            private set
        var ICON = 2
            private set
    }

    private var mItemType: Int = TEXT
    lateinit var icon: DrawMenuIcon

    constructor(itemType: Int, icon: DrawMenuIcon) : super(icon) {
        this.icon = icon
        mItemType = itemType
    }

    /**
     * The header constructor leaves icon unset and mItemType at TEXT, so reading icon on a header
     * throws UninitializedPropertyAccessException.
     */
    constructor(isHeader: Boolean,  header: String) : super(isHeader, header)

    override fun getItemType(): Int {
        return mItemType
    }
}
