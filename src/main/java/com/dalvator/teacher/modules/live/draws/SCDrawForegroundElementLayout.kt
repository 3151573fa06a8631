/*
 * A RelativeLayout showing one foreground element of the drawing area, inflated from
 * view_live_class_foreground_element with a background image, a cancel icon and an expand icon.
 * Each constructor inflates the same layout and looks up the three image views, so the non-null
 * view fields are set before any method runs. initWith stores the element's ID, type, rect, image
 * ID and flags, then places the view by turning the rect into a size and top/left margins.
 * resizeViews repeats only that placement. The hit tests work in the parent's coordinates, the
 * same space as mRectInDrawingArea.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R

/**
 * 前层元素，如图片
 */

class SCDrawForegroundElementLayout : RelativeLayout {

    companion object {
        /**
         * The only type constant here; initWith stores the type without checking it against this.
         */
        const val SCBLOCK_TYPE_IMAGE = 0  // 图片
    }

    var mElementPathID: Long = 0  // 元素ID
    var mElementType = 0 // 元素类型
    var mUrlPath: String? = null // 路径
    /**
     * Position and size in the parent's pixel space; positionSelf turns it into layout params and
     * isInsideDrawingBlock tests points against it.
     */
    var mRectInDrawingArea = Rect(0, 0, 0, 0)   // 显示在整个白板中的当前区域
    /**
     * Defaults to -1; initWith sets a drawable only for 1000, so any other value leaves the
     * inflated image as it is.
     */
    var mImageID: Int = -1  // 图片ID

    /**
     * When false the cancel icon is hidden and isCloseToExit returns false for every point.
     */
    var mExitable = true    // 是否可删除
    /**
     * When false the expand icon is hidden and isCloseToExpand returns false for every point.
     */
    var mExpandable = true  // 是否可放大

    var mImageViewBack: ImageView
    var mImageCancel: ImageView
    var mImageExpand: ImageView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.view_live_class_foreground_element, this)
        mImageViewBack = this.findViewById(R.id.mImageViewBack)
        mImageCancel = this.findViewById(R.id.mImageViewCancel)
        mImageExpand = this.findViewById(R.id.mImageViewExpand)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
    ) :
            super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.view_live_class_foreground_element, this)
        mImageViewBack = this.findViewById(R.id.mImageViewBack)
        mImageCancel = this.findViewById(R.id.mImageViewCancel)
        mImageExpand = this.findViewById(R.id.mImageViewExpand)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
    ) :
            super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(R.layout.view_live_class_foreground_element, this)
        mImageViewBack = this.findViewById(R.id.mImageViewBack)
        mImageCancel = this.findViewById(R.id.mImageViewCancel)
        mImageExpand = this.findViewById(R.id.mImageViewExpand)
    }

    /**
     * Configures and places the view after construction. The rect is stored by reference, so later
     * changes to the caller's Rect affect isInsideDrawingBlock at once, but the on-screen position
     * changes only when positionSelf runs again.
     */
    fun initWith(
        elementPathID: Long,
        elementType: Int,
        rect: Rect,
        imageID: Int,
        urlPath: String?,
        exitable: Boolean,
        expandable: Boolean,
    ) {
        Logger.d("[LiveClass] [DrawingView] [ForegroundElement] elementPathID:$elementPathID,image:$imageID,elementType:$elementType")
        this.mElementPathID = elementPathID
        this.mElementType = elementType
        this.mRectInDrawingArea = rect
        this.mImageID = imageID
        this.mUrlPath = urlPath
        this.mExitable = exitable
        this.mExpandable = expandable

        positionSelf()

        if (mExitable) {
            mImageCancel.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            mImageCancel.visibility = View.INVISIBLE
        }

        if (mExpandable) {
            mImageExpand.visibility = View.VISIBLE
        } else {
            mImageExpand.visibility = View.INVISIBLE
        }

        // Only image ID 1000 sets a drawable, stretched with FIT_XY to fill the view; any other ID
        // keeps whatever the inflated layout shows.
        when (mImageID) {
            1000 -> {
                mImageViewBack.setImageDrawable(
                    DalvaTorApplication.appContext.getDrawableExt(
                        R.drawable.live_class_drawing_block_bg
                    )
                )
                mImageViewBack.scaleType = ImageView.ScaleType.FIT_XY
            }
        }
    }

    /**
     * Moves and resizes the view to a new rect while keeping its ID, image and flags;
     * SCDrawForegroundLayout calls it when the drawing area is rescaled.
     */
    fun resizeViews(rect: Rect) {
        this.mRectInDrawingArea = rect
        positionSelf()
    }

    /**
     * Builds the cancel icon's bounds in the parent's coordinates by adding this view's left and
     * top to the icon's own offsets, then tests the point. Example: a view at left 100 and top 50
     * with a 20x20 icon at (10, 5) gives Rect(110, 55, 130, 75), so the point (120, 60) hits.
     * Before layout the width and height are 0, the rect is empty, and no point matches.
     */
    fun isCloseToExit(xOffset: Int, yOffset: Int): Boolean {
        if (!mExitable) return false
        val closeCancelRect = Rect(
            left + mImageCancel.left,
            top + mImageCancel.top,
            left + mImageCancel.left + mImageCancel.width,
            top + mImageCancel.top + mImageCancel.height
        )
        return if (closeCancelRect.contains(xOffset, yOffset)) {
            true
        } else {
            false
        }
    }

    /**
     * Same test as isCloseToExit, run against the expand icon.
     */
    fun isCloseToExpand(xOffset: Int, yOffset: Int): Boolean {
        if (!mExpandable) return false
        val closeCancelRect = Rect(
            left + mImageExpand.left,
            top + mImageExpand.top,
            left + mImageExpand.left + mImageExpand.width,
            top + mImageExpand.top + mImageExpand.height
        )
        return if (closeCancelRect.contains(xOffset, yOffset)) {
            true
        } else {
            false
        }
    }

    /**
     * Uses the stored rect rather than the laid-out bounds, so it also works before layout;
     * Rect.contains treats the right and bottom edges as outside.
     */
    fun isInsideDrawingBlock(xOffset: Int, yOffset: Int): Boolean {
        return if (mRectInDrawingArea.contains(xOffset, yOffset)) {
            true
        } else {
            false
        }
    }

    /**
     * Example: the rect (20, 30, 120, 90) gives a 100x60 view with a left margin of 20 and a top
     * margin of 30; assigning layoutParams triggers a new layout.
     */
    private fun positionSelf() {
        val lm = RelativeLayout.LayoutParams(
            mRectInDrawingArea.width(),
            mRectInDrawingArea.height()
        )
        lm.topMargin = mRectInDrawingArea.top
        lm.leftMargin = mRectInDrawingArea.left
        layoutParams = lm

    }
}
