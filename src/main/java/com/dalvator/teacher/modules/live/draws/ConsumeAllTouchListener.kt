/*
 * Claims every touch event on the attached view by returning true unconditionally.
 */
package com.dalvator.teacher.modules.live.draws

import android.view.MotionEvent
import android.view.View

internal object ConsumeAllTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, e: MotionEvent): Boolean {
        return true
    }

}
