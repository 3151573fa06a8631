/*
 * Draws one circle the width of the view: a filled disc in mColor, or, when a border is requested,
 * only a 1dp light grey outline with no fill. setColor stores both values and calls invalidate so
 * onDraw repaints.
 */
package com.dalvator.teacher.modules.live.stub.writing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.dalvator.common.utils.DisplayUtils

class SCLiveCircleView : View {
    var mColor = 0
    val mPaint = Paint()
    var mIsNeedBorder = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    val setColor: (color : Int, needBorder : Boolean) -> Unit = { color, needBorder  ->
        mColor = color
        mIsNeedBorder = needBorder
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mPaint.color = mColor
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL

        if(mIsNeedBorder) {
            mPaint.color = Color.rgb(210, 210, 210)
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = DisplayUtils.dp2px(context,1f).toFloat()
        }
        // Width gives both center coordinates and radius, so a square view yields a circle
        // touching all four edges.
        canvas?.drawCircle(this.width / 2f, this.width / 2f, this.width / 2f, mPaint)
    }
}
