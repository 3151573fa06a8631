package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.dalvator.common.R

/**
 * Offers a new version: the release notes, a cancel button with the given text and an upgrade
 * button. It shows itself when created; a forced upgrade passes cancelable = false, so only the
 * buttons close it.
 */
class UpgradeAppDialog(
    activity: Activity,
    message: String?,
    cancelText: String,
    cancelable: Boolean = true,
    onCancel: (() -> Unit)? = null,
    onOk: (() -> Unit)? = null
) {
    private val dialog = Dialog(activity)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_upgrade_app, null)
        view.findViewById<TextView>(R.id.upgradeContentTextView).text = message
        view.findViewById<Button>(R.id.upgradeCancelButton).apply {
            text = cancelText
            setOnClickListener {
                dialog.dismiss()
                onCancel?.invoke()
            }
        }
        view.findViewById<Button>(R.id.upgradeOkButton).setOnClickListener {
            dialog.dismiss()
            onOk?.invoke()
        }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.show()
    }
}
