package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * A vertical ScrollView that stops scrolling while it is disabled, so that a child (a list being
 * sorted by dragging) keeps the gesture: callers set isEnabled = false when a drag starts and
 * true when it ends.
 */
class MyVerticalBackScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isEnabled && super.onTouchEvent(ev)
    }
}
