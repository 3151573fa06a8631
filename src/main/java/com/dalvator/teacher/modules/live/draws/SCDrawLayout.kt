/*
 * Hosts a stack of drawing layers inflated from a layout (background, main sketch, temporal
 * sketch, foreground, shade, temporal layout and a touch view) and hands them to SCDrawManager in
 * init. init must run before the snapshot and buffer methods, because it sets mVisibleSize and
 * mContentRect. Editing actions from IDrawLayoutAction go to the manager. snapshotSelf paints the
 * layers into a fresh ARGB bitmap and draws video frames explicitly. getContentBitmap keeps a
 * reusable RGB_565 buffer, redraws it only when something flags a change or a video is playing,
 * and returns a second bitmap copied from it.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.onAnimationEnd
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.callback.IDrawLayoutAction
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines

import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * The three constructors repeat the same inflation, scroll view lookup, background colour and
 * buffer size, so any change to that setup must be made in each of them.
 */
class SCDrawLayout : RelativeLayout, IDrawLayoutAction {

    /**
     * Assigned in every constructor right after inflation, which is why it can be non-null without
     * an initializer.
     */
    var mScrollView: ScrollView
    var mDrawManager: SCDrawManager = SCDrawManager()

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_draw_layout, this)
        mScrollView = findViewById(R.id.mScrollView)
        setBackgroundColor(context.getColorExt(R.color.draw_view_bg))
        // Default size of the offscreen buffer. setBufferBitmapSize replaces it, but the new size
        // is used only when mBufferedBitmap is null, that is, before the first getContentBitmap or
        // after init clears it.
        mBufferBitmapSize = Size(920, 540)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_draw_layout, this)
        mScrollView = findViewById(R.id.mScrollView)
        setBackgroundColor(context.getColorExt(R.color.draw_view_bg))
        mBufferBitmapSize = Size(920, 540)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_draw_layout, this)
        mScrollView = findViewById(R.id.mScrollView)
        setBackgroundColor(context.getColorExt(R.color.draw_view_bg))
        mBufferBitmapSize = Size(920, 540)
    }

    fun init(
            resources: Resources,
            dataSource: SCDrawDataSourceInterface,
            eventDetector: SCEventDetector,
            visibleSize: Size,
            maxScreenMultiple: Float,
            minScalingRatio: Float = 1.0f,
            maxScalingRatio: Float = 2.0f,
            layoutDrawType: SCLayoutDrawType = SCLayoutDrawType.LIVE,
            canZoom: Boolean = true
    ) {
        // The shade starts hidden. countDownShade and snapshotSelf check its visibility before
        // using it.
        findViewById<SCDrawShadeView>(R.id.mTemporalShade).beInvisible()

        mDrawManager.init(
                resources,
                dataSource,
                findViewById<SCDrawTemporalLayout>(R.id.mTemporalLayout),
                findViewById<SCDrawShadeView>(R.id.mTemporalShade),
                findViewById<SCDrawTemporalView>(R.id.mTemporalView),
                findViewById<SCDrawSketchView>(R.id.mainSketchView),
                findViewById<SCDrawBackgroundLayout>(R.id.backImageLayout),
                findViewById<SCDrawForegroundLayout>(R.id.foregroundImageLayout),
                findViewById<RelativeLayout>(R.id.relativeLayoutScroll),
                mScrollView,
                visibleSize,
                maxScreenMultiple,
                minScalingRatio,
                maxScalingRatio,
                layoutDrawType
        )
        // The touch view gets the same manager, so touches change the same drawing state the
        // layers display. canZoom is passed only here.
        findViewById<SCDrawTouchView>(R.id.touchView).init(eventDetector, mDrawManager, visibleSize, canZoom)
        findViewById<SCDrawTouchView>(R.id.touchView).beVisible()
        mLayoutDrawType = layoutDrawType
        mVisibleSize = visibleSize
        // mContentRect is where each capture is scaled inside the buffer. For LIVE with the
        // default 920 by 540 buffer, the view is stretched into the 770 by 540 area from x=150 to
        // 920, and columns 0 to 150 keep the white fill from drawARGB.
        if (mLayoutDrawType == SCLayoutDrawType.LIVE) { // live: 150 ~ 920 X 540
            mContentRect = Rect(150, 0, 920, 540)
        } else {
            // Orientation comes from visibleSize. For example, 1280 by 720 gives a 960 by 540
            // rect, and equal width and height fall to the portrait branch.
            if (mVisibleSize.width > mVisibleSize.height) {  // landscape
                mContentRect = Rect(0, 0, 960, 540)
            } else { // portrait
                mContentRect = Rect(0, 0, 540, 960)
            }

        }
        // Clearing all three buffers and setting mIsNeedRefresh makes the next getContentBitmap
        // allocate a new buffer, redraw it, and recreate the snap bitmap and its byte buffer.
        mSnappingBitmap = null
        mBufferedBitmap = null
        mTempBitmapBuff = null
        mIsNeedRefresh = true
    }

    fun setTopContainerView(topContainerView: RelativeLayout) {
        mDrawManager.setTopContainerView(topContainerView)
    }

    /**
     * Keeps the size held here, in the manager and in the touch view in step. getDrawVisibleSize
     * returns the copy stored here.
     */
    fun adjustViewSize(visibleSize: Size) {
        this.mVisibleSize = visibleSize
        mDrawManager.adjustVisibleSize(visibleSize)
        findViewById<SCDrawTouchView>(R.id.touchView).adjustVisibleSize(visibleSize)
    }

    fun enableDrawingTouch(drawingTouchEnabled: Boolean, touchWarningText: String) {
        findViewById<SCDrawTouchView>(R.id.touchView).enableTouch(drawingTouchEnabled, touchWarningText)
    }

    fun enableTurnPage(turnPageEnable: Boolean, turnPageWarningText: String) {
        findViewById<SCDrawTouchView>(R.id.touchView).enableTurnPage(turnPageEnable, turnPageWarningText)
    }

    /**
     * Reads the touch view's fields directly, so the pair reflects whatever enableDrawingTouch
     * last set.
     */
    fun getDrawingTouchState(): Pair<Boolean, String> {
        return Pair(findViewById<SCDrawTouchView>(R.id.touchView).mTouchEnabled, findViewById<SCDrawTouchView>(R.id.touchView).mTouchWarningText)
    }

    fun getTurnPageState(): Pair<Boolean, String> {
        return Pair(findViewById<SCDrawTouchView>(R.id.touchView).mTurnPageEnable, findViewById<SCDrawTouchView>(R.id.touchView).mTurnPageWarningText)
    }

    /**
     * The countdown is forwarded only while the shade is shown. Calls made while it is hidden do
     * nothing.
     */
    fun countDownShade() {
        if (findViewById<SCDrawShadeView>(R.id.mTemporalShade).visibility == View.VISIBLE) {
            findViewById<SCDrawShadeView>(R.id.mTemporalShade).waitingCountDown()
        }
    }

    /**
     * The rect is shifted by the touch view's left and top into this layout's coordinates, then a
     * full snapshot is cropped. Empty rects return null, and so do rects whose shifted left or top
     * is zero or less. For example, with the touch view at left 0, a rect starting at x=0 gives
     * null. Bitmap.createBitmap throws if the shifted rect runs past the snapshot's edges.
     */
    fun clipImageFromDrawingLayout(rect: Rect): Bitmap? {
        if (rect.top == rect.bottom || rect.left == rect.right) {
            return null
        }
        if ((rect.left + findViewById<SCDrawTouchView>(R.id.touchView).left) <= 0) {
            return null
        }
        if ((rect.top + findViewById<SCDrawTouchView>(R.id.touchView).top) <= 0) {
            return null
        }

        val bitmap = snapshotSelf()
        return Bitmap.createBitmap(bitmap, rect.left + findViewById<SCDrawTouchView>(R.id.touchView).left, rect.top + findViewById<SCDrawTouchView>(R.id.touchView).top, rect.width(), rect.height())
    }

    /**
     * Non-null while a page slide is running. It is the guard that makes snapshotAndMove ignore
     * further calls until the animation ends.
     */
    private var mCoverImageView: ImageView? = null
    /**
     * Covers the content with a snapshot and slides it one full visible width left or right over
     * 200 ms with an accelerating curve, revealing the views underneath.
     */
    fun snapshotAndMove(toLeft: Boolean) {
        if (mCoverImageView != null) {
            return
        }

        val bitmap = snapshotSelf()
        mCoverImageView = ImageView(context)
        // The cover uses SCDrawingDefines' visible drawing size, not this view's measured size.
        mCoverImageView!!.setLayoutParams(LayoutParams(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight))
        mCoverImageView!!.setImageBitmap(bitmap)
        addView(mCoverImageView!!)

        val translateX: Float = if (toLeft) {
            -1.0f * SCDrawingDefines.visibleDrawingWidth
        } else {
            SCDrawingDefines.visibleDrawingWidth.toFloat()
        }
        // moving from 0 to translateX
        val translateAnimationX = TranslateAnimation(0.0f, translateX, 0.0f, 0.0f)
        translateAnimationX.interpolator = AccelerateInterpolator()
        translateAnimationX.duration = 200
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(translateAnimationX)
        // When the slide ends, the cover is removed and cleared, which lets snapshotAndMove run
        // again.
        animationSet.onAnimationEnd {
            if (mCoverImageView != null) {
                removeView(mCoverImageView!!)
                mCoverImageView = null
            }
        }
        mCoverImageView!!.animation = animationSet
    }

    /**
     * Returns the laid-out height of relativeLayoutScroll, which is zero before the first layout
     * pass. getRealViewWidth does the same for width.
     */
    fun getRealViewHeight(): Int {
        val count = mScrollView.childCount
        var realHeight = 0

        for (i in 0 until count) {
            val child = mScrollView.getChildAt(i)
            realHeight += child.height
        }
        return findViewById<RelativeLayout>(R.id.relativeLayoutScroll).height
    }

    fun getRealViewWidth(): Int {
        val count = mScrollView.childCount
        var realWidth = 0

        for (i in 0 until count) {
            val child = mScrollView.getChildAt(i)
            realWidth += child.width
        }
        return findViewById<RelativeLayout>(R.id.relativeLayoutScroll).width
    }

    /**
     * Draws relativeLayoutScroll from its own origin into the caller's canvas. A canvas sized from
     * getRealViewWidth and getRealViewHeight holds all of it.
     */
    fun drawBitmap(canvas: Canvas) {
        findViewById<RelativeLayout>(R.id.relativeLayoutScroll).draw(canvas)// 把画布上的内容传递出来
    }

    private lateinit var mVisibleSize: Size

    /**
     * Each call returns a new bitmap the size of this view, filled with white first so transparent
     * areas come out white.
     */
    fun snapshotSelf(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        canvas.drawColor(Color.WHITE)

        // When the background reports a video frame, the layers are painted one by one from back
        // to front, with the frame placed above the base view. Otherwise a single draw of this
        // view is used. Both video bitmaps are recycled after drawing, so each call needs fresh
        // ones from the layouts.
        val mediaPlayView = findViewById<SCDrawBackgroundLayout>(R.id.backImageLayout).getVideoFrame()
        if (mediaPlayView != null) {// video frame not covering the whole view: draw the rest first
            // The whole view is drawn underneath first only when the frame's rect leaves part of
            // the view uncovered. For example, a frame with top 60 leaves a strip above it to
            // fill.
            if (mediaPlayView!!.second!!.left > 0 || mediaPlayView!!.second!!.top > 0 || mediaPlayView!!.second!!.right < width || mediaPlayView!!.second!!.bottom < height) {
                this.draw(canvas)
            }
            canvas.drawBitmap(mediaPlayView!!.first!!, mediaPlayView!!.second!!.left.toFloat(), mediaPlayView!!.second!!.top.toFloat(), null)// draw video bitmap
            mediaPlayView!!.first!!.recycle()

            // draw main sketch
            val location = IntArray(2)
            findViewById<SCDrawSketchView>(R.id.mainSketchView).getLocationOnScreen(location)
            // A sketch view at screen y 0 is drawn straight onto the canvas. Otherwise it is
            // rendered into its own bitmap and placed at its screen y, keeping its vertical
            // offset.
            if (Math.abs(location[1]) <= 0) {
                findViewById<SCDrawSketchView>(R.id.mainSketchView).draw(canvas)
            } else {
                val skeBitmap = Bitmap.createBitmap(getWidth(), findViewById<SCDrawSketchView>(R.id.mainSketchView).height, Bitmap.Config.ARGB_8888)
                val skeCanvas = Canvas(skeBitmap)
                findViewById<SCDrawSketchView>(R.id.mainSketchView).draw(skeCanvas)
                canvas.drawBitmap(skeBitmap, 0f, location[1].toFloat(), null)
                skeBitmap.recycle()
            }
            // draw temporal sketch
            findViewById<SCDrawTemporalView>(R.id.mTemporalView).draw(canvas)
            // draw main images
            findViewById<SCDrawForegroundLayout>(R.id.foregroundImageLayout).draw(canvas)
            // draw shade layout
            if (findViewById<SCDrawShadeView>(R.id.mTemporalShade).isVisible()) {
                findViewById<SCDrawShadeView>(R.id.mTemporalShade).draw(canvas)
            }

            // draw temporal images
            findViewById<SCDrawTemporalLayout>(R.id.mTemporalLayout).draw(canvas)

        } else {
            this.draw(canvas)
        }


        // video card bitmap
        val videoWithPlayViewModel = findViewById<SCDrawTemporalLayout>(R.id.mTemporalLayout).getBitmapWithPlayView()
        // Only the bitmap is null-checked and the rect is then dereferenced with !!, so
        // getBitmapWithPlayView must supply both together.
        if (videoWithPlayViewModel?.first != null) {
            canvas.drawBitmap(videoWithPlayViewModel!!.first!!, videoWithPlayViewModel!!.second!!.left.toFloat(), videoWithPlayViewModel!!.second!!.top.toFloat(), null)// draw video bitmap
            videoWithPlayViewModel!!.first!!.recycle()
        }

        return bitmap
    }

    private var mLayoutDrawType: SCLayoutDrawType = SCLayoutDrawType.LIVE

    private var mBufferedBitmap: Bitmap? = null
    private var mBufferedCanvas: Canvas? = null

    fun getSnapshot(): Bitmap {
        return snapshotSelf()
    }

    /**
     * Set by init and by a change of content rect. It forces the next getContentBitmap to redraw
     * even when no layer flagged a change.
     */
    private var mIsNeedRefresh: Boolean = false

    fun getDrawVisibleSize(): Size {
        return mVisibleSize
    }

    /**
     * Rotates relative to the current angle over 500 ms. For example, two calls of 90, each made
     * after the previous animation ends, leave the view at 180 degrees.
     */
    override fun rotate(rotation: Float) {
        animate().rotation(getRotation() + rotation).setDuration(500).start()
    }

    override fun redo() {
        mDrawManager.moveForward()
    }

    override fun undo() {
        mDrawManager.moveBack()
    }

    /**
     * The shape in progress is committed first, while mBrushOption still holds the old option, and
     * only then is the option replaced.
     */
    override fun changeBrush(option: SCBrushOpt) {
        mDrawManager.mShape.saveCurGraphAsTapOutside(mDrawManager)
        mDrawManager.mBrushOption = option
    }

    private var mBufferBitmapSize: Size
    fun setBufferBitmapSize(bitmapSize: Size) {
        mBufferBitmapSize = bitmapSize
    }

    private lateinit var mContentRect: Rect

    private val mBitmapPaint: Paint by lazy {
        Paint()
    }

    /**
     * Set after every buffer redraw. Copying into mSnappingBitmap happens only while it is true,
     * so an unchanged frame returns the earlier copy without copying again.
     */
    private var mIsNeedSnap: Boolean = true

    /**
     * Returns mSnappingBitmap, a separate copy of the buffer. The same object is returned on every
     * call until init clears it.
     */
    private fun getContentBitmap(): Bitmap {
        if (mBufferedBitmap == null) {
            if (mLayoutDrawType == SCLayoutDrawType.LIVE) {
                mBufferedBitmap = Bitmap.createBitmap(mBufferBitmapSize.width, mBufferBitmapSize.height, Bitmap.Config.RGB_565)
            } else {
                mBufferedBitmap = Bitmap.createBitmap(mBufferBitmapSize.width, mBufferBitmapSize.height, Bitmap.Config.RGB_565)
            }
            mBufferedCanvas = Canvas(mBufferedBitmap!!)
        }

        // A playing PPT video, or a video card that must be captured, forces a redraw through
        // snapshotSelf on every call, whatever the refresh flags say.
        if (findViewById<SCDrawBackgroundLayout>(R.id.backImageLayout).isPPTVideoShowAndPlaying() || findViewById<SCDrawTemporalLayout>(R.id.mTemporalLayout).isMustSnapshotVideoCard()) {
            realyLiveRecordSnapshot(true) // 必须截取， PPT视频卡片在播放中
        } else {
            // Otherwise the buffer is redrawn only when a layer or this view flagged a change, or
            // during the 700 ms tail after a background change.
            if (findViewById<SCDrawBackgroundLayout>(R.id.backImageLayout).mIsNeedRefreshSnap ||
                    findViewById<SCDrawSketchView>(R.id.mainSketchView).mIsNeedRefreshSnap ||
                    findViewById<SCDrawForegroundLayout>(R.id.foregroundImageLayout).mIsNeedRefreshSnap ||
                    findViewById<SCDrawTemporalView>(R.id.mTemporalView).mIsNeedRefreshSnap ||
                    findViewById<SCDrawTemporalLayout>(R.id.mTemporalLayout).mIsNeedRefreshSnap ||
                    mIsNeedRefresh ||
                    mIsBackgroundSnapshotTail) {
                realyLiveRecordSnapshot(false)
            }
        }

        if (mIsNeedSnap) {
            copyBuffToSnap()
            mIsNeedSnap = false
        }
        return mSnappingBitmap!!
    }

    /**
     * Clears the buffer to opaque white, then scales either this view's drawing cache or a full
     * snapshotSelf into mContentRect. The cache path is used only when not forced and no PPT video
     * or video card is shown or moving. Afterwards every layer's refresh flag is cleared and
     * mIsNeedSnap is set.
     */
    private fun realyLiveRecordSnapshot(isForceSnapVideo: Boolean) {
        this.setDrawingCacheEnabled(true)
        if (mBufferedCanvas != null) {
            mBufferedCanvas!!.drawARGB(255, 255, 255, 255)
        }
        if (!isForceSnapVideo && !findViewById<SCDrawBackgroundLayout>(R.id.backImageLayout).isPPTVideoShow() && !findViewById<SCDrawTemporalLayout>(R.id.mTemporalLayout).isVideoMovedOrShowing()) {
            if (mBufferedCanvas != null) {
                mBufferedCanvas!!.drawBitmap(this.getDrawingCache(), null, mContentRect, mBitmapPaint)
            }
        } else {
            val bmp = snapshotSelf()
            if (mBufferedCanvas != null) {
                mBufferedCanvas!!.drawBitmap(bmp, null, mContentRect, mBitmapPaint)
            }
            bmp.recycle()
        }
        this.setDrawingCacheEnabled(false)

        // A background change keeps redrawing going for 700 ms through mIsBackgroundSnapshotTail.
        // Removing pending messages first restarts that window on each new change instead of
        // ending it at the earliest one.
        if (findViewById<SCDrawBackgroundLayout>(R.id.backImageLayout).mIsNeedRefreshSnap) {
            mIsBackgroundSnapshotTail = true
            findViewById<SCDrawBackgroundLayout>(R.id.backImageLayout).mIsNeedRefreshSnap = false
            mHandler?.removeMessages(MSG_BACKGROUND_LAYOUT_SNAPSHOT_TAIL_RESET)
            mHandler?.sendEmptyMessageDelayed(MSG_BACKGROUND_LAYOUT_SNAPSHOT_TAIL_RESET, 700) // 0.7 秒后重置背景截图标识
        }
        findViewById<SCDrawSketchView>(R.id.mainSketchView).mIsNeedRefreshSnap = false
        findViewById<SCDrawTemporalView>(R.id.mTemporalView).mIsNeedRefreshSnap = false
        findViewById<SCDrawForegroundLayout>(R.id.foregroundImageLayout).mIsNeedRefreshSnap = false
        findViewById<SCDrawTemporalLayout>(R.id.mTemporalLayout).mIsNeedRefreshSnap = false

        mIsNeedRefresh = false
        mIsNeedSnap = true
    }

    /**
     * Bound to the main looper, so the tail flag is cleared on the UI thread. It is set to null in
     * onDetachedFromWindow.
     */
    private var mHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_BACKGROUND_LAYOUT_SNAPSHOT_TAIL_RESET -> mIsBackgroundSnapshotTail = false
            }
        }
    }

    private var mIsBackgroundSnapshotTail = false

    /**
     * A null rect keeps the current mContentRect. A rect that differs by value (Rect equality
     * compares the four edges) replaces it and forces a redraw, while passing an equal rect again
     * reuses the buffer.
     */
    fun getContentBitmap(rect: Rect?): Bitmap {
        if (rect == null) {
            return getContentBitmap()
        }

        if (mContentRect != rect) {
            mContentRect = rect
            mIsNeedRefresh = true
            Logger.d("=========not equal")
        }
        return getContentBitmap()
    }

    // 3 个buff 的状态
    private var mSnappingBitmap: Bitmap? = null

    /**
     * Scratch buffer of rowBytes times height. For a 920 by 540 RGB_565 bitmap, rowBytes is at
     * least 1840, giving at least 993,600 bytes.
     */
    private var mTempBitmapBuff: Buffer? = null

    /**
     * The first call creates the snap bitmap as a copy of the buffer. Later calls move pixels
     * through mTempBitmapBuff into the existing bitmap, so no new bitmap is allocated. The
     * position is reset to 0 between the two copies because writing advances it, and the read
     * starts at the current position.
     */
    private fun copyBuffToSnap() {
        if (mSnappingBitmap == null) {
            mSnappingBitmap = mBufferedBitmap!!.copy(Bitmap.Config.RGB_565, true)
            mTempBitmapBuff = ByteBuffer.allocate(mBufferedBitmap!!.rowBytes * mBufferedBitmap!!.height)
        } else {
            mBufferedBitmap?.copyPixelsToBuffer(mTempBitmapBuff)
            mTempBitmapBuff!!.position(0)
            mSnappingBitmap?.copyPixelsFromBuffer(mTempBitmapBuff)
            mTempBitmapBuff!!.clear()
        }
    }

    companion object {
        const val MSG_BACKGROUND_LAYOUT_SNAPSHOT_TAIL_RESET = 0
    }

    /**
     * Drops pending tail resets before detaching, so no delayed message reaches this view
     * afterwards.
     */
    override fun onDetachedFromWindow() {
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDetachedFromWindow()
    }
}
