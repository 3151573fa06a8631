/*
 * Runs as the dialog action built in AddTextLayoutCallback.cancelAddTextView. It does nothing once
 * the box field is already null, so repeated runs change nothing further.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.widget.RelativeLayout
import com.dalvator.teacher.R

/**
 * Removes add-text view and restores writing right.
 */
internal class CancelAddTextViewAction(
    private val owner: AddTextLayoutCallback
) : () -> Unit {

    override fun invoke() {
        if (owner.activity.mPropertyInfo.mAddTextLayout != null) {
            owner.activity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer)
                .removeView(owner.activity.mPropertyInfo.mAddTextLayout)
            owner.activity.mPropertyInfo.mAddTextLayout = null
            owner.activity.mMethodInfo.restoreWritingRight()
        }
    }
}
