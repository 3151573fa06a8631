/*
 * Builds the common message dialog. The init block inflates the layout, hides an empty title or
 * message, and fixes the direction of the button strip and the cancel rules. Each addButton call
 * then appends one button in call order, and show displays the result, so callers add all their
 * buttons before calling show. The dialog field is public so that wrappers can dismiss it
 * directly.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvator.common.R

/**
 * The frame that SingleButtonDialog, TwoButtonDialog, ThreeButtonDialog and FourButtonDialog
 * share: a title (hidden when empty), a message (hidden when empty) and a row (or column) of
 * buttons. Every button dismisses the dialog before its action runs, so an action may open
 * another dialog.
 */
internal class MessageDialogFrame(
    activity: Activity,
    title: String?,
    message: String?,
    cancelable: Boolean,
    vertical: Boolean = false,
    textGravity: Int = Gravity.CENTER
) {
    val dialog = Dialog(activity)
    private val buttonLayout: LinearLayout

    init {
        // This runs before setContentView further down, since a window feature can't be requested
        // once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_message, null)
        view.findViewById<TextView>(R.id.dialogTitleTextView).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.dialogMessageTextView).apply {
            text = message
            gravity = textGravity
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        buttonLayout = view.findViewById(R.id.dialogButtonLayout)
        // addButton reads this orientation back to pick the button and divider layout params, so
        // it must be set before any button is added.
        buttonLayout.orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        // The one cancelable flag controls both the back key and a touch outside the dialog.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    /** Adds a button; a null or empty text adds none. A colour of 0 keeps the default. */
    fun addButton(text: String?, action: (() -> Unit)?, colorRes: Int = 0, bold: Boolean = false) {
        if (text.isNullOrEmpty()) return
        val context = dialog.context
        val button = TextView(context)
        button.text = text
        button.gravity = Gravity.CENTER
        button.textSize = 16f
        // This converts 12 dp to pixels; at a density of 2.0 each side gets 24 px.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        button.setPadding(padding, padding, padding, padding)
        button.setTextColor(ContextCompat.getColor(context, if (colorRes != 0) colorRes else R.color.common_dialog_button_text))
        if (bold) button.setTypeface(button.typeface, Typeface.BOLD)
        button.setBackgroundResource(R.drawable.selector_common_dialog_button)
        button.setOnClickListener {
            dialog.dismiss()
            action?.invoke()
        }
        // In a row, width 0 with weight 1 makes the buttons share the width equally, so two
        // buttons take half each. In a column, each button spans the full width.
        val params = if (buttonLayout.orientation == LinearLayout.HORIZONTAL) {
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        } else {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // A divider goes in only before buttons after the first, so three buttons get two
        // dividers, each 1 px thick across the strip's direction.
        if (buttonLayout.childCount > 0) {
            val divider = View(context)
            divider.setBackgroundResource(R.color.common_dialog_divider)
            buttonLayout.addView(
                divider,
                if (buttonLayout.orientation == LinearLayout.HORIZONTAL) LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                else LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            )
        }
        buttonLayout.addView(button, params)
    }

    fun show() {
        dialog.show()
    }
}
