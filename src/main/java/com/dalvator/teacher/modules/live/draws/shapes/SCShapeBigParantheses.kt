/*
 * Draws a curly brace between two vertices that can only be dragged vertically. initGraph stacks
 * the vertices 100 units apart at the horizontal centre, in reverse order for shape type 1006,
 * then recalculates derived state and draws. drawGraph builds a chain of construction points from
 * the two vertices using midPointFun and quarter or half turns from newPointAfterRotation. It
 * queues them as one integer polyline.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin

/**
 * 大括号
 */
class SCShapeBigParantheses(shapeType: Int) : SCShapeGeneric(shapeType) {
    /**
     * Midpoint of the two vertices, or (0, 0) with fewer than two; for the initial vertices it
     * lies 50 units from each.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) return SCPointWF(0f, 0f)
        return SCPointWF(
            (mArrayOfVertices[0].mCurrPoint.x + mArrayOfVertices[1].mCurrPoint.x) / 2f,
            (mArrayOfVertices[0].mCurrPoint.y + mArrayOfVertices[1].mCurrPoint.y) / 2f
        )
    }

    /**
     * 初始化顶点并绘制图形
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        // Vertex 0 starts a third of the way down at the horizontal centre and vertex 1 100 units
        // lower, so the first brace is vertical and 100 long.
        var thisPoint = SCPointWF(drawManager.mVisibleSize.width / 2f, drawManager.mVisibleSize.height / 3f)
        var thisVertex = SCVertex(thisPoint)
        mArrayOfVertices.add(thisVertex)

        thisPoint = SCPointWF(drawManager.mVisibleSize.width / 2f, drawManager.mVisibleSize.height / 3 + 100f)
        thisVertex = SCVertex(thisPoint)
        mArrayOfVertices.add(thisVertex)

        // For type 1006 the list becomes the lower vertex followed by a new upper one, so
        // drawGraph gets the same two positions in reverse order.
        if (mShapeType == 1006) {
            mArrayOfVertices.clear()
            mArrayOfVertices.add(thisVertex)

            thisPoint = SCPointWF(drawManager.mVisibleSize.width / 2f, drawManager.mVisibleSize.height / 3f)
            thisVertex = SCVertex(thisPoint)
            mArrayOfVertices.add(thisVertex)
        }

        // 重新计算所有顶点以外的参考变量
        recalculatePositionalVariables()

        // 重新绘制图形
        drawGraph(drawManager, true, false)
    }

    /**
     * 调整顶点
     * @param xOffset 顶点的水平偏移
     * @param yOffset 顶点的垂直偏移
     */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        // Only y changes, set from mOriginalPoint plus yOffset, so the offset is the total drag
        // and xOffset is not used; both vertices keep their starting x.
        if (mIndexOfFocusedVertex < 0 || mIndexOfFocusedVertex >= mArrayOfVertices.size) return
        mArrayOfVertices[mIndexOfFocusedVertex].mCurrPoint.y =
            mArrayOfVertices[mIndexOfFocusedVertex].mOriginalPoint.y + yOffset

        // 重新计算所有顶点以外的参考变量
        recalculatePositionalVariables()
    }

    /**
     * 绘制图形
     * @param drawManager    SCDrawManager句柄
     * @param sendData        是否需要给服务端发送数据
     * @param removeSupplementViews    是否移除辅助视图
     */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 2) return

        val startPoint = mArrayOfVertices[0].mCurrPoint
        val midPoint = mArrayOfVertices[1].mCurrPoint

        // len is 2 when the vertices are under 50 apart and 6 otherwise; the initial 100-unit
        // spacing gives 6.
        var len: Int
        if (SCDrawingDefines.distanceBetween(startPoint, midPoint) < 50) {
            len = 2
        } else {
            len = 6
        }
        // atan returns an angle between -π/2 and π/2 and loses which way the pair points, so
        // bodyPoint, len along that angle from midPoint, may face toward or away from startPoint.
        // For the initial vertical pair dx is 0 and dy is 100, so the slope is +infinity, the
        // angle is π/2 and bodyPoint sits 6 units past midPoint in +y.
        val angle = atan((midPoint.y - startPoint.y) / (midPoint.x - startPoint.x))
        val bodyPoint = SCPointWF(midPoint.x + cos(angle) * len, midPoint.y + len * sin(angle))
        // bodyPoint is kept only when it is no farther from startPoint than midPoint; otherwise
        // the half-turn result is used. With the initial vertices bodyPoint is 106 from startPoint
        // against 100, so the rotated point is taken.
        val directionPoint = if (SCDrawingDefines.distanceBetween(startPoint, bodyPoint) > SCDrawingDefines.distanceBetween(
                startPoint, midPoint
            )
        ) SCShapeGeneric.newPointAfterRotation(bodyPoint, midPoint, Math.PI.toFloat())
        else bodyPoint

        // Every later point comes only from midpoints and quarter or half turns of earlier points,
        // so the outline moves, turns and scales with the two vertices, with len as the only fixed
        // length.
        val lineEdgePoint1 = SCShapeGeneric.newPointAfterRotation(midPoint, directionPoint, Math.PI.toFloat())
        val lineEdgePoint2 = SCShapeGeneric.newPointAfterRotation(lineEdgePoint1, midPointFun(startPoint, midPoint), Math.PI.toFloat())
        val lineCornerPoint1 = SCShapeGeneric.newPointAfterRotation(midPointFun(startPoint, lineEdgePoint2), lineEdgePoint2, -Math.PI.toFloat() * 0.5f)
        val lineCornerPoint2 = SCShapeGeneric.newPointAfterRotation(midPointFun(startPoint, lineEdgePoint2), lineEdgePoint2, Math.PI.toFloat() * 0.5f)
        val lineCornerPoint3 = midPointFun(lineCornerPoint1, lineCornerPoint2)
        val lineCornerPoint4 = SCShapeGeneric.newPointAfterRotation(lineCornerPoint2, lineCornerPoint3, Math.PI.toFloat() * 0.5f)
        val lineCornerPoint5 = SCShapeGeneric.newPointAfterRotation(midPointFun(midPoint, lineEdgePoint1), lineEdgePoint1, Math.PI.toFloat() * 0.5f)
        val lineCornerPoint6 = SCShapeGeneric.newPointAfterRotation(midPointFun(midPoint, lineEdgePoint1), lineEdgePoint1, -Math.PI.toFloat() * 0.5f)
        val lineCornerPoint7 = midPointFun(lineCornerPoint5, lineCornerPoint6)
        val lineCornerPoint8 = SCShapeGeneric.newPointAfterRotation(lineCornerPoint6, lineCornerPoint7, -Math.PI.toFloat() * 0.5f)
        val lineCornerPoint9 = midPointFun(lineCornerPoint3, lineCornerPoint7)
        val lineCornerPoint10 = midPointFun(lineCornerPoint1, lineCornerPoint5)
        val lineCornerPoint11 = SCShapeGeneric.newPointAfterRotation(lineCornerPoint10, lineCornerPoint9, Math.PI.toFloat() * 0.5f)
        // Points 12 and 14 take x halfway between points 9 and 10, and y as three quarters of
        // point 10 plus a quarter of point 11 or 13; y values 100 and 140 give 110.
        val lineCornerPoint12 = SCPointWF((lineCornerPoint9.x + lineCornerPoint10.x) / 2f, (lineCornerPoint10.y * 0.75 + lineCornerPoint11.y * 0.25).toFloat())
        val lineCornerPoint13 = SCShapeGeneric.newPointAfterRotation(lineCornerPoint10, lineCornerPoint9, -Math.PI.toFloat() * 0.5f)
        val lineCornerPoint14 = SCPointWF((lineCornerPoint9.x + lineCornerPoint10.x) / 2f, (lineCornerPoint10.y * 0.75 + lineCornerPoint13.y * 0.25).toFloat())

        // The points go into the list in the order 2, 3, 4, 11, 12, 10, 14, 13, 8, 7, 6, 6. Each
        // one is converted with copySCPointWFToSCPointW, and the list is queued as a single
        // polyline.
        val vertexPoints = mutableListOf<SCPointW>()
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint2))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint3))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint4))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint11))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint12))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint10))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint14))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint13))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint8))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint7))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint6))
        vertexPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(lineCornerPoint6))

        drawManager.queueDrawLine(
            vertexPoints, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption,
            false, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong()
        )

        vertexPoints.clear()
    }

    /**
     * Averages two points one coordinate at a time and supplies each midPointFun midpoint in
     * drawGraph; (0, 0) and (10, 20) give (5, 10).
     */
    private fun midPointFun(pointOne: SCPointWF, pointTwo: SCPointWF): SCPointWF = SCPointWF(
        (pointOne.x + pointTwo.x) / 2f,
        (pointOne.y + pointTwo.y) / 2f
    )
}
