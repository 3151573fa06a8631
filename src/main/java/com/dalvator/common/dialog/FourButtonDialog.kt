package com.dalvator.common.dialog

import android.app.Activity

/**
 * A choice among up to four options stacked under the title, then a cancel button. An option
 * whose text is null is left out. Nothing shows until show().
 * The four actions follow the options from top to bottom (the names are the caller's).
 */
class FourButtonDialog(
    activity: Activity,
    title: String?,
    firstText: String?,
    secondText: String?,
    thirdText: String?,
    fourthText: String?,
    cancelText: String? = "取消",
    cancelBlock: (() -> Unit)? = null,
    enterBlock: (() -> Unit)? = null,
    isBoldEnter: (() -> Unit)? = null,
    exitBlock: (() -> Unit)? = null
) {
    private val frame = MessageDialogFrame(activity, title, null, true, vertical = true)

    init {
        frame.addButton(firstText, cancelBlock)
        frame.addButton(secondText, enterBlock)
        frame.addButton(thirdText, isBoldEnter)
        frame.addButton(fourthText, exitBlock)
        frame.addButton(cancelText, null)
    }

    fun show(): FourButtonDialog {
        frame.show()
        return this
    }

    fun dismiss() {
        frame.dialog.dismiss()
    }
}
