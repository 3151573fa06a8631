/*
 * Builds a framed blackboard image inside a relative layout and slides it horizontally across a
 * screen of known width. loadContents rebuilds every child: four border strips, the bitmap decoded
 * from the local file resolved from the URL, and a pull-down handle at the top right. It then
 * calls adjustBlackboard(0), so the view's left margin and the handle position come from mXOffset.
 * Later drags go through adjustBlackboard, and both hit tests read the mXOffset and handle offset
 * it stores. loadContents must run before adjustBlackboard, because the handle view is only
 * created there.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.utils.FileUtils
import java.io.File
import kotlin.math.max
import kotlin.math.min

class SCBlackboardView : RelativeLayout {
    var mBlackboardSeqNum: Long = 0
    private var mFileUrl: String? = null
    /**
     * Left margin of this view in its parent; only adjustBlackboard changes it, and both hit tests
     * treat it as the view's left edge.
     */
    var mXOffset = 0
    /**
     * Handle's left margin inside this view, recomputed by each adjustBlackboard call and added to
     * mXOffset by isCloseToExitButton.
     */
    private var mXOffsetLocalPull = 0
    private var mImageWidth = 0
    private var mImageHeight = 0
    private var mTotalScreenWidth = 0
    private lateinit var mImagePull: ImageView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Returns unchanged when the URL equals the last one exactly, case-sensitive, so sizes passed
     * in a repeated call are ignored. Otherwise all children are rebuilt, and the frame is the
     * image plus BORDER_WIDTH per side: a 1000x600 image gives 1016x616.
     */
    fun loadContents(fileUrl: String, imageWidth: Int, imageHeight: Int, totalScreenWidth: Int, xOffset: Int) {
        if (mFileUrl != null && mFileUrl!!.equals(fileUrl, ignoreCase = false)) {
            return
        }
        mFileUrl = fileUrl
        mImageWidth = imageWidth
        mImageHeight = imageHeight
        mTotalScreenWidth = totalScreenWidth
        removeAllViews()
        var frameLayoutParams = LayoutParams(
            mImageWidth + BORDER_WIDTH * 2,
            mImageHeight + BORDER_WIDTH * 2
        )
        frameLayoutParams.topMargin = 0
        // adjustBlackboard(0) at the end replaces this margin with the clamped mXOffset.
        frameLayoutParams.leftMargin = xOffset
        this.layoutParams = frameLayoutParams
        val imageBorderLeft = ImageView(context)
        frameLayoutParams = LayoutParams(BORDER_WIDTH, mImageHeight + BORDER_WIDTH * 2)
        frameLayoutParams.leftMargin = 0
        frameLayoutParams.topMargin = 0
        imageBorderLeft.layoutParams = frameLayoutParams
        imageBorderLeft.setImageDrawable(
            DalvaTorApplication.appContext.resources.getDrawable(
                R.drawable.live_class_blackboard_left,
                null
            )
        )
        imageBorderLeft.scaleType = ImageView.ScaleType.FIT_XY
        addView(imageBorderLeft)
        val imageBorderRight = ImageView(context)
        frameLayoutParams = LayoutParams(BORDER_WIDTH, mImageHeight + BORDER_WIDTH * 2)
        frameLayoutParams.leftMargin = mImageWidth + BORDER_WIDTH
        frameLayoutParams.topMargin = 0
        imageBorderRight.layoutParams = frameLayoutParams
        imageBorderRight.setImageDrawable(
            DalvaTorApplication.appContext.resources.getDrawable(
                R.drawable.live_class_blackboard_right,
                null
            )
        )
        imageBorderRight.scaleType = ImageView.ScaleType.FIT_XY
        addView(imageBorderRight)
        val imageBorderTop = ImageView(context)
        frameLayoutParams = LayoutParams(mImageWidth + BORDER_WIDTH * 2, BORDER_WIDTH)
        frameLayoutParams.leftMargin = 0
        frameLayoutParams.topMargin = 0
        imageBorderTop.layoutParams = frameLayoutParams
        imageBorderTop.setImageDrawable(
            DalvaTorApplication.appContext.resources.getDrawable(
                R.drawable.live_class_blackboard_top,
                null
            )
        )
        imageBorderTop.scaleType = ImageView.ScaleType.FIT_XY
        addView(imageBorderTop)
        val imageBorderDown = ImageView(context)
        frameLayoutParams = LayoutParams(mImageWidth + BORDER_WIDTH * 2, BORDER_WIDTH)
        frameLayoutParams.leftMargin = 0
        frameLayoutParams.topMargin = mImageHeight + BORDER_WIDTH
        imageBorderDown.layoutParams = frameLayoutParams
        imageBorderDown.setImageDrawable(
            DalvaTorApplication.appContext.resources.getDrawable(
                R.drawable.live_class_blackboard_down,
                null
            )
        )
        imageBorderDown.scaleType = ImageView.ScaleType.FIT_XY
        addView(imageBorderDown)
        val bitmapView = ImageView(context)
        frameLayoutParams = LayoutParams(mImageWidth, mImageHeight)
        frameLayoutParams.leftMargin = BORDER_WIDTH
        frameLayoutParams.topMargin = BORDER_WIDTH
        bitmapView.layoutParams = frameLayoutParams
        val file: File = FileUtils.getResourceFileFromUrl(fileUrl)
        // When the file is missing, the bitmap view stays empty but the frame and handle are still
        // drawn.
        if (file.exists()) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            bitmapView.setImageBitmap(bitmap)
        }
        bitmapView.scaleType = ImageView.ScaleType.FIT_XY
        addView(bitmapView)
        mImagePull = ImageView(context)
        frameLayoutParams =
            LayoutParams(EXIT_BUTTON_WIDTH, 60)
        // Right-aligns the handle with the outer frame, for example 1016 - 120 = 896. Its fixed 60
        // px height matches the vertical limit in isCloseToExitButton.
        frameLayoutParams.leftMargin = mImageWidth + BORDER_WIDTH * 2 - EXIT_BUTTON_WIDTH
        frameLayoutParams.topMargin = 0
        mImagePull.layoutParams = frameLayoutParams
        mImagePull.scaleType = ImageView.ScaleType.FIT_START
        mImagePull.setImageDrawable(
            DalvaTorApplication.appContext.resources.getDrawable(
                R.drawable.live_class_board_pull_down,
                null
            )
        )
        addView(mImagePull)
        adjustBlackboard(0)
    }

    /**
     * Takes a delta from the current mXOffset, not an absolute position. For a 1000-wide image on
     * a 1920 screen, the lower bound is max(-750, -700) = -700, which keeps 300 px visible. A
     * result of 1500 passes the upper bound min(1670, 1620) but is then capped at 1920 - 1000 =
     * 920 by the check below.
     */
    fun adjustBlackboard(xOffsetMove: Int) {
        var xOffsetMove = xOffsetMove
        xOffsetMove += mXOffset
        // Keep part of the blackboard on screen on either side
        val minXLeftOffset = max(-mImageWidth * 3 / 4, -mImageWidth + 300)
        val minXRightOffset = min(
            mTotalScreenWidth - mImageWidth / 4,
            mTotalScreenWidth - 300
        )
        xOffsetMove = max(xOffsetMove, minXLeftOffset)
        xOffsetMove = min(xOffsetMove, minXRightOffset)
        mXOffset = xOffsetMove
        if (mXOffset + mImageWidth > mTotalScreenWidth) {
            mXOffset = mTotalScreenWidth - mImageWidth
        }
        var frameLayoutParams =
            LayoutParams(mImageWidth + BORDER_WIDTH * 2, mImageHeight + BORDER_WIDTH * 2)
        frameLayoutParams.topMargin = 0
        frameLayoutParams.leftMargin = mXOffset
        this.layoutParams = frameLayoutParams
        // This is how far the image's right edge passes the screen; a positive value pulls the
        // handle left by that amount.
        val exitButtonXOffset = mXOffset + mImageWidth - mTotalScreenWidth
        frameLayoutParams =
            LayoutParams(EXIT_BUTTON_WIDTH, 60)
        if (exitButtonXOffset > 0) {
            mXOffsetLocalPull = mImageWidth + BORDER_WIDTH * 2 - exitButtonXOffset - EXIT_BUTTON_WIDTH
        } else {
            mXOffsetLocalPull = mImageWidth + BORDER_WIDTH * 2 - EXIT_BUTTON_WIDTH
        }
        frameLayoutParams.leftMargin = mXOffsetLocalPull
        frameLayoutParams.topMargin = 0
        mImagePull.layoutParams = frameLayoutParams
    }

    /**
     * Coordinates are in the parent's space, since the top margin is 0. The zone runs from 10 px
     * above the top to 60 px down, and from the handle's left edge to 1.2 times its width beyond.
     * With mXOffset 920 and handle offset 896, x is accepted from 1816 to 1960.
     */
    fun isCloseToExitButton(xOffset: Int, yOffset: Int): Boolean {
        return if (yOffset > 60 || yOffset < -BORDER_WIDTH - 2
            || xOffset < mXOffset + mXOffsetLocalPull || xOffset > mXOffset + mXOffsetLocalPull + 1.2 * EXIT_BUTTON_WIDTH) {
            false
        } else true
    }

    /**
     * Allows 30 px slack left, right and below the image, but only BORDER_WIDTH + 2 above; the
     * border widths are not counted in the image width used here.
     */
    fun isInsideBlackboard(xOffset: Int, yOffset: Int): Boolean {
        Logger.d("LiveBroadcast:isInsideBlackboard " + xOffset + ", " + yOffset)
        return if (yOffset > mImageHeight + 30 || yOffset < -BORDER_WIDTH - 2
            || xOffset < mXOffset - 30 || xOffset > mXOffset + mImageWidth + 30) {
            false
        } else true
    }

    companion object {
        const val BORDER_WIDTH = 8
        const val EXIT_BUTTON_WIDTH = 120
    }
}
