/*
 * Builds an alert dialog with one message and one button from a custom layout. The constructor
 * does all the setup. The button dismisses the dialog and then runs the optional confirm callback,
 * while isShowing and dismiss forward to the wrapped dialog.
 */
package com.dalvator.teacher.modules.share

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 * 带文字和一个按钮的弹框
 */
internal class SingleButtonTipDialog(
    activity: Activity,
    message: String,
    buttonText: String,
    mCancelable: Boolean = false,
    val confirmCallback: (() -> Unit)? = null
) {
    private val dialog: AlertDialog
    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun dismiss() {
        dialog.dismiss()
    }


    init {
        val activity = activity
        val layoutInflater: LayoutInflater = activity.layoutInflater
        val view: View = layoutInflater.inflate(R.layout.dialog_course_img_share, null)
        val builder = AlertDialog.Builder(activity)
        dialog = builder.setCancelable(mCancelable)
            .setOnDismissListener {
            }
            .create()

        activity.setupDialogStuff(view, dialog, cancelable = mCancelable)

        // Width is the screen width minus 70dp. For example, a 1080px screen at density 3 gives
        // 1080 - 210 = 870px. Reassigning the attributes on the next line is what applies the
        // changed width to the window.
        dialog.window?.attributes?.width = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dp2px(activity, 70f)
        dialog.window?.attributes = dialog.window?.attributes
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5)

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.text = message

        val confirmButton = view.findViewById<TextView>(R.id.confirmButton)
        confirmButton.text = buttonText

        // Dismisses first and then invokes the callback, so the callback runs with the dialog
        // already closing.
        view.findViewById<TextView>(R.id.confirmButton).setNoDoubleClickCallback {
            dismiss()
            confirmCallback?.invoke()
        }
    }

}
