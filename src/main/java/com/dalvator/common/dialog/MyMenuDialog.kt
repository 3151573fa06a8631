package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvator.common.R

/**
 * A menu that slides up from the bottom: an optional title, one row per item and a cancel row.
 * A tapped item closes the menu, then runs its action.
 */
class MyMenuDialog private constructor() {

    /**
     * One row: its title and action; isSelected marks the current choice (highlighted), isBold
     * sets the title in bold, and textColor (a colour resource, 0 for the default) colours it.
     */
    class MenuItem(
        val title: String,
        val action: () -> Unit,
        val isSelected: Boolean = false,
        val isBold: Boolean = false,
        val textColor: Int = 0
    ) {
        constructor(title: String, action: () -> Unit) : this(title, action, false)
    }

    private var title: String? = null
    private val items = ArrayList<MenuItem>()
    private var dialog: Dialog? = null

    fun setTitle(title: String?): MyMenuDialog {
        this.title = title
        return this
    }

    fun addMenuItem(item: MenuItem): MyMenuDialog {
        items.add(item)
        return this
    }

    fun show(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_menu, null)
        view.findViewById<TextView>(R.id.menuTitleTextView).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val itemLayout = view.findViewById<LinearLayout>(R.id.menuItemLayout)
        for (item in items) {
            val row = activity.layoutInflater.inflate(R.layout.item_common_menu, itemLayout, false) as TextView
            row.text = item.title
            row.isSelected = item.isSelected
            if (item.isBold) row.setTypeface(row.typeface, Typeface.BOLD)
            if (item.textColor != 0) row.setTextColor(ContextCompat.getColor(activity, item.textColor))
            row.setOnClickListener {
                dialog.dismiss()
                item.action()
            }
            itemLayout.addView(row)
        }
        view.findViewById<View>(R.id.menuCancelTextView).setOnClickListener { dialog.dismiss() }
        this.dialog = dialog
        dialog.showAtBottom(view)
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        fun newInstance(): MyMenuDialog = MyMenuDialog()
    }
}
