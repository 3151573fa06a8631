/*
 * Binds each brush tool entry to a text view that shows its icon above its label.
 */
package com.dalvator.teacher.modules.homework.draweditor

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvator.teacher.R

class DrawEditorBrushToolsAdapter :
    BaseQuickAdapter<DrawBrushToolsBean, BaseViewHolder>(R.layout.item_editor_tools_brush, emptyList()) {

    override fun convert(helper: BaseViewHolder, item: DrawBrushToolsBean) {
        val appCompatTextView = helper.itemView as AppCompatTextView
        // The icon goes in the top slot. Zeros leave the left, right and bottom slots without a
        // drawable.
        appCompatTextView.setCompoundDrawablesWithIntrinsicBounds(
            0, item.resId, 0, 0
        )
        appCompatTextView.text = item.title
    }
}
