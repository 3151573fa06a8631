package com.dalvator.common.dialog

import android.app.Activity
import android.view.Gravity

/**
 * A question with a cancel button (left) and an ok button (right). It shows itself when created.
 * type 1 sets the ok button in bold; okTextColor and cancelTextColor are colour resources (0 keeps
 * the default colour).
 */
class TwoButtonDialog(
    activity: Activity,
    title: String? = "",
    message: String?,
    cancelText: String? = "取消",
    okText: String? = "确定",
    cancelOnTouchOutside: Boolean = true,
    onCancel: (() -> Unit)? = null,
    onOk: (() -> Unit)? = null,
    type: Int = 0,
    okTextColor: Int = 0,
    cancelTextColor: Int = 0,
    textGravity: Int = Gravity.CENTER
) {
    private val frame = MessageDialogFrame(activity, title, message, cancelOnTouchOutside, textGravity = textGravity)

    val isShowing: Boolean
        get() = frame.dialog.isShowing

    init {
        frame.addButton(cancelText, onCancel, cancelTextColor)
        frame.addButton(okText, onOk, okTextColor, bold = type == 1)
        frame.show()
    }

    fun dismiss() {
        frame.dialog.dismiss()
    }
}
