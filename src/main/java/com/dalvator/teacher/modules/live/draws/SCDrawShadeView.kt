/*
 * Draws a translucent grey overlay with a fully transparent rectangular hole, plus an optional
 * waiting message with a seconds count. redrawTransparentHole renders the overlay into an
 * offscreen bitmap and stores the message. onDraw copies that bitmap to the screen and draws the
 * text, and waitingCountDown lowers the count by one per call and redraws. Nothing is shown until
 * redrawTransparentHole has run once, because onDraw skips drawing while the bitmap is missing.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Size
import android.view.View

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines

/*
 *  在绘图画面上显示半透明遮罩（带一个透明区域）和等待提示文本
 */
class SCDrawShadeView : View {

    private var mPageCanvas: Canvas? = null
    private var mPageBitmap: Bitmap? = null
    private val mBitmapPaint: Paint = Paint(0)
    private var mTextPaint: Paint = Paint().apply {
        color = Color.BLACK
        textSize = 50f
        typeface = Typeface.DEFAULT_BOLD
        textSkewX = -0.05f
    }
    private var mWaitingActionString: String? = null
    private var mRemainingSeconds: Int? = null

    /**
     * Size(1, 1) serves as the not-yet-set value; redrawTransparentHole replaces it with the
     * drawing area size from SCDrawingDefines.
     */
    private var mVisibleSize: Size = Size(1, 1)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /*
    *  调整大小
    *  @param visibleSize      可视区域大小
    */
    fun adjustSize(visibleSize: Size) {
        // The new size takes effect at the next redrawTransparentHole, which recreates the bitmap
        // when its size no longer matches.
        mVisibleSize = visibleSize
    }

    /*
     *  重绘遮罩，在 holeRect 处挖出透明区域，并记录等待提示和剩余秒数
     */
    fun redrawTransparentHole(holeRect: Rect, waitingActionString: String?, totalWaitingSeconds: Int?) {
        if (mVisibleSize == Size(1, 1)) {
            val visibleWidth = SCDrawingDefines.visibleDrawingWidth
            val visibleHeight = SCDrawingDefines.visibleDrawingHeight
            mVisibleSize = Size(visibleWidth, visibleHeight)
        }

        // The bitmap and canvas are reused across redraws and recreated only when missing or when
        // the size changes.
        if (mPageBitmap == null || mPageBitmap?.width != mVisibleSize!!.width || mPageBitmap?.height != mVisibleSize!!.height) {
            // 构造图片
            mPageBitmap = Bitmap.createBitmap(mVisibleSize!!.width, mVisibleSize!!.height, Bitmap.Config.ARGB_8888)
            // 创建新画布
            mPageCanvas = Canvas(mPageBitmap!!)
        }

        // 清除图片
        mPageCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // An alpha of 180 out of 255 makes the grey about 70% opaque, so the content below stays
        // faintly visible.
        mPageCanvas!!.drawColor(Color.argb(180, 169, 169, 169))

        // The CLEAR mode of paintClear sets every pixel inside holeRect to fully transparent,
        // which cuts the hole.
        mPageCanvas!!.drawRect(holeRect, paintClear)

        mWaitingActionString = waitingActionString
        mRemainingSeconds = totalWaitingSeconds

        invalidate()
    }

    /**
     * This is initialized at construction along with the other properties, so it exists before any
     * call to redrawTransparentHole even though it appears after it.
     */
    private var paintClear = Paint().apply {
        color = 0
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        isAntiAlias = true
    }

    fun waitingCountDown() {
        if (mRemainingSeconds == null) {
            return
        }
        // The count stops at zero and never goes negative.
        if (mRemainingSeconds!! <= 0) {
            return
        }
        mRemainingSeconds = mRemainingSeconds!! - 1
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mPageBitmap == null) {
            return
        }

        // 画当前页
        canvas.drawBitmap(mPageBitmap!!, 0f, 0f, mBitmapPaint)

        if (mWaitingActionString != null) {
            // The text baseline starts 400 px left of the centre and 100 px below it; for a 1920
            // by 1080 area it starts at x 560, y 640.
            canvas.drawText(
                mWaitingActionString + ". " + "请稍等 " + mRemainingSeconds + " 秒。。。",
                mVisibleSize!!.width / 2.0f -400,
                mVisibleSize!!.height / 2.0f + 100,
                mTextPaint
            )
        }
    }
}
