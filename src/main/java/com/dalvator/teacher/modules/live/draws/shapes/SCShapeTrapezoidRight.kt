/*
 * Models a right trapezoid as four vertices placed around the centre of the visible area, with
 * vertex 0 as the fixed right-angle corner. initGraph adds the vertices, calls
 * recalculatePositionalVariables and then drawGraph. adjustVertex moves the focused vertex along a
 * line through a reference vertex and then recalculates. drawGraph converts the current points to
 * screen points and queues a right-angle mark and the closed outline. Until four vertices exist,
 * each method returns early or yields the origin.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

/**
 * 直角梯形。
 */
class SCShapeTrapezoidRight : SCShapeGeneric(SCShapeAbstract.kShapeTrapezoidRight) {

    /*** 重写：图形的重心 */
    override fun axisPoint(): SCPointWF {
        // With fewer than four vertices, for example before initGraph has added them, the result
        // is the origin rather than a centre.
        if (mArrayOfVertices.size < 4) {
            return SCPointWF(0f, 0f)
        }
        var axisX = 0f
        var axisY = 0f
        for (vertex in mArrayOfVertices) {
            axisX += vertex.mCurrPoint.x
            axisY += vertex.mCurrPoint.y
        }
        // The sum covers every vertex but is divided by 4. With the initGraph layout, the offsets
        // (50,100), (50,0), (230,0) and (270,100) from the visible centre average to centre plus
        // (150,50).
        return SCPointWF(axisX / 4, axisY / 4)
    }

    /*** 重写：调整指定顶点 */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 4) {
            return
        }
        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }
        // Vertex 0 is the right-angle corner and never moves; it is also the reference for
        // vertices 1 and 3.
        if (mIndexOfFocusedVertex == 0) {
            // 第一个点不能动
            return
        }
        val vertex = mArrayOfVertices[mIndexOfFocusedVertex]
        // 参考点
        val refPoint =
                if (mIndexOfFocusedVertex == 1) {
                    // 如果是第二个点的话，参考点为第一个点
                    mArrayOfVertices[0]
                }
                else if (mIndexOfFocusedVertex == 2) {
            // 如果是第三个点的话，参考点为第二个点
            mArrayOfVertices[1]
                }
                else {
            // 如果是第四个点的话，参考点为第一个点
            mArrayOfVertices[0]
                }
        // 点对应的新的点
        val newPoint = SCPointWF(vertex.mOriginalPoint.x + xOffset, vertex.mOriginalPoint.y + yOffset)
        // The offsets are applied to mOriginalPoint, so they are totals from that stored point. A
        // candidate more than SHAPE_MAX_ONE_MOVE_DIST from the current position is dropped.
        if (SCDrawingDefines.distanceBetween(newPoint, vertex.mCurrPoint) > SHAPE_MAX_ONE_MOVE_DIST) {
            // 调整的位移过大，直接忽略本次调整
            return
        }
        // 新点到参考点的距离
        val perpendicularDistance = SCDrawingDefines.distanceBetween(refPoint.mCurrPoint, newPoint)
        // 对点到参考点的距离
        val horizontalDistance = SCDrawingDefines.distanceBetween(refPoint.mCurrPoint, vertex.mCurrPoint)
        // 比例不能太小
        if (perpendicularDistance < 0.5
                || horizontalDistance < 0.5) {
            // Below 0.5, either length would make the ratio near zero or divide by almost nothing.
            return
        }
        // 计算比例之后的点坐标
        val newRefPoint = SCPointWF(
                refPoint.mCurrPoint.x + (vertex.mCurrPoint.x - refPoint.mCurrPoint.x) * perpendicularDistance / horizontalDistance,
                refPoint.mCurrPoint.y + (vertex.mCurrPoint.y - refPoint.mCurrPoint.y) * perpendicularDistance / horizontalDistance)
        // The vertex does not go to the candidate. It stays on the ray from the reference through
        // its current position and only takes the candidate's distance: reference (0,0), current
        // (100,0) and candidate (120,5) give about (120.1,0). So vertex 1 slides along the leg,
        // vertex 2 along the top base and vertex 3 along the bottom base.
        vertex.mCurrPoint.x = newRefPoint.x
        vertex.mCurrPoint.y = newRefPoint.y
        if (mIndexOfFocusedVertex == 1) {
            // 移动到第二个点，那么第三个点也得跟着变
            val thirdVertex = mArrayOfVertices[2]
            // Vertex 2 is shifted by vertex 1's displacement from its original point, so the top
            // base moves with the leg and keeps its original direction.
            thirdVertex.mCurrPoint.x = thirdVertex.mOriginalPoint.x + newRefPoint.x - vertex.mOriginalPoint.x
            thirdVertex.mCurrPoint.y = thirdVertex.mOriginalPoint.y + newRefPoint.y - vertex.mOriginalPoint.y
        }
        recalculatePositionalVariables()
    }

    /*** 重写：画基本图形 */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // 标准的直角梯形
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width / 2 + 50, drawManager.mVisibleSize.height / 2 + 100), false))
        // Vertex 1 sits 100 above vertex 0 and forms the vertical leg. Vertex 2 ends a 180-long
        // top base and vertex 3 a 220-long bottom base. Only vertex 0 is created with false.
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width / 2 + 50, drawManager.mVisibleSize.height / 2), true))
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width / 2 + 230, drawManager.mVisibleSize.height / 2), true))
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width / 2 + 270, drawManager.mVisibleSize.height / 2 + 100), true))

        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    /*** 重写：重画本图 */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 4) {
            return
        }
        val pointListW = mutableListOf<SCPointW>()
        // 显式调整为屏幕点
        val refPoint = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        // All three points use newPointOffsetBy with mZoomedOffsetX, no vertical offset and
        // 1/mZoomScale, so the 24 threshold and the 16-unit mark are measured in converted
        // coordinates.
        val firstPoint = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        val fourthPoint = mArrayOfVertices[3].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        val firstDistance = SCDrawingDefines.distanceBetween(firstPoint, refPoint)
        val fourthDistance = SCDrawingDefines.distanceBetween(refPoint, fourthPoint)
        // The 16-unit right-angle mark is drawn only when vertex 0 is more than 24 from vertex 1
        // and from vertex 3.
        if (firstDistance > 24 && fourthDistance > 24) {
            // 画直角符号
            val rightAnglePoint1 = SCPointWF((refPoint.x + (firstPoint.x - refPoint.x) * 16.0 / firstDistance).toFloat(), (refPoint.y + (firstPoint.y - refPoint.y) * 16.0 / firstDistance).toFloat())
            // rightAnglePoint1 lies 16 from vertex 0 toward vertex 1. The eighth-turn rotation
            // scaled by 1.414 gives the far corner of a 16-by-16 square, about 22.6 along the
            // bisector, and the quarter turn gives the third corner.
            val rightAnglePoint2 = newPointAfterRotation(rightAnglePoint1, refPoint, 0.7853982f)
            val primaryAxisRefPoint = SCPointWF((refPoint.x + (rightAnglePoint2.x - refPoint.x) * 1.414).toFloat(), (refPoint.y + (rightAnglePoint2.y - refPoint.y) * 1.414).toFloat())
            val rightAnglePoint3 = newPointAfterRotation(rightAnglePoint1, refPoint, 1.5707964f)

            pointListW.add(SCDrawingDefines.copySCPointWFToSCPointW(rightAnglePoint1))
            pointListW.add(SCDrawingDefines.copySCPointWFToSCPointW(primaryAxisRefPoint))
            pointListW.add(SCDrawingDefines.copySCPointWFToSCPointW(rightAnglePoint3))
            // The mark is queued as its own open polyline with a fresh entity ID and no fill
            // argument; the list is then cleared for the outline.
            drawManager.queueDrawLine(pointListW, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
                    drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
                    drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong())
            pointListW.clear()
        }

        // The range 0..4 gives five points, and index 4 wraps to vertex 0 to close the outline.
        for (i in 0..4) {
            val vertex = mArrayOfVertices[i % 4]
            // 显式调整为屏幕点
            pointListW.add(SCDrawingDefines.copySCPointWFToSCPointW(vertex.mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
        }
        drawManager.queueDrawLine(pointListW, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
                drawManager.mPageNum, mShapeOption, true, sendData,
                SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(), mIsFill.toInt())
    }
}
