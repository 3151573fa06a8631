package com.dalvator.common.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * Shows the dialog with view as a sheet along the bottom of the screen, as wide as the screen and
 * height high (pixels, or a ViewGroup.LayoutParams constant).
 */
internal fun Dialog.showAtBottom(view: View, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
    setContentView(view)
    window?.apply {
        setBackgroundDrawable(ColorDrawable(0))
        setGravity(Gravity.BOTTOM)
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }
    show()
}
