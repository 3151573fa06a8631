/*
 * Builds an editable table shape out of one flat vertex list and turns it into grid lines on the
 * SCDrawManager surface. initGraph sets the order: vertex 0 is the anchor corner, then
 * mVerticalCount row points down the left edge, then mHorizontalCount column points along the top
 * edge, then the opposite corner; every other method finds vertices by that index arithmetic.
 * adjustVertex moves the focused vertex within clamps, and the snap passes pull row and column
 * points back onto the edges. drawGraph reads only current points and queues 1 + rows + columns
 * lines.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.max
import kotlin.math.min

/**
 * 表格类的图形类
 */

class SCShapeTabular  : SCShapeGeneric(SCShapeAbstract.kShapeTabular, false) {

    // 获取首尾两个对角顶点的中点
    override fun axisPoint(): SCPointWF
    {
        // Below two vertices there is no pair of corners, so the origin is returned. Otherwise
        // this is the midpoint of vertex 0 and the last vertex, e.g. corners (100,200) and
        // (400,500) give (250,350).
        if(mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        val anchorPoint = mArrayOfVertices[0].mCurrPoint
        val oppositePoint = mArrayOfVertices[mArrayOfVertices.size - 1].mCurrPoint
        return SCPointWF((anchorPoint.x + oppositePoint.x) / 2, (anchorPoint.y + oppositePoint.y) / 2)
    }

    // 增加拖动使用图形时作出的相应动作
    override fun adjustVertex(xOffset: Float, yOffset: Float)
    {
        if(mArrayOfVertices.size < 2) {
            return
        }
        if(mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Offsets are added to mOriginalPoint, not mCurrPoint, so xOffset and yOffset act as the
        // total displacement from the stored originals and repeated calls do not add up.
        val anchorPoint = mArrayOfVertices[0]
        val oppositePoint = mArrayOfVertices[mArrayOfVertices.size - 1]
        // Row points other than the last (indices 1 to V-1): the focused row takes the clamped y
        // offset, and all rows, including the bottom-left one, are spread evenly in proportion to
        // their index.
        if(mIndexOfFocusedVertex < mShapeDescription.mVerticalCount && mIndexOfFocusedVertex >= 1) {
            val leftPoint = mArrayOfVertices[mIndexOfFocusedVertex]
            // Vertex V+1 is the first column point; its current x is the right limit for the
            // focused row point.
            val rightPoint = mArrayOfVertices[mShapeDescription.mVerticalCount + 1]
            // Dividing by the focus index gives the per-row step. With focus 2 and yOffset 30 the
            // step is 15, so rows move by 15, 30, 45 and so on. The max keeps the focused row from
            // rising above the anchor.
            val ySpacing = max(anchorPoint.mCurrPoint.y - leftPoint.mOriginalPoint.y, yOffset) / mIndexOfFocusedVertex
            // The x offset is held between the anchor's x and the first column's x.
            val xSpacing = min(max(anchorPoint.mCurrPoint.x - leftPoint.mOriginalPoint.x, xOffset), rightPoint.mCurrPoint.x - leftPoint.mOriginalPoint.x)
            for(i in 0..mShapeDescription.mVerticalCount - 1) {
                val midPoint = mArrayOfVertices[i + 1]
                // Only the focused row point keeps its x shift. The others go back to their
                // original x, so a previous drag's x shift does not stay.
                if(mIndexOfFocusedVertex == i + 1) {
                    midPoint.mCurrPoint.x = midPoint.mOriginalPoint.x + xSpacing
                    midPoint.mCurrPoint.y = midPoint.mOriginalPoint.y + ySpacing * (i + 1)
                }
                else {
                    midPoint.mCurrPoint.x = midPoint.mOriginalPoint.x
                    midPoint.mCurrPoint.y = midPoint.mOriginalPoint.y + ySpacing * (i + 1)
                }
            }
            // The opposite corner keeps its x and moves down with the bottom row by step times V,
            // so the bottom edge stays level.
            mArrayOfVertices[mArrayOfVertices.size - 1].mCurrPoint.x = mArrayOfVertices[mArrayOfVertices.size - 1].mOriginalPoint.x
            mArrayOfVertices[mArrayOfVertices.size - 1].mCurrPoint.y = mArrayOfVertices[mArrayOfVertices.size - 1].mOriginalPoint.y + ySpacing * mShapeDescription.mVerticalCount

            horizontalVertexAdjustment()
        }
        // Column points other than the last (indices V+1 to V+H-1) move on their own within
        // limits. Neighbouring columns are not redistributed.
        if(mIndexOfFocusedVertex >= mShapeDescription.mVerticalCount + 1
            && mIndexOfFocusedVertex < mShapeDescription.mVerticalCount + mShapeDescription.mHorizontalCount) {
            val selectedPoint = mArrayOfVertices[mIndexOfFocusedVertex]
            val leftPoint = mArrayOfVertices[mIndexOfFocusedVertex - 1]
            val rightPoint = mArrayOfVertices[mIndexOfFocusedVertex + 1]
            val maximum = max(leftPoint.mCurrPoint.x - selectedPoint.mOriginalPoint.x, xOffset)
            // The x is held between the current x of the left and right neighbours. With
            // neighbours at 200 and 320, an original x of 260 and xOffset 100, max(-60,100) is
            // 100, then min(100,60) is 60, so the point lands on 320.
            val minimum = min(maximum, rightPoint.mCurrPoint.x - selectedPoint.mOriginalPoint.x)
            // Keeps the column point from rising above the anchor's y.
            val maximumY = max(anchorPoint.mCurrPoint.y - selectedPoint.mOriginalPoint.y, yOffset)
            selectedPoint.mCurrPoint.x = selectedPoint.mOriginalPoint.x + minimum
            selectedPoint.mCurrPoint.y = selectedPoint.mOriginalPoint.y + maximumY

            verticalVertexAdjustment()
        }
        // Dragging the opposite corner resizes the whole table. Rows are spaced evenly again and
        // the last column point follows in x.
        if(mIndexOfFocusedVertex == mArrayOfVertices.size - 1) {
            // Vertex size-3 is column point V+H-1, so the corner cannot pass left of that column's
            // current x or the anchor's x.
            var xSpacing = max(max(xOffset, (anchorPoint.mCurrPoint.x - oppositePoint.mOriginalPoint.x)), (mArrayOfVertices[mArrayOfVertices.size - 3].mCurrPoint.x - oppositePoint.mOriginalPoint.x))
            var yDistance = max(yOffset, anchorPoint.mCurrPoint.y - oppositePoint.mOriginalPoint.y)
            // With yDistance 90 and three rows, the rows sit 30, 60 and 90 below their originals.
            var ySpacing = yDistance / mShapeDescription.mVerticalCount
            for(i in 0..mShapeDescription.mVerticalCount - 1) {
                val midPoint = mArrayOfVertices[i + 1]
                midPoint.mCurrPoint.x = midPoint.mOriginalPoint.x
                midPoint.mCurrPoint.y = midPoint.mOriginalPoint.y + ySpacing * (i + 1)
            }
            // The last column point (the top-right corner) takes the same x shift and returns to
            // its original y.
            mArrayOfVertices[mArrayOfVertices.size - 2].mCurrPoint.x = mArrayOfVertices[mArrayOfVertices.size - 2].mOriginalPoint.x + xSpacing
            mArrayOfVertices[mArrayOfVertices.size - 2].mCurrPoint.y = mArrayOfVertices[mArrayOfVertices.size - 2].mOriginalPoint.y
            oppositePoint.mCurrPoint.x = oppositePoint.mOriginalPoint.x + xSpacing
            oppositePoint.mCurrPoint.y = oppositePoint.mOriginalPoint.y + yDistance

            horizontalVertexAdjustment()
        }

        // For focus indices 0, V and V+H no branch above matches, so only this call runs.
        recalculatePositionalVariables()
    }

    // 处理touch事件后vertex的调整，与子类紧密相关
    override fun vertexAdjustmentByTouchEnd()
    {
        // The two passes write different coordinates (y of column points, x of row points) and
        // read only coordinates the other does not write, so their order does not change the
        // result.
        horizontalVertexAdjustment()
        verticalVertexAdjustment()
    }

    // 竖直方向上对插入的线段角再进行调整
    private fun horizontalVertexAdjustment() {
        val anchorPoint = mArrayOfVertices[0]
        // The reference is vertex 1, the first row point, not the last vertex.
        val oppositePoint = mArrayOfVertices[1]
        for(i in 0..mShapeDescription.mHorizontalCount - 1) {
            val shapePoint = mArrayOfVertices[mShapeDescription.mVerticalCount + i + 1]
            // Each column point snaps to whichever y is nearer, the anchor's or vertex 1's; a tie
            // goes to vertex 1. With the anchor at 100 and vertex 1 at 140, a y of 115 snaps to
            // 100 and a y of 125 snaps to 140.
            if(shapePoint.mCurrPoint.y - anchorPoint.mCurrPoint.y < oppositePoint.mCurrPoint.y - shapePoint.mCurrPoint.y) {
                shapePoint.mCurrPoint.x = shapePoint.mCurrPoint.x
                shapePoint.mCurrPoint.y = anchorPoint.mCurrPoint.y
            }
            else {
                shapePoint.mCurrPoint.x = shapePoint.mCurrPoint.x
                shapePoint.mCurrPoint.y = oppositePoint.mCurrPoint.y
            }
        }
    }

    // 水平方向上对插入的线段角再进行调整
    private fun verticalVertexAdjustment() {
        val anchorPoint = mArrayOfVertices[0]
        val rightPoint = mArrayOfVertices[mShapeDescription.mVerticalCount + 1]
        for(i in 0..mShapeDescription.mVerticalCount - 1) {
            val shapePoint = mArrayOfVertices[i + 1]
            // Each row point snaps to the nearer x, the anchor's or the first column point's; a
            // tie goes to the column.
            if(shapePoint.mCurrPoint.x - anchorPoint.mCurrPoint.x < rightPoint.mCurrPoint.x - shapePoint.mCurrPoint.x) {
                shapePoint.mCurrPoint.x = anchorPoint.mCurrPoint.x
                shapePoint.mCurrPoint.y = shapePoint.mCurrPoint.y
            }
            else {
                shapePoint.mCurrPoint.x = rightPoint.mCurrPoint.x
                shapePoint.mCurrPoint.y = shapePoint.mCurrPoint.y
            }
        }
    }


    // 用来处理自定义图形的顶点坐标信息,(调用图形绘制之前先调用此函数)
     override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // The anchor sits a quarter of the way across and a third of the way down the visible
        // area.
        val anchorVertex = SCVertex(SCPointWF((drawManager.mVisibleSize.width) / 4.0f, (drawManager.mVisibleSize.height) / 3.0f), false)
        mArrayOfVertices.add(anchorVertex)

        // Out-of-range counts are replaced with 2, and the change is written back into
        // mShapeDescription.
        if(mShapeDescription.mVerticalCount <= 0 || mShapeDescription.mVerticalCount > 10) {
            mShapeDescription.mVerticalCount = 2
        }
        // The sizes are integers, so the cap uses integer division. For example, 5 rows ask for
        // 400, and a height of 600 caps this at 380.
        var vThisSpan = mShapeDescription.mVerticalCount * 80
        if(vThisSpan > (drawManager.mVisibleSize.height * 2 / 3 - 20)) {
            vThisSpan = drawManager.mVisibleSize.height * 2 / 3 - 20
        }

        if(mShapeDescription.mHorizontalCount <= 0 || mShapeDescription.mHorizontalCount > 12) {
            mShapeDescription.mHorizontalCount = 2
        }
        // For example, 3 columns ask for 360, which stays under the cap for a width of 1000 (500),
        // giving steps of 120.
        var hThisSpan = mShapeDescription.mHorizontalCount * 120
        if(hThisSpan > drawManager.mVisibleSize.width / 2) {
            hThisSpan = drawManager.mVisibleSize.width / 2
        }

        // The spacing is computed as a float, so the last row sits at the opposite corner's y
        // even when the span does not divide evenly by the row count.
        var ySpacing = vThisSpan.toFloat() / mShapeDescription.mVerticalCount
        for(i in 0..mShapeDescription.mVerticalCount - 1) {
            // The flag is false for the last point of each run and for the anchor, true for the
            // others and for the opposite corner.
            val shapePoint =  SCVertex(SCPointWF((drawManager.mVisibleSize.width) / 4.0f, (drawManager.mVisibleSize.height) / 3.0f + ySpacing * (i + 1)),
                i != mShapeDescription.mVerticalCount - 1)
            mArrayOfVertices.add(shapePoint)
        }
        var xSpacing = hThisSpan.toFloat() / mShapeDescription.mHorizontalCount
        for(i in 0..mShapeDescription.mHorizontalCount - 1) {
            val shapePoint =  SCVertex(SCPointWF((drawManager.mVisibleSize.width) / 4.0f + xSpacing * (i + 1), (drawManager.mVisibleSize.height) / 3.0f),
                i != mShapeDescription.mHorizontalCount - 1)
            mArrayOfVertices.add(shapePoint)
        }
        // The opposite corner shares its y with the last row point and its x with the last column
        // point, which closes the grid.
        val oppositeVertex = SCVertex(SCPointWF((drawManager.mVisibleSize.width) / 4.0f + hThisSpan, (drawManager.mVisibleSize.height) / 3.0f + vThisSpan), true)
        mArrayOfVertices.add(oppositeVertex)

        recalculatePositionalVariables()
        // Called with sendData true and removeSupplementViews false once the layout exists.
        drawGraph(drawManager, true, false)
    }

    // 自定义图形的绘制
     override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        val anchorPoint = mArrayOfVertices[0].mCurrPoint
        val oppositePoint = mArrayOfVertices[mArrayOfVertices.size - 1].mCurrPoint
        // These two derived corners let one three-point polyline draw the top and left edges
        // through the anchor.
        val startingPoint = SCPointWF(oppositePoint.x, anchorPoint.y)
        val endingPoint = SCPointWF(anchorPoint.x, oppositePoint.y)
        var pointsToDraw = ArrayList<SCPointW>()
        // Each point goes through newPointOffsetBy with mZoomedOffsetX, no y offset and the
        // inverse zoom scale before conversion to SCPointW.
        pointsToDraw.add(SCDrawingDefines.copySCPointWFToSCPointW(startingPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale)))
        pointsToDraw.add(SCDrawingDefines.copySCPointWFToSCPointW(anchorPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale)))
        pointsToDraw.add(SCDrawingDefines.copySCPointWFToSCPointW(endingPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale)))
        // Every queued line gets its own entity ID from getNextEntityID, so a table becomes 1 + V
        // + H separate entities.
        drawManager.queueDrawLine(pointsToDraw, drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
         // The one list is reused for every line, so it is cleared after each queue call before
         // the next points go in.
         pointsToDraw.clear()
        if(mShapeDescription.mVerticalCount > 0) {
            for (i in 0..mShapeDescription.mVerticalCount - 1) {
                val midPoint = mArrayOfVertices[i + 1].mCurrPoint
                // Each row runs from its left point to the opposite corner's x. The last row point
                // is the bottom-left corner, so this loop also draws the bottom edge.
                val oppositeMidPoint = SCPointWF(oppositePoint.x, midPoint.y)
                pointsToDraw.add(SCDrawingDefines.copySCPointWFToSCPointW(midPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX,
                    0f,
                    1f / drawManager.mZoomScale)))
                pointsToDraw.add(SCDrawingDefines.copySCPointWFToSCPointW(oppositeMidPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX,
                    0f,
                    1f / drawManager.mZoomScale)))
                drawManager.queueDrawLine(pointsToDraw, drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mMaterialID,
                    drawManager.mPageNum,
                    mShapeOption,
                    true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
                pointsToDraw.clear()
            }
        }
        if(mShapeDescription.mHorizontalCount > 0) {
            for (i in 0..mShapeDescription.mHorizontalCount - 1) {
                val midPoint = mArrayOfVertices[mShapeDescription.mVerticalCount + i + 1].mCurrPoint
                // Each column runs down to the opposite corner's y. The last column point is the
                // top-right corner, so the right edge comes from this loop.
                val oppositeMidPoint = SCPointWF(midPoint.x, oppositePoint.y)
                pointsToDraw.add(SCDrawingDefines.copySCPointWFToSCPointW(midPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX,
                    0f,
                    1f / drawManager.mZoomScale)))
                pointsToDraw.add(SCDrawingDefines.copySCPointWFToSCPointW(oppositeMidPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX,
                    0f,
                    1f / drawManager.mZoomScale)))
                drawManager.queueDrawLine(pointsToDraw, drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mMaterialID,
                    drawManager.mPageNum,
                    mShapeOption,
                    true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
                pointsToDraw.clear()
            }
        }
    }

    // 此图形上传数据的时间间隔
    override fun dataSendingInterval(): Int {
        // A fixed value whatever the row and column counts.
        return 800
    }

}
