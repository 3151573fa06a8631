/*
 * Each call to show() builds a fresh Dialog, with one row inflated per item and a cancel row that
 * only closes it. Rows start highlighted from each item's own selection flag. Because selection
 * lives in the items, a change persists in the caller's list for the next show. The listener is
 * optional and must be set before a row is tapped.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.data.OptionItemEntity

/**
 * A bottom sheet listing items under a title; tapping one marks it as the only selected item,
 * closes the sheet and hands the item to the listener.
 */
class SingleSelectDialog<T : OptionItemEntity>(
    private val activity: Activity,
    private val height: Int,
    private val title: String,
    private val items: List<T>
) {
    /**
     * When this is still null, a tap still updates the selection and closes the sheet.
     */
    private var listener: ((T) -> Unit)? = null

    fun setOnSelectListener(listener: (T) -> Unit): SingleSelectDialog<T> {
        this.listener = listener
        return this
    }

    fun show() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_single_select, null)
        view.findViewById<TextView>(R.id.selectTitleTextView).text = title
        val itemLayout = view.findViewById<LinearLayout>(R.id.selectItemLayout)
        for (item in items) {
            val row = activity.layoutInflater.inflate(R.layout.item_common_menu, itemLayout, false) as TextView
            row.text = item.getItemName()
            row.isSelected = item.itemIsSelected()
            row.setOnClickListener {
                // Clears every item first, so exactly one stays selected even if several arrived
                // marked as selected.
                items.forEach { it.setSelect(false) }
                item.setSelect(true)
                dialog.dismiss()
                listener?.invoke(item)
            }
            itemLayout.addView(row)
        }
        view.findViewById<View>(R.id.selectCancelTextView).setOnClickListener { dialog.dismiss() }
        dialog.showAtBottom(view, height)
    }
}
