/*
 * Draws a stroked ring arc that starts at the top of the view and sweeps clockwise by
 * mCurrentDegree, so lowering the value through updateDegree shrinks the visible ring. onMeasure
 * saves the measured size into mWidth and mHeight, and onDraw reads those fields to place the arc.
 */
package com.dalvator.teacher.modules.live.panels.countdown

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dalvator.common.utils.DisplayUtils

class SCCountdownMaskView : View {

    /**
     * 宽高，测量后的总宽、高
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var mPaint = Paint()
    private val SECTION_COLORS = intArrayOf(Color.YELLOW, Color.RED)
    //当前度数
    var mCurrentDegree = 360F

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The other two constructors delegate here, so every instance gets its paint set up before
        // the first draw.
        initPaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //默认横向走（向右），转-90度为顶部起
        canvas.rotate(-90F, mWidth.toFloat() / 2, mHeight.toFloat() / 2)
        // The oval is inset by VIEW_WIDTH on every side. For a 200x100 view this gives a rect of
        // (18,18) to (182,82). A sweep of 360 draws the full ring and 90 draws a quarter from the
        // top.
        canvas.drawArc(
            RectF(
                VIEW_WIDTH,
                VIEW_WIDTH,
                mWidth - VIEW_WIDTH,
                mHeight - VIEW_WIDTH
            ), 0F, mCurrentDegree, false, mPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //宽度未限定时为0，高度为wrap_content或未限定时设为15dp
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // Width takes the spec size for both match_parent and wrap_content, and is 0 only when the
        // parent leaves it unspecified.
        if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.EXACTLY) {
            mWidth = widthSpecSize
        } else {
            mWidth = 0
        }
        // Only an EXACTLY height spec keeps the parent's size.
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mHeight = DisplayUtils.dp2px(context, 15F)
        } else {
            mHeight = heightSpecSize
        }
        setMeasuredDimension(mWidth, mHeight)
    }

    fun updateDegree(currentDegree: Float) {
        // No clamping is done, so the value is passed straight to drawArc as the sweep.
        mCurrentDegree = currentDegree
        invalidate()
    }

    private fun initPaint() {
        mPaint.isAntiAlias = true
        // This is 25 raw pixels, not dp. The stroke is centred on the oval, so 12.5 px spreads to
        // each side of it, which stays inside the 18 px inset.
        mPaint.strokeWidth = 25.0f
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.parseColor("#cc18B1FF")
    }

    companion object{
        //圆弧距View边缘的距离
        const val VIEW_WIDTH = 18F
    }

}
