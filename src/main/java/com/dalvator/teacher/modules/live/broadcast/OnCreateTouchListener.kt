/*
 * Shared touch listener that consumes every touch event by always returning true.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.view.MotionEvent
import android.view.View

//没有捕获外界的方法或对象, 所以也无需带outer.
object OnCreateTouchListener : View.OnTouchListener{
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
