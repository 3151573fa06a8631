package com.dalvator.common.dialog

import android.app.Activity

/**
 * A question with three buttons side by side, first to third from left to right. It shows itself
 * when created. type 1 sets the third button in bold; the colours are colour resources (0 keeps
 * the default). vertical stacks the buttons.
 */
class ThreeButtonDialog(
    activity: Activity,
    title: String? = "",
    message: String?,
    firstText: String?,
    secondText: String?,
    thirdText: String?,
    cancelable: Boolean = true,
    onFirst: (() -> Unit)? = null,
    onSecond: (() -> Unit)? = null,
    onThird: (() -> Unit)? = null,
    type: Int = 0,
    firstTextColor: Int = 0,
    secondTextColor: Int = 0,
    thirdTextColor: Int = 0,
    vertical: Boolean = false
) {
    private val frame = MessageDialogFrame(activity, title, message, cancelable, vertical)

    init {
        frame.addButton(firstText, onFirst, firstTextColor)
        frame.addButton(secondText, onSecond, secondTextColor)
        frame.addButton(thirdText, onThird, thirdTextColor, bold = type == 1)
        frame.show()
    }

    fun dismiss() {
        frame.dialog.dismiss()
    }
}
