/*
 * A RelativeLayout that keeps one SCDrawForegroundElementLayout child per foreground element from
 * the data source, matching each element's mTag to a child's mElementPathID.
 * redrawForegroundLayout creates views for new elements and resizes existing ones, and can clear
 * all children first. resizeForegroundElement only resizes views that already exist. Both scale an
 * element's coordinates by the visible width divided by the element's reference width, then by the
 * draw area scale factor. The three elementID lookups shift a touch point by the zoom offsets and
 * return the ID of the first child, by index, whose hit test matches, or null.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.widget.RelativeLayout
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement

class SCDrawForegroundLayout : RelativeLayout {

    /**
     * Set to true by every redrawForegroundLayout call; this class never sets it back to false.
     */
    var mIsNeedRefreshSnap: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Syncs the children with dataSource: an element whose tag matches a child is resized, and any
     * other element gets a new child. Children whose elements have left the source stay unless
     * needRemoveAllViews is true; in that case every tag gets a fresh view.
     */
    fun redrawForegroundLayout(
        needRemoveAllViews: Boolean,
        drawAreaScaleFactor: Float,
        dataSource: SCDrawDataSourceInterface,
        visibleSize: Size
    ) {
        this.mIsNeedRefreshSnap = true

        if (needRemoveAllViews) {
            this.removeAllViews()
        }

        dataSource.reservoirForegroundElements().forEach { element: SCDrawingElement ->
            //寻找已有 是否需要再绘制
            val existView: SCDrawForegroundElementLayout? = getElementViewForID(element.mTag)
            // 可见宽度为0时使用元素宽度
            val originWidth: Int =
                if (element.mVisibleWidth == 0) {
                    element.mWidth
                } else {
                    element.mVisibleWidth
                }
            if (existView == null) {
                // Worked example: visible width 1000 and reference width 500 give a scaleFactor of
                // 2.0. With drawAreaScaleFactor 1.5, a top-left of (10, 20) and a size of 100x50
                // map to Rect(30, 60, 330, 210).
                val scaleFactor = visibleSize.width.toFloat() / originWidth
                val fgElemLayout =
                    SCDrawForegroundElementLayout(this.context).apply {
                        // urlPath is passed as null, so only mImageID decides the drawable.
                        initWith(
                            element.mTag,
                            element.mElementType,
                            Rect(
                                (element.mTopLeftX * scaleFactor * drawAreaScaleFactor).toInt(),
                                (element.mTopLeftY * scaleFactor * drawAreaScaleFactor).toInt(),
                                ((element.mTopLeftX * scaleFactor + element.mWidth * scaleFactor) * drawAreaScaleFactor).toInt(),
                                ((element.mTopLeftY * scaleFactor + element.mHeight * scaleFactor) * drawAreaScaleFactor).toInt()
                            ),
                            element.mImageID,
                            null,
                            element.mExitable,
                            element.mExpandable
                        )
                    }
                // The new view is added last, so it draws above earlier children, while hit tests
                // scan from index 0 and find earlier children first.
                this.addView(fgElemLayout)
            } else {
                // Uses the same mapping as for a new view, but applies it to the existing child so
                // its ID, image and flags are kept.
                val scaleFactor = visibleSize.width.toFloat() / originWidth
                existView.resizeViews(
                    Rect(
                        (element.mTopLeftX * scaleFactor * drawAreaScaleFactor).toInt(),
                        (element.mTopLeftY * scaleFactor * drawAreaScaleFactor).toInt(),
                        ((element.mTopLeftX * scaleFactor + element.mWidth * scaleFactor) * drawAreaScaleFactor).toInt(),
                        ((element.mTopLeftY * scaleFactor + element.mHeight * scaleFactor) * drawAreaScaleFactor).toInt()
                    )
                )
            }
        }
    }


    /**
     * Resizes existing children only. Elements without a child are skipped, no view is added or
     * removed, and mIsNeedRefreshSnap is left unchanged.
     */
    fun resizeForegroundElement(
        needRemoveAllViews: Boolean,
        drawAreaScaleFactor: Float,
        dataSource: SCDrawDataSourceInterface,
        visibleSize: Size
    ) {
        dataSource.reservoirForegroundElements().forEach { element: SCDrawingElement ->
            val existView: SCDrawForegroundElementLayout? = getElementViewForID(element.mTag)

            val eleVisualWidth: Int =
                if (element.mVisibleWidth == 0) {
                    element.mWidth
                } else {
                    element.mVisibleWidth
                }
            // toInt truncates toward zero, so a mapped coordinate of 33.9 becomes 33.
            val scaleFactor = visibleSize.width.toFloat() / eleVisualWidth
            val resizeRect = Rect(
                (element.mTopLeftX * scaleFactor * drawAreaScaleFactor).toInt(),
                (element.mTopLeftY * scaleFactor * drawAreaScaleFactor).toInt(),
                ((element.mTopLeftX * scaleFactor + element.mWidth * scaleFactor) * drawAreaScaleFactor).toInt(),
                ((element.mTopLeftY * scaleFactor + element.mHeight * scaleFactor) * drawAreaScaleFactor).toInt()
            )
            existView?.resizeViews(resizeRect)
        }

    }

    /**
     * Adds the zoom offsets to the touch point to reach the children's coordinate space. Returns
     * the mElementPathID of the first child, by index, whose cancel icon contains the point, or
     * null if none does.
     */
    fun elementIDCloseToExit(
        xOffset: Int,
        yOffset: Int,
        zoomedLeftOffsetX: Int,
        zoomedTopOffsetY: Int
    ): Long? {
        // With no children the range 0..-1 is empty and the loop does not run.
        for (i in 0..childCount - 1) {
            val views = getChildAt(i)
            // Only element views are tested; children of any other type are skipped.
            if (views is SCDrawForegroundElementLayout) {
                if (views.isCloseToExit(
                        xOffset + zoomedLeftOffsetX,
                        yOffset + zoomedTopOffsetY
                    )
                ) {
                    return views.mElementPathID
                }
            }
        }

        return null

    }

    /**
     * Same as elementIDCloseToExit, but tests each child's expand icon.
     */
    fun elementIDCloseToExpand(
        xOffset: Int,
        yOffset: Int,
        zoomedLeftOffsetX: Int,
        zoomedTopOffsetY: Int
    ): Long? {
        for (i in 0..childCount - 1) {
            val views = getChildAt(i)
            if (views is SCDrawForegroundElementLayout) {
                if (views.isCloseToExpand(
                        xOffset + zoomedLeftOffsetX,
                        yOffset + zoomedTopOffsetY
                    )
                ) {
                    return views.mElementPathID
                }
            }
        }

        return null

    }

    /**
     * Tests each child's stored rect, so any point inside an element's rect matches, wherever the
     * icons are.
     */
    fun elementIDInsideDrawingBlock(
        xOffset: Int,
        yOffset: Int,
        zoomedLeftOffsetX: Int,
        zoomedTopOffsetY: Int
    ): Long? {
        for (i in 0..childCount - 1) {
            val views = getChildAt(i)
            if (views is SCDrawForegroundElementLayout) {
                if (views.isInsideDrawingBlock(
                        xOffset + zoomedLeftOffsetX,
                        yOffset + zoomedTopOffsetY
                    )
                ) {
                    return views.mElementPathID
                }
            }
        }

        return null
    }

    /**
     * Linear scan by mElementPathID that returns the first match, so duplicate IDs resolve to the
     * lowest index.
     */
    private fun getElementViewForID(entityId: Long): SCDrawForegroundElementLayout? {
        for (i in 0..childCount - 1) {
            val views = getChildAt(i)
            if (views is SCDrawForegroundElementLayout) {
                if (views.mElementPathID == entityId) {
                    return views
                }
            }
        }

        return null
    }


}
