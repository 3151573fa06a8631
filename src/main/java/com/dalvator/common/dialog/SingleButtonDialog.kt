package com.dalvator.common.dialog

import android.app.Activity

/**
 * A message with one button. It shows itself when created; onOk runs after the button has
 * closed it.
 */
class SingleButtonDialog(
    activity: Activity,
    title: String? = "",
    message: String?,
    okText: String? = "知道了",
    cancelable: Boolean = true,
    onOk: (() -> Unit)? = null
) {
    private val frame = MessageDialogFrame(activity, title, message, cancelable)

    val isShowing: Boolean
        get() = frame.dialog.isShowing

    init {
        frame.addButton(okText, onOk)
        frame.show()
    }

    fun dismiss() {
        frame.dialog.dismiss()
    }
}
