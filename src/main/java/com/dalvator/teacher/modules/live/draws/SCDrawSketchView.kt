/*
 * Renders a list of SCPath drawings into an offscreen ARGB bitmap two visible pages tall, then
 * paints that bitmap onto the view, scaled and shifted by the current zoom and offsets. init must
 * run first, because it creates the buffer and its canvas and stores the facility that supplies
 * paints. Changes to scroll position, zoom and horizontal offset go through redrawPaths. That call
 * keeps the buffer as it is, redraws only dirty paths, or clears the buffer and redraws every path
 * inside its vertical window. resizeBufferBitmap rebuilds the buffer at the size last set by
 * adjustVisibleSize, and onDraw only copies the buffer to the screen.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.View

import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawFacility
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCalligraphy
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCircle
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathClearRect
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathImage
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLine
import com.dalvator.teacher.modules.live.panels.shape.SCAssetsUtils
import com.dalvator.teacher.utils.FileUtils

/**
 * 画图的sketch
 */
class SCDrawSketchView : View {
    /**
     * Offscreen buffer, as wide as the visible area and twice its height; it is null until init
     * runs, and onDraw draws nothing while it is null.
     */
    var mBufferPageBitmap: Bitmap? = null
    /**
     * CLEAR mode ignores the color, so drawing with this paint makes pixels transparent;
     * SCPathClearRect areas become see-through in the buffer.
     */
    private lateinit var paintClear: Paint
    /**
     * Buffer height in pages; with 2, the buffer window starts half a page above the scroll
     * position (see bitmapDistanceToViewTop).
     */
    private val mBufferPageNum = 2
    private var mVisibleSize = Size(1, 1)//可见区域的尺寸
    private var mBufferPageCanvas: Canvas? = null
    private var mZoomedOffsetX = 0 //经过缩放后的最左边X
    /**
     * Vertical scroll position last accepted by redrawPaths, before zoom is applied; onDraw
     * multiplies the derived distance by mZoomScale.
     */
    private var mTopOffset = 0
    private var mDrawFacility: SCDrawFacility? = null
    private var mBitmapPaint = Paint(0)
    /**
     * Scale passed to the shape builders; redrawPaths compares it with a tolerance of 0.01.
     */
    var mZoomScale = 1f
    /**
     * Set to true whenever the buffer content or its placement may have changed; nothing in this
     * class reads or clears it.
     */
    var mIsNeedRefreshSnap = true
    /**
     * Set only by init, so later visible-size changes do not alter the window range that
     * redrawPaths tests paths against.
     */
    private var mOriPointSize = Size(1, 1)//初始化时的原始尺寸
    private var mBufferBitmapSize = Size(0, 0)//当前bitmap的尺寸

    /**
     * All three constructors only prepare paintClear; the buffer itself is created later by init.
     */
    constructor(context: Context) : super(context) {
        paintClear = Paint()
        paintClear.setColor(0x000000)
        paintClear.xfermode = (PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        paintClear.setAntiAlias(true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paintClear = Paint()
        paintClear.setColor(0x000000)
        paintClear.xfermode = (PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        paintClear.setAntiAlias(true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        paintClear = Paint()
        paintClear.setColor(0x000000)
        paintClear.xfermode = (PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        paintClear.setAntiAlias(true)
    }

    /**
     * Must run before redrawPaths or resizeBufferBitmap, which dereference the canvas and facility
     * with !!. It resets scroll and zoom but leaves the horizontal offset unchanged.
     */
    fun init(drawFacility: SCDrawFacility, visibleSize: Size) {
        mDrawFacility = drawFacility
        mVisibleSize = visibleSize
        mTopOffset = 0
        mZoomScale = 1f
        mBufferPageBitmap = Bitmap.createBitmap(
            mVisibleSize.width,
            mVisibleSize.height * mBufferPageNum,
            Bitmap.Config.ARGB_8888
        )
        mBufferPageCanvas = Canvas(mBufferPageBitmap!!)
        mOriPointSize = visibleSize
        mBufferBitmapSize = visibleSize
        mBitmapPaint.setAntiAlias(true)
    }

    /**
     * Only records the new geometry and requests a draw; the buffer keeps its old size, so onDraw
     * stretches it to the new width until resizeBufferBitmap is called.
     */
    fun adjustVisibleSize(visibleSize: Size, zoomScale: Float, zoomOffsetX: Int) {
        mVisibleSize = visibleSize
        mZoomScale = zoomScale
        mZoomedOffsetX = zoomOffsetX
        mIsNeedRefreshSnap = true
        invalidate()
    }

    fun resizeBufferBitmap(
        arrayOfPaths: ArrayList<SCPath>,
        zoomOffsetX: Int,
        zoomScale: Float
    ) {
        // Builds a fresh transparent buffer at the size last given to adjustVisibleSize.
        mBufferPageBitmap = Bitmap.createBitmap(
            mVisibleSize.width,
            mVisibleSize.height * mBufferPageNum,
            Bitmap.Config.ARGB_8888
        )
        mBufferPageCanvas = Canvas(mBufferPageBitmap!!)
        mBufferBitmapSize = mVisibleSize
        mZoomedOffsetX = zoomOffsetX
        mZoomScale = zoomScale
        // mandatory and isCompleteRefresh are both true, so the early return is bypassed and every
        // path inside the buffer window is drawn.
        redrawPaths(
            arrayOfPaths,
            mTopOffset,
            true,
            true,
            mZoomedOffsetX,
            mZoomScale
        )
    }

    // 重绘内部的位图
    fun redrawPaths(
        arrayOfPaths: ArrayList<SCPath>,
        topOffset: Int,
        isCompleteRefresh: Boolean,
        mandatory: Boolean,
        zoomedOffsetX: Int,
        zoomScale: Float
    ) {
        var isCompleteRefresh = isCompleteRefresh
        mIsNeedRefreshSnap = true
        // Skips when nothing forces a redraw and the scroll moved less than half a page. With
        // height 1000 and zoom 1, a move from 800 to 1200 (400 < 500) keeps the buffer as it is;
        // mTopOffset is then not updated and dirty paths keep their flag.
        if ((!mandatory && Math.abs(zoomScale - mZoomScale) < 0.01 &&
                    mZoomedOffsetX == zoomedOffsetX &&
                    Math.abs(topOffset - mTopOffset) < mOriPointSize.height * (mBufferPageNum - 1) / 2 / mZoomScale)
        ) {
            return
        }
        //通过对这三个变量值的改变确定是否完全重绘
        if (mTopOffset != topOffset) {
            mTopOffset = topOffset
            isCompleteRefresh = true
        }
        if (mZoomedOffsetX != zoomedOffsetX) {
            mZoomedOffsetX = zoomedOffsetX
            isCompleteRefresh = true
        }
        if (Math.abs(zoomScale - mZoomScale) > 0.01) {
            mZoomScale = zoomScale
            isCompleteRefresh = true
        }

        if (isCompleteRefresh) {
            // Wipes every pixel to transparent so that shapes from the previous window do not
            // linger.
            mBufferPageCanvas!!.drawColor(0x00000000, PorterDuff.Mode.CLEAR)
        }

        // A path is drawn only on a complete refresh or when it is dirty, and only if it overlaps
        // the buffer window. With height 1000 and a buffer top distance of 300, minY 2400 gives
        // 2100, which is not below 2000, so that path is skipped; maxY 250 gives -50 and is
        // skipped too.
        for (sSCPath in arrayOfPaths) {
            if (sSCPath is SCPathCalligraphy) {
                if ((isCompleteRefresh || sSCPath.getDirtyFlag()) && (sSCPath.getMinY() - bitmapDistanceToViewTop()  < mOriPointSize.height * mBufferPageNum) && (sSCPath.getMaxY() - bitmapDistanceToViewTop() > 0)) {
                    // Each shape builder receives the same four arguments: the negative horizontal
                    // offset, the negative buffer top distance, the scale and the buffer size.
                    sSCPath.newPath(
                        0 + (-mZoomedOffsetX) * 1.0f,
                        0 + (-bitmapDistanceToViewTop()) * 1.0f,
                        mZoomScale,
                        mBufferBitmapSize
                    ).apply {
                        mBufferPageCanvas!!.drawPath( this,
                        mDrawFacility!!.getPaint(sSCPath.opt)
                    )}
                }
            } else if (sSCPath is SCPathLine) {
                if ((isCompleteRefresh || sSCPath.getDirtyFlag()) && (sSCPath.getMinY() - bitmapDistanceToViewTop()  < mOriPointSize.height * mBufferPageNum) && (sSCPath.getMaxY() - bitmapDistanceToViewTop() > 0)) {
                    val sSCPathLine = sSCPath.newPath(
                        0 + (-mZoomedOffsetX) * 1.0f,
                        0 + (-bitmapDistanceToViewTop()) * 1.0f,
                        mZoomScale,
                        mBufferBitmapSize
                    )
                    val p = mDrawFacility!!.getPaint(sSCPath.opt)
                    // The paint returned by the facility is changed in place to FILL_AND_STROKE
                    // when the line asks to be filled.
                    if (sSCPath.isToFill()) {
                        p!!.style = Paint.Style.FILL_AND_STROKE
                    }
                    mBufferPageCanvas!!.drawPath(sSCPathLine, p!!)
                }
            } else if (sSCPath is SCPathCircle) {
                if ((isCompleteRefresh || sSCPath.getDirtyFlag()) && (sSCPath.getRectF().top - bitmapDistanceToViewTop() < mOriPointSize.height.toFloat() * mBufferPageNum) && (sSCPath.getRectF().bottom - bitmapDistanceToViewTop() > 0)) {

                    val sSCPathCircle = sSCPath.newCircle(
                        0 + (-mZoomedOffsetX) * 1.0f,
                        0 + (-bitmapDistanceToViewTop()) * 1.0f,
                        mZoomScale,
                        mBufferBitmapSize
                    )
                    val oval = sSCPathCircle.rectF
                    val startAngle = sSCPathCircle.startAngle
                    val sweepAngle = sSCPathCircle.sweepAngle
                    val p = mDrawFacility!!.getPaint(sSCPath.opt)
                    if (sSCPath.getFillOption()) {
                        p!!.style = Paint.Style.FILL
                    }
                    // useCenter is false, so the arc is not closed through the oval's center.
                    mBufferPageCanvas!!.drawArc(oval, startAngle, sweepAngle, false, p!!)
                }
            } else if (sSCPath is SCPathImage) {
                if ((isCompleteRefresh || sSCPath.getDirtyFlag()) &&
                    (sSCPath.getRectF().top - bitmapDistanceToViewTop() <
                            mOriPointSize.height * mBufferPageNum) && (sSCPath.getRectF().bottom - bitmapDistanceToViewTop() > 0)
                ) {
                    val sSCPathImage = sSCPath.newImage(
                        0 + (-mZoomedOffsetX) * 1.0f,
                        0 + (-bitmapDistanceToViewTop()) * 1.0f,
                        mZoomScale,
                        mBufferBitmapSize
                    )
                    var tmpBitmap: Bitmap? = null
                    //imageCode为0时从资源文件读取图片，否则从assets中加载(形状图片)
                    if (sSCPath.imageCode == 0) {
                        // If the local file is missing, tmpBitmap stays null and the image is not
                        // drawn.
                        tmpBitmap = sSCPath.imageUrl.let {
                            val f = FileUtils.getResourceFileFromUrl(it)
                            var bm: Bitmap? = null
                            if (f.exists()) {
                                bm = BitmapFactory.decodeFile(f.absolutePath)
                            }
                            bm
                        }
                    } else {
                        tmpBitmap = SCAssetsUtils.loadBitmapFromAssets(DalvaTorApplication.appContext, sSCPath.imageUrl)
                    }

                    if (tmpBitmap != null) {
                        // Rotates the canvas around the image rect's center, converting radians to
                        // degrees (π/2 becomes 90). The opposite rotation afterwards restores the
                        // canvas so that later paths are not turned.
                        mBufferPageCanvas!!.rotate(
                            (sSCPathImage.getRotationRadian() * 180 / Math.PI).toFloat(),
                            (sSCPathImage.getRectF().left + sSCPathImage.getRectF().right) / 2,
                            (sSCPathImage.getRectF().top + sSCPathImage.getRectF().bottom) / 2
                        )
                        mBufferPageCanvas!!.drawBitmap(
                            tmpBitmap!!,
                            null,
                            sSCPathImage.getRectF(),
                            mDrawFacility!!.getPaint(sSCPathImage.opt)
                        )
                        mBufferPageCanvas!!.rotate(
                            -(sSCPathImage.getRotationRadian() * 180 / Math.PI).toFloat(),
                            (sSCPathImage.getRectF().left + sSCPathImage.getRectF().right) / 2,
                            (sSCPathImage.getRectF().top + sSCPathImage.getRectF().bottom) / 2
                        )
                    }
                }
            } else if (sSCPath is SCPathClearRect) {
                if ((isCompleteRefresh || sSCPath.getDirtyFlag()) && (sSCPath.getRectF().top - bitmapDistanceToViewTop() < mOriPointSize.height.toFloat() * mBufferPageNum) && sSCPath.getRectF().bottom - bitmapDistanceToViewTop() > 0) {
                    val sSCPathClearRect = sSCPath.newClearRect(
                        0 + (-mZoomedOffsetX) * 1.0f,
                        0 + (-bitmapDistanceToViewTop()) * 1.0f,
                        mZoomScale,
                        mBufferBitmapSize
                    )
                    // paintClear's CLEAR mode erases this rectangle to transparent instead of
                    // painting it.
                    mBufferPageCanvas!!.drawRect(sSCPathClearRect.getRectF(), paintClear)
                }
            }
            // The flag is cleared for every path, drawn or not, so a dirty path outside the window
            // is drawn again only on a complete refresh.
            sSCPath.setDirtyFlag(false)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = mBufferPageBitmap ?: return
        val headOff = bitmapDistanceToViewTop()
        val bfWidth = bitmap.getWidth()
        val bfHeight = bitmap.getHeight()
        // Scales the buffer to the current visible width and keeps its aspect ratio: a 1000x2000
        // buffer shown at width 1500 is drawn 3000 tall.
        val scaledHeight =
            (mVisibleSize.width.toFloat() / bfWidth * bfHeight).toInt() //按照宽度缩放的比率
        // The buffer's top is its content distance times zoom times the width ratio. Width 1500
        // over an original 1000, distance 300 and zoom 1.5 give 1.5 * 450 = 675.
        val offsetTop =
            (mVisibleSize.width.toFloat() / mOriPointSize.width * (headOff * mZoomScale)).toInt()
        val xOffset = mZoomedOffsetX
        canvas.drawBitmap(
            bitmap, Rect(0, 0, bfWidth, bfHeight),
            Rect(xOffset, offsetTop, xOffset + mVisibleSize.width, offsetTop + scaledHeight),
            mBitmapPaint
        )
    }

    private fun bitmapDistanceToViewTop(): Int {
        // The buffer starts half a page, divided by zoom, above the scroll position and is clamped
        // at zero. With height 1000 and zoom 1, offset 800 gives 800 - 500 = 300, while offset 200
        // gives 0. The half page is computed with integer division before the division by zoom.
        val dy = mTopOffset - mOriPointSize.height * (mBufferPageNum - 1) / 2 / mZoomScale
        return Math.max(0f, dy).toInt()
    }

}
