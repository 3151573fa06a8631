/*
 * Models a right triangle on the live drawing board whose corner at vertex 1 stays a right angle.
 * initGraph lays out three vertices around the visible centre and draws them. adjustVertex moves a
 * dragged end vertex and re-places the other end so the legs stay perpendicular. drawGraph turns
 * the vertices into screen points and queues a small right-angle mark plus the closed outline to
 * the draw manager. The other methods expect at least three vertices in mArrayOfVertices, with
 * index 1 as the corner, and return early otherwise.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeTriangleRight: SCShapeGeneric(SCShapeAbstract.kShapeTriangleRight) {
    /**
     * Returns the right-angle corner as the axis, or the origin while the triangle has fewer than
     * three vertices.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 3) return SCPointWF(0f,0f)
        return mArrayOfVertices[1].mCurrPoint
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // Relative to the visible centre (cx, cy), the vertices are (cx+50, cy-180), (cx+50,
        // cy+50) and (cx+200, cy+50): a vertical leg of 230 and a horizontal leg of 150 meeting at
        // the corner.
        var pointWF = SCPointWF(drawManager.mVisibleSize.width / 2f + 50.toFloat(),drawManager.mVisibleSize.height / 2f - 180.toFloat())
        (SCVertex(pointWF,true)).apply {
            mArrayOfVertices.add(this)
        }

        pointWF = SCPointWF(drawManager.mVisibleSize.width / 2f + 50.toFloat(),drawManager.mVisibleSize.height / 2f + 50.toFloat())
        // The corner is created with showImage false, so closeToPoint never reports it as hit.
        SCVertex(pointWF,false).apply {
            mArrayOfVertices.add(this)
        }

        pointWF = SCPointWF(drawManager.mVisibleSize.width / 2f + 200.toFloat(),drawManager.mVisibleSize.height / 2f + 50.toFloat())
        SCVertex(pointWF,true).apply {
            mArrayOfVertices.add(this)
        }

        // Positional variables are refreshed before the first draw, and that draw sends the shape
        // data.
        recalculatePositionalVariables()
        drawGraph(drawManager,sendData = true,removeSupplementViews = false)
    }

    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 3) return
        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) return

        val beforeIndex = 0
        val afterIndex = 2
        val centerIndex = 1

        // The corner itself is not moved here; only the two end vertices respond to a drag.
        if (mIndexOfFocusedVertex == 1) return

        val centerVertex = mArrayOfVertices[centerIndex]

        // 模拟标准的操作 就是需要对顶点位置再进行修正
        if (mIndexOfFocusedVertex == beforeIndex) {
            val beforeVertex = mArrayOfVertices[beforeIndex]
            // The position comes from the original point plus the total drag offset, not from the
            // previous current point.
            beforeVertex.mCurrPoint.x = beforeVertex.mOriginalPoint.x + xOffset
            beforeVertex.mCurrPoint.y = beforeVertex.mOriginalPoint.y + yOffset

            // Rotating vertex 0 a quarter turn about the corner gives the direction that the other
            // leg must take.
            var newBeforePoint = newPointAfterRotation(beforeVertex.mCurrPoint,centerVertex.mCurrPoint, (Math.PI / 2).toFloat())

            val afterVertex = mArrayOfVertices[afterIndex]
            var newBeforeDistance = SCDrawingDefines.distanceBetween(newBeforePoint ,centerVertex.mCurrPoint)
            val afterDistance = SCDrawingDefines.distanceBetween(afterVertex.mCurrPoint,centerVertex.mCurrPoint)
            // Clamping a near-zero divisor to 1 avoids dividing by almost nothing when vertex 0 is
            // dragged onto the corner.
            if (newBeforeDistance < 0.5f) {
                newBeforeDistance = 1f
            }

            // Vertex 2 keeps its leg length but takes the rotated direction: if the rotated point
            // is at (200, 0) from the corner and vertex 2 is 150 away, vertex 2 lands at (150, 0).
            val newAfterPointX = centerVertex.mCurrPoint.x + (newBeforePoint.x -centerVertex.mCurrPoint.x) * afterDistance / newBeforeDistance
            val newAfterPointY = centerVertex.mCurrPoint.y + (newBeforePoint.y -centerVertex.mCurrPoint.y) * afterDistance / newBeforeDistance
            newBeforePoint = SCPointWF(newAfterPointX,newAfterPointY)
            afterVertex.mCurrPoint.x = newBeforePoint.x
            afterVertex.mCurrPoint.y = newBeforePoint.y
        }

        // 模拟标准的操作 就是需要对顶点位置再进行修正
        if (mIndexOfFocusedVertex == afterIndex) {
            val afterVertex = mArrayOfVertices[afterIndex]
            afterVertex.mCurrPoint.x = afterVertex.mOriginalPoint.x + xOffset
            afterVertex.mCurrPoint.y = afterVertex.mOriginalPoint.y + yOffset

            // Mirror case: the quarter turn goes the opposite way, so the rotated point lies along
            // the new leg toward vertex 0.
            var newAfterPoint = newPointAfterRotation(afterVertex.mCurrPoint,centerVertex.mCurrPoint, -(Math.PI / 2).toFloat())

            val beforeVertex = mArrayOfVertices[beforeIndex]
            val newAfterDistance = SCDrawingDefines.distanceBetween(newAfterPoint,centerVertex.mCurrPoint)
            val beforeDistance = SCDrawingDefines.distanceBetween(beforeVertex.mCurrPoint,centerVertex.mCurrPoint)
            var divideAfterDistance = newAfterDistance
            if (newAfterDistance < 0.5f) {
                divideAfterDistance = 1f
            }

            val newBeforePointX = centerVertex.mCurrPoint.x + (newAfterPoint.x - centerVertex.mCurrPoint.x ) * beforeDistance / divideAfterDistance
            val newBeforePointY = centerVertex.mCurrPoint.y + (newAfterPoint.y - centerVertex.mCurrPoint.y) * beforeDistance / divideAfterDistance
            newAfterPoint = SCPointWF(newBeforePointX, newBeforePointY)

            beforeVertex.mCurrPoint.x = newAfterPoint.x
            beforeVertex.mCurrPoint.y = newAfterPoint.y
        }

        // This runs after either branch, so derived state follows the moved vertices.
        recalculatePositionalVariables()
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 3) return

        val points = ArrayList<SCPointW>()
        val centerIndex = 1
        val beforeIndex = 0

        // Points are shifted by the zoomed horizontal offset with the inverse zoom scale, the same
        // transform the outline uses below.
        val beforePointF = mArrayOfVertices[beforeIndex].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f,
            1 / drawManager.mZoomScale)

        val centerPointF = mArrayOfVertices[centerIndex].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f,
            1 / drawManager.mZoomScale)

        val pointDistance = SCDrawingDefines.distanceBetween(beforePointF,centerPointF)

        // 直角标记的边长
        val length = 16.0
        // The 16-unit mark is skipped when the leg to vertex 0 is 24 or shorter.
        if (pointDistance > 24) {
            val distance = pointDistance.toDouble()

            // newPoint1 sits 16 units from the corner along the leg toward vertex 0; with that leg
            // 230 long, the factor is 16/230.
            val newPoint1 = SCPointWF((centerPointF.x + (beforePointF.x - centerPointF.x) * length / distance).toFloat(), (centerPointF.y + (beforePointF.y - centerPointF.y) * length / distance).toFloat())

            val rotatedPoint = newPointAfterRotation(newPoint1,centerPointF,(Math.PI / 4).toFloat())
            // Rotating by 45 degrees and stretching by about the square root of two reaches the
            // far corner of a 16 by 16 square.
            val newPoint2 = SCPointWF((centerPointF.x + (rotatedPoint.x - centerPointF.x) * 1.414).toFloat(), (centerPointF.y + (rotatedPoint.y - centerPointF.y) * 1.414).toFloat())

            // A quarter turn in the same direction that adjustVertex uses for vertex 0 puts
            // newPoint3 on the leg toward vertex 2.
            val newPoint3 = newPointAfterRotation(newPoint1,centerPointF,(Math.PI / 2).toFloat())

            points.add(SCDrawingDefines.copySCPointWFToSCPointW(newPoint1))
            points.add(SCDrawingDefines.copySCPointWFToSCPointW(newPoint2))
            points.add(SCDrawingDefines.copySCPointWFToSCPointW(newPoint3))

            val pageNum = drawManager.mPageNum

            // The mark is queued as its own open polyline, with its own entity ID and no fill
            // argument.
            drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset*4,drawManager.mTopOffset * 4,drawManager.mMaterialID,pageNum,mShapeOption,true,sendData,
                SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())

            // The list is cleared so that the outline can reuse it.
            points.clear()
        }

        // Indices run 0, 1, 2, 0, so the first vertex repeats and closes the outline.
        for (i in 0 .. 3) {
            val curIndex = i % 3

            val vertex = mArrayOfVertices[curIndex]
            val point = vertex.mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f,
                1 / drawManager.mZoomScale)
            points.add(SCDrawingDefines.copySCPointWFToSCPointW(point))
        }

        val pageNum = drawManager.mPageNum
        // Only the outline carries the fill flag.
        val fill = mIsFill.toInt()
        drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset*4,drawManager.mTopOffset * 4,drawManager.mMaterialID,pageNum,mShapeOption,true,sendData,
            SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong(), fill)

    }
}
