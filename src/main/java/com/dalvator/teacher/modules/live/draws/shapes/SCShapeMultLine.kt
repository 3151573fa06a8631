/*
 * Builds and edits a grid-like shape of straight lines that run from one anchor corner toward a
 * draggable opposite corner. initGraph lays out the vertex list in a fixed order. Index 0 is the
 * anchor, then come mVerticalCount points down the left edge, then mHorizontalCount points along
 * the top edge, and last the focused corner; every other method indexes the list by this layout.
 * drawGraph turns each edge point into one line that reaches the corner's x or y, and queues each
 * line separately. adjustVertex stretches all points in proportion while the corner is dragged,
 * and the two snapping helpers realign edge points when a touch ends.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeMultLine : SCShapeGeneric(2101, false) {

    /**
     * Returns the midpoint of the anchor (first vertex) and the corner (last vertex), which is the
     * centre of their bounding box. With fewer than two vertices it returns (0, 0). Example:
     * anchor (100, 200) and corner (460, 560) give (280, 380).
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        val topLeft: SCPointWF = mArrayOfVertices[0].mCurrPoint
        val bottomRight: SCPointWF = mArrayOfVertices[mArrayOfVertices.size - 1].mCurrPoint
        return SCPointWF((topLeft.x + bottomRight.x) / 2f, (topLeft.y + bottomRight.y) / 2f)
    }

    /**
     * Moves the corner by the drag offsets, measured from each vertex's mOriginalPoint, and
     * spreads the motion evenly over the edge points so their spacing stays uniform. Only a drag
     * on the last vertex moves points; any other focused index goes straight to
     * recalculatePositionalVariables.
     */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {

        if (mArrayOfVertices.size < 2) {
            return
        }

        // Stops when the focused index points past the end of the list.
        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        val standardVertex: SCVertex = mArrayOfVertices[0]
        val focusedVertex: SCVertex = mArrayOfVertices[mArrayOfVertices.size - 1]

        var width = xOffset
        var height = yOffset

        if (mIndexOfFocusedVertex == mArrayOfVertices.size - 1) {

            // scaled is true only when both edges have points. In that case the corner sits one
            // segment beyond the last edge point, so it moves by width * (H + 1) / H rather than
            // by width.
            val scaled = mShapeDescription.mHorizontalCount > 0 && mShapeDescription.mVerticalCount > 0
            // Lower bound for width that keeps the corner from passing left of the anchor.
            // Example: anchor x 100, corner original x 460, H = 2 gives minWidth = -360 * 2 / 3 =
            // -240, and the corner then lands at 460 + (-240) * 3 / 2 = 100, exactly on the
            // anchor's x.
            val minWidth = if (scaled) (standardVertex.mCurrPoint.x - focusedVertex.mOriginalPoint.x) * mShapeDescription.mHorizontalCount / (mShapeDescription.mHorizontalCount + 1) else standardVertex.mCurrPoint.x - focusedVertex.mOriginalPoint.x
            if (width <= minWidth) {
                width = minWidth
            }
            // One share of the drag per horizontal edge point; point i moves by (i + 1) shares.
            // The value is read only inside the loop over mHorizontalCount.
            val widthOffset = width / mShapeDescription.mHorizontalCount

            // Same clamp for the vertical direction, which keeps the corner from rising above the
            // anchor.
            val minHeight = if (scaled) (standardVertex.mCurrPoint.y - focusedVertex.mOriginalPoint.y) * mShapeDescription.mVerticalCount / (mShapeDescription.mVerticalCount + 1) else standardVertex.mCurrPoint.y - focusedVertex.mOriginalPoint.y
            if (height <= minHeight) {
                height = minHeight
            }
            val heightOffset = height / mShapeDescription.mVerticalCount

            // Vertical edge points keep their original x and slide down in equal steps. Example: V
            // = 2 and height 60 move them by 30 and 60, while the corner moves by 90.
            for (i in 0 until mShapeDescription.mVerticalCount) {
                val vertex = mArrayOfVertices[i + 1];
                vertex.mCurrPoint.x = vertex.mOriginalPoint.x
                vertex.mCurrPoint.y = vertex.mOriginalPoint.y + heightOffset * (i + 1)
            }

            // Top edge points occupy the slots right after the vertical ones and move only in x.
            for (i in 0 until mShapeDescription.mHorizontalCount) {
                val vertex = mArrayOfVertices[i + 1 + mShapeDescription.mVerticalCount]
                vertex.mCurrPoint.x = vertex.mOriginalPoint.x + widthOffset * (i + 1)
                vertex.mCurrPoint.y = vertex.mOriginalPoint.y
            }

            if (mShapeDescription.mHorizontalCount > 0 && mShapeDescription.mVerticalCount > 0) {
                focusedVertex.mCurrPoint.x =
                    focusedVertex.mOriginalPoint.x + width * (mShapeDescription.mHorizontalCount + 1) / mShapeDescription.mHorizontalCount
                focusedVertex.mCurrPoint.y =
                    focusedVertex.mOriginalPoint.y + height * (mShapeDescription.mVerticalCount + 1) / mShapeDescription.mVerticalCount
            } else {
                focusedVertex.mCurrPoint.x = focusedVertex.mOriginalPoint.x + width
                focusedVertex.mCurrPoint.y = focusedVertex.mOriginalPoint.y + height
            }

            // Re-snaps the top edge points to the row of index 0 or index 1; the vertical snap
            // runs only at touch end.
            horizontalVertexAdjustment()
        }

        // Runs on every call, whichever vertex is focused.
        recalculatePositionalVariables()
    }

    /**
     * At touch end both edges are snapped, the horizontal edge first.
     */
    override fun vertexAdjustmentByTouchEnd() {
        horizontalVertexAdjustment()
        verticalVertexAdjustment()
    }

    /**
     * Puts each top edge point on the y of index 0 or of index 1, whichever is nearer, and keeps
     * its x. A tie picks index 1. With no horizontal points it does nothing.
     */
    private fun horizontalVertexAdjustment() {
        if (mShapeDescription.mHorizontalCount <= 0) {
            return
        }
        val topVertex: SCVertex = mArrayOfVertices[0]
        val bottomVertex: SCVertex = mArrayOfVertices[1]

        for (i in 0 until mShapeDescription.mHorizontalCount) {
            val vertex: SCVertex =
                mArrayOfVertices[mShapeDescription.mVerticalCount + i + 1]
            if (vertex.mCurrPoint.y - topVertex.mCurrPoint.y < bottomVertex.mCurrPoint.y - vertex.mCurrPoint.y) {
                vertex.mCurrPoint.x = vertex.mCurrPoint.x
                vertex.mCurrPoint.y = topVertex.mCurrPoint.y
            } else {
                vertex.mCurrPoint.x = vertex.mCurrPoint.x
                vertex.mCurrPoint.y = bottomVertex.mCurrPoint.y
            }
        }
    }

    /**
     * Puts each vertical edge point on the x of index 0 or of index mVerticalCount + 1, whichever
     * is nearer, and keeps its y. Index mVerticalCount + 1 is the first top edge point, or the
     * corner when the top edge is empty. A tie picks that second vertex.
     */
    private fun verticalVertexAdjustment() {
        if (mShapeDescription.mVerticalCount <= 0) {
            return
        }
        val topVertex: SCVertex = mArrayOfVertices[0]
        val bottomVertex: SCVertex = mArrayOfVertices[mShapeDescription.mVerticalCount + 1]

        for (i in 0 until mShapeDescription.mVerticalCount) {
            val vertex: SCVertex = mArrayOfVertices[i + 1]
            if (vertex.mCurrPoint.x - topVertex.mCurrPoint.x < bottomVertex.mCurrPoint.x - vertex.mCurrPoint.x) {
                vertex.mCurrPoint.x = topVertex.mCurrPoint.x
                vertex.mCurrPoint.y = vertex.mCurrPoint.y
            } else {
                vertex.mCurrPoint.x = bottomVertex.mCurrPoint.x
                vertex.mCurrPoint.y = vertex.mCurrPoint.y
            }
        }
    }

    public override fun dataSendingInterval(): Int {
        return 800
    }

    /**
     * Rebuilds the vertex list and must run before adjustVertex or drawGraph, which both depend on
     * its layout. The anchor sits at a quarter of the visible width and a third of the visible
     * height.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        val standardVertex = SCVertex(
            SCPointWF(drawManager.mVisibleSize.width / 4f, drawManager.mVisibleSize.height / 3f),
            false
        )
        mArrayOfVertices.add(standardVertex)

        // An empty description becomes a 2 by 2 grid.
        if (mShapeDescription.mVerticalCount <= 0 && mShapeDescription.mHorizontalCount <= 0) {
            mShapeDescription.mVerticalCount = 2
            mShapeDescription.mHorizontalCount = 2
        }

        // More than 10 vertical points resets the count to 2 instead of clamping it to 10; more
        // than 12 horizontal points is reset the same way below.
        if (mShapeDescription.mVerticalCount > 10) {
            mShapeDescription.mVerticalCount = 2
        }

        // Allows 80 units per vertical point, capped at two thirds of the visible height minus 20.
        // With no vertical points the height is 0 and is replaced by two thirds minus 40, so the
        // corner still ends up below the anchor. Example: V = 3 with height 900 gives 240, under
        // the cap of 580.
        var skeletonHeight = 80 * mShapeDescription.mVerticalCount
        if (skeletonHeight > drawManager.mVisibleSize.height * 2 / 3 - 20) {
            skeletonHeight = drawManager.mVisibleSize.height * 2 / 3 - 20
        }
        if (skeletonHeight == 0) {
            skeletonHeight = drawManager.mVisibleSize.height * 2 / 3 - 40
        }

        if (mShapeDescription.mHorizontalCount > 12) {
            mShapeDescription.mHorizontalCount = 2
        }

        // Allows 120 units per horizontal point, capped at half the visible width; with zero
        // points the width is the full half.
        var skeletonWidth = 120 * mShapeDescription.mHorizontalCount
        if (skeletonWidth > drawManager.mVisibleSize.width / 2) {
            skeletonWidth = drawManager.mVisibleSize.width / 2
        }

        if (skeletonWidth == 0) {
            skeletonWidth = drawManager.mVisibleSize.width / 2
        }

        if (mShapeDescription.mVerticalCount > 0) {
            // Integer division, so when skeletonHeight is not a multiple of V the last point falls
            // slightly short of skeletonHeight.
            val heightOfSegment = skeletonHeight / mShapeDescription.mVerticalCount
            for (i in 0 until mShapeDescription.mVerticalCount) {
                val vertex = SCVertex(
                    SCPointWF(
                        drawManager.mVisibleSize.width / 4f,
                        drawManager.mVisibleSize.height / 3f + heightOfSegment * (i + 1)
                    ), false
                )
                mArrayOfVertices.add(vertex)
            }
        }

        if (mShapeDescription.mHorizontalCount > 0) {
            val widthOfSegment = skeletonWidth / mShapeDescription.mHorizontalCount
            for (i in 0 until mShapeDescription.mHorizontalCount) {
                val vertex =
                    SCVertex(
                        SCPointWF(
                            drawManager.mVisibleSize.width / 4f + widthOfSegment * (i + 1),
                            drawManager.mVisibleSize.height / 3f
                        ), false
                    )
                mArrayOfVertices.add(vertex)
            }
        }

        var focusedVertex: SCVertex
        // With both edges present, the corner is one segment past the last edge point in each
        // direction. Example: H = 2 and skeletonWidth 240 put the top points at +120 and +240 and
        // the corner at 240 * 3 / 2 = +360. Otherwise the corner is placed at exactly the skeleton
        // size.
        if (mShapeDescription.mHorizontalCount > 0 && mShapeDescription.mVerticalCount > 0) {
            focusedVertex = SCVertex(
                SCPointWF(
                    drawManager.mVisibleSize.width / 4f + skeletonWidth * (mShapeDescription.mHorizontalCount + 1) / mShapeDescription.mHorizontalCount,
                    drawManager.mVisibleSize.height / 3f + skeletonHeight * (mShapeDescription.mVerticalCount + 1) / mShapeDescription.mVerticalCount
                ), true
            )
        } else {
            focusedVertex = SCVertex(
                SCPointWF(
                    drawManager.mVisibleSize.width / 4f + skeletonWidth,
                    drawManager.mVisibleSize.height / 3f + skeletonHeight
                ), true
            )
        }

        // Appended last, so mArrayOfVertices.size - 1 is the corner in the other methods.
        mArrayOfVertices.add(focusedVertex)
        recalculatePositionalVariables()
        // Draws at once with sendData set to true.
        drawGraph(drawManager, true, false)
    }

    /**
     * After the base drawing, queues one two-point line per edge point. Vertical points give
     * horizontal lines out to the corner's x, and top points give vertical lines down to the
     * corner's y. Each line gets a new entity ID and the logged-in user's ID, so a V by H grid
     * queues V + H separate lines.
     */
    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        val focusedVertex: SCVertex = mArrayOfVertices[mArrayOfVertices.size - 1]

        val arrayOfPoints: ArrayList<SCPointW> = ArrayList()

        if (mShapeDescription.mVerticalCount > 0) {
            for (i in 0 until mShapeDescription.mVerticalCount) {
                val point1 = mArrayOfVertices[i + 1].mCurrPoint
                val point2 = SCPointWF(focusedVertex.mCurrPoint.x, point1.y);

                // Both ends are shifted by mZoomedOffsetX in x only and scaled by 1 / mZoomScale
                // before they are converted to SCPointW.
                arrayOfPoints.add(
                    SCDrawingDefines.copySCPointWFToSCPointW(
                        point1.newPointOffsetBy(
                            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
                        )
                    )
                )

                arrayOfPoints.add(
                    SCDrawingDefines.copySCPointWFToSCPointW(
                        point2.newPointOffsetBy(
                            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
                        )
                    )
                )

                drawManager.queueDrawLine(
                    arrayOfPoints,
                    drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mMaterialID,
                    drawManager.mPageNum,
                    mShapeOption,
                    true,
                    sendData,
                    SCDataModelBean.getNextEntityID(true),
                    LoginManager.getUserId().toLong()
                )

                // The list is reused for each line; clearing it means the next line starts with no
                // points.
                arrayOfPoints.clear()

            }
        }

        if (mShapeDescription.mHorizontalCount > 0) {
            for (i in 0 until mShapeDescription.mHorizontalCount) {
                // Top edge points start right after the vertical ones in the list.
                val point1 = mArrayOfVertices[i + 1 + mShapeDescription.mVerticalCount].mCurrPoint
                val point2 = SCPointWF(point1.x, focusedVertex.mCurrPoint.y);

                arrayOfPoints.add(
                    SCDrawingDefines.copySCPointWFToSCPointW(
                        point1.newPointOffsetBy(
                            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
                        )
                    )
                )

                arrayOfPoints.add(
                    SCDrawingDefines.copySCPointWFToSCPointW(
                        point2.newPointOffsetBy(
                            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
                        )
                    )
                )

                drawManager.queueDrawLine(
                    arrayOfPoints,
                    drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mMaterialID,
                    drawManager.mPageNum,
                    mShapeOption,
                    true,
                    sendData,
                    SCDataModelBean.getNextEntityID(true),
                    LoginManager.getUserId().toLong()
                )

                arrayOfPoints.clear()

            }
        }
    }

}
