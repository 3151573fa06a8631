/*
 * Draws a stroked, round-capped arc that starts at the top of the view and grows clockwise by a
 * sweep the caller sets in degrees. onMeasure stores the size that onDraw uses. updateDegree
 * stores the sweep and requests a redraw, while updateColor only changes the paint.
 */
package com.dalvator.teacher.modules.mine.device

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dalvator.common.utils.DisplayUtils

/**
 * 检测进度条
 */
class ProgressView : View {
    private var mPaint = Paint()
    private var mWidth = 0
    private var mHeight = 0
    private var mDefaultColor = Color.parseColor("#4BC54D")
    private val mPaintStrokeWidth = 24F
    /**
     * This sweep angle in degrees goes straight to drawArc, and a value of 360 closes the oval.
     */
    var mCurrentDegree = 0.0f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rotating by -90° about the centre moves drawArc's 0° start from the 3 o'clock position
        // to 12 o'clock.
        canvas.rotate(-90F, mWidth / 2f, mHeight / 2f)
        // Insetting by half the 24px stroke keeps the stroke inside the view, so a width of 200px
        // gives a left edge of 12 and a right edge of 188.
        val rectF = RectF(
            mPaintStrokeWidth / 2,
            mPaintStrokeWidth / 2,
            mWidth - (mPaintStrokeWidth / 2),
            mHeight - (mPaintStrokeWidth / 2)
        )
        canvas.drawArc(rectF, 0F, mCurrentDegree, false, mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val wSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val hSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val hSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        mWidth = if (wSpecMode == MeasureSpec.EXACTLY || wSpecMode == MeasureSpec.AT_MOST) {
            wSpecSize
        } else {
            0
        }
        // Unless the height mode is EXACTLY, the height is fixed at 15dp, even when the parent
        // offers more space.
        mHeight = if (hSpecMode == MeasureSpec.AT_MOST || hSpecMode == MeasureSpec.UNSPECIFIED) {
            DisplayUtils.dp2px(context, 15F)
        } else {
            hSpecSize
        }
        setMeasuredDimension(mWidth, mHeight)
    }

    fun updateDegree(currentDegree: Float) {
        mCurrentDegree = currentDegree
        invalidate()
    }

    /**
     * This method does not call invalidate, so the new colour appears only at the next redraw, for
     * example after updateDegree.
     */
    fun updateColor(color: Int) {
        mDefaultColor = color
        mPaint.color = mDefaultColor
    }

    private fun initPaint() {
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = mPaintStrokeWidth
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = mDefaultColor
    }
}
