/*
 * A singleton function object that takes a View, usable where a click-listener lambda is expected.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.view.View

object StartRandomSelectListener : (View)-> Unit{
    override fun invoke(it: View) {
    }
}
