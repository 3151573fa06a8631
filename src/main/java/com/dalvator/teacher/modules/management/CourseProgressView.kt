/*
 * Draws a circular progress ring: a light grey ring fills the whole circle, and a blue arc on top
 * sweeps mCurrentDegree degrees clockwise from the top. onMeasure saves the measured size in
 * mWidth and mHeight, and onDraw uses those fields to build the ring's bounds. Callers change the
 * progress through updateDegree, which stores the angle and asks for a redraw.
 */
package com.dalvator.teacher.modules.management

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dalvator.common.utils.DisplayUtils

class CourseProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mHeight: Int = 0

    private var mWidth: Int = 0

    private val mPaint = Paint()

    private val mBgPaint = Paint()

    /**
     * Sweep angle in degrees: 360 closes the ring. Setting this field directly does not redraw the
     * view, but updateDegree does.
     */
    var mCurrentDegree = 160f

    companion object {
        /**
         * Used both as the stroke width and as the inset of the arc bounds, in raw pixels.
         */
        const val VIEW_WIDTH:Float=10F
    }

    init {
        initBgPaint()
        initProgressPaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Without this rotation, drawArc would start angle 0 at three o'clock; turning the canvas
        // -90° about the centre moves the start to twelve o'clock.
        canvas.rotate(-90f, mWidth/2f, mHeight/2f)
        // The stroke is centred on the oval's edge. Insetting by the full stroke width keeps the
        // ring inside the view, so a 100×100 view gives bounds 10..90. If width and height differ,
        // the ring is an oval.
        val rectF = RectF(VIEW_WIDTH, VIEW_WIDTH, mWidth-VIEW_WIDTH, mHeight-VIEW_WIDTH)
        canvas.drawArc(rectF, 0f, 360f, false, mBgPaint)
        canvas.drawArc(rectF, 0f, mCurrentDegree, false, mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // In UNSPECIFIED mode the width is 0, so nothing is visible.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = widthSpecSize
        } else {
            mWidth = 0
        }

        // For wrap_content or unspecified heights, the height is fixed at 15dp.
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mHeight = DisplayUtils.dp2px(context, 15f)
        } else {
            mHeight = heightSpecSize
        }
        setMeasuredDimension(mWidth, mHeight)
    }

    fun updateDegree(currentDegree:Float){
        mCurrentDegree = currentDegree
        invalidate()
    }

    private fun initProgressPaint(){
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = VIEW_WIDTH
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.parseColor("#78A4F3")

    }
    private fun initBgPaint(){
        mBgPaint.isAntiAlias = true
        mBgPaint.strokeWidth = VIEW_WIDTH
        mBgPaint.style = Paint.Style.STROKE
        mBgPaint.color = Color.parseColor("#F2F2F2")

    }

}
