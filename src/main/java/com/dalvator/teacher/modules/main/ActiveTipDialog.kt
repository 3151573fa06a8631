/*
 * Shows a tip dialog that cannot be cancelled, sized from the screen width, with a checkbox that
 * gates a confirm button. The checkbox starts checked. Unchecking it disables the button, and
 * rechecking it enables the button again. Pressing confirm while the box is checked dismisses the
 * dialog and then runs confirmCallback. Everything is built in init, so isShowing and dismiss can
 * use the dialog right after construction.
 */
package com.dalvator.teacher.modules.main

import android.app.Activity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import android.view.View

class ActiveTipDialog(val activity: Activity, val confirmCallback: (() -> Unit)) {
    private lateinit var dialog: AlertDialog

    init {
        val dialogView = activity.getLayoutInflater().inflate(
            R.layout.dialog_active_tip,
            null
        )
        // For example, on a 1080px-wide screen at density 3, 70dp is 210px, which gives a width of
        // 870 and a height of 870 * 425 / 305 = 1212.
        val width = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dp2px(activity, 70f)
        // keep the 305:425 aspect ratio of the tip artwork
        val height = (width.toFloat() * 425 / 305).toInt()
        dialogView.layoutParams = ViewGroup.LayoutParams(width, height)
        dialog = AlertDialog.Builder(activity)
            .setCancelable(false)
            .setOnDismissListener({ })
            .create().apply {
                activity.setupDialogStuff(dialogView, this, cancelable = false)
            }
        // The window attributes are set after create() so that the window matches the view's size;
        // if there is no window, these steps are skipped.
        val layoutParams = dialog.getWindow()?.getAttributes()
        layoutParams?.width = width
        layoutParams?.height = height
        dialog.getWindow()?.setAttributes(layoutParams)
        dialog.getWindow()?.setBackgroundDrawableResource(R.color.transparent)
        // The box is checked before its listener is attached, so this initial state does not
        // trigger the listener.
        dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        dialogView.findViewById<CheckBox>(R.id.checkBox)
            .setOnCheckedChangeListener({ _, isChecked ->
                dialogView.findViewById<TextView>(R.id.confirmBtn).isEnabled = isChecked
            })
        dialogView.findViewById<TextView>(R.id.confirmBtn)
            .setNoDoubleClickCallback(ConfirmClickListener(dialogView))
    }

    fun isShowing() = dialog.isShowing

    private inner class ConfirmClickListener(val rootView: View) : (View) -> Unit {
        override fun invoke(view: View) {
            rootView.findViewById<CheckBox>(R.id.checkBox).let {
                // The check is repeated at click time, so a click only acts while the box is
                // ticked.
                if (it.isChecked) {
                    // The dialog is dismissed before the callback runs, so the callback sees it
                    // already closed.
                    dismiss()
                    confirmCallback.invoke()
                }
            }
        }

    }

    fun dismiss() {
        dialog.dismiss()
    }
}
