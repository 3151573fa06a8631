/*
 * Binds a sectioned list of draw menu items. Header items show their header text in the title
 * layout. Icon items show their icon's drawable above its title in the icon layout.
 */
package com.dalvator.teacher.modules.homework.draweditor

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvator.teacher.R

class DrawEditorImageToolsAdapter :
    BaseSectionMultiItemQuickAdapter<DrawMenuIconItem, BaseViewHolder>(R.layout.item_draw_editor_tools_title, emptyList()) {
    init {
        addItemType(DrawMenuIconItem.TEXT, R.layout.item_draw_editor_tools_title)
        addItemType(DrawMenuIconItem.ICON, R.layout.item_draw_editor_tools_icon)
    }

    override fun convertHead(helper: BaseViewHolder, item: DrawMenuIconItem) {
        val appCompatTextView = helper.itemView as AppCompatTextView
        appCompatTextView.text = item.header
    }

    /**
     * Gives false for a position that has no item as well as for a non-header item.
     */
    fun isTitle(position: Int): Boolean {
        val item = getItem(position)
        return item?.isHeader ?: false
    }

    override fun convert(helper: BaseViewHolder, item: DrawMenuIconItem) {
        val appCompatTextView = helper.itemView as AppCompatTextView
        appCompatTextView.setCompoundDrawablesWithIntrinsicBounds(
            0,
            item.icon.resId,
            0,
            0
        )
        // Header items are bound in convertHead, so this method only binds icon items.
        appCompatTextView.text = item.icon.title
    }
}
