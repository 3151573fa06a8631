/*
 * Works in two phases: the setters only record the title, buttons, adapter and list height in
 * fields, and show() reads them to build a new Dialog each time it is called. The same instance
 * can therefore be shown again with the same settings.
 */
package com.dalvator.common.view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.R
import com.dalvator.common.dialog.showAtBottom

/**
 * A bottom sheet with a title, a list and up to two buttons under it. The list is as tall as its
 * items (itemHeight px each), up to half the screen. A button with a null text is left out; a
 * button closes the sheet, then runs its action.
 */
class BottomListMenuDialog private constructor() {

    private var title: String? = null
    private var leftText: String? = null
    private var rightText: String? = null
    private var leftAction: (() -> Unit)? = null
    private var rightAction: (() -> Unit)? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    /**
     * Stays 0 until setRecycleViewAdapter is called, which leaves the list zero pixels tall.
     */
    private var listHeight = 0

    fun setTitle(title: String?): BottomListMenuDialog {
        this.title = title
        return this
    }

    fun setLeftButtonAndRightButton(
        leftText: String?,
        rightText: String?,
        leftAction: (() -> Unit)?,
        rightAction: (() -> Unit)?
    ): BottomListMenuDialog {
        this.leftText = leftText
        this.rightText = rightText
        this.leftAction = leftAction
        this.rightAction = rightAction
        return this
    }

    fun setRecycleViewAdapter(adapter: RecyclerView.Adapter<*>, itemHeight: Int, itemCount: Int): BottomListMenuDialog {
        this.adapter = adapter
        // For example, 10 items of 120 px give 1200 px; on a screen 2000 px tall, show() caps this
        // at 1000.
        this.listHeight = itemHeight * itemCount
        return this
    }

    fun show(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_bottom_list_menu, null)
        view.findViewById<TextView>(R.id.bottomMenuTitleTextView).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<RecyclerView>(R.id.bottomMenuRecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@BottomListMenuDialog.adapter
            layoutParams = layoutParams.apply {
                // With a fixed height, the items beyond the cap scroll inside the list.
                height = minOf(listHeight, activity.resources.displayMetrics.heightPixels / 2)
            }
        }
        fun bindButton(id: Int, text: String?, action: (() -> Unit)?) {
            view.findViewById<TextView>(id).apply {
                this.text = text
                // Unlike the title, which is also hidden when empty, a button is hidden only by
                // null; an empty string still shows a blank button that can be tapped.
                visibility = if (text == null) View.GONE else View.VISIBLE
                setOnClickListener {
                    // The sheet is closed before the action runs, so the action can open another
                    // dialog or finish the activity without this sheet still showing. A null
                    // action only closes the sheet.
                    dialog.dismiss()
                    action?.invoke()
                }
            }
        }
        bindButton(R.id.bottomMenuLeftTextView, leftText, leftAction)
        bindButton(R.id.bottomMenuRightTextView, rightText, rightAction)
        dialog.showAtBottom(view)
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to get a builder.
         */
        fun newInstance(): BottomListMenuDialog = BottomListMenuDialog()
    }
}
