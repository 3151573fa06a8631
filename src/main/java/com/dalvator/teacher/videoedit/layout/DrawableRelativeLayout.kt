package com.dalvator.teacher.videoedit.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A RelativeLayout that draws itself (a plain RelativeLayout skips its own onDraw), so that its
 * content can be copied into a bitmap through the drawing cache, as SCSingleUserLayout.getHeadBitmap
 * does.
 */
open class DrawableRelativeLayout : RelativeLayout {
    constructor(context: Context) : super(context) {
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setWillNotDraw(false)
    }
}
