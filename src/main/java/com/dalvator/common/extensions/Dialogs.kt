package com.dalvator.common.extensions

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Puts the view into the dialog, sets its title and cancel rules, and shows it unless the
 * activity is finishing.
 */
fun Activity.setupDialogStuff(
    view: View,
    dialog: AlertDialog,
    titleId: Int = 0,
    titleText: String? = null,
    cancelOnTouchOutside: Boolean = true,
    cancelable: Boolean = true,
    cancelOutside: Boolean = cancelOnTouchOutside
) {
    if (isDestroyed || isFinishing) {
        return
    }
    dialog.setView(view)
    when {
        titleId != 0 -> dialog.setTitle(titleId)
        !titleText.isNullOrEmpty() -> dialog.setTitle(titleText)
    }
    dialog.setCancelable(cancelable)
    dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside && cancelOutside)
    dialog.show()
}
