/*
 * Builds an equilateral triangle whose third vertex can be dragged while the second is derived
 * from it, and queues the closed outline for drawing. Vertex 0 is the pivot: axisPoint returns it,
 * and adjustVertex rotates vertex 2 about it to place vertex 1. After moving vertices,
 * adjustVertex calls recalculatePositionalVariables, and drawGraph draws from the current points.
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
 * 等边三角形。
 */
class SCShapeTriangleEqualLateral : SCShapeGeneric(SCShapeAbstract.kShapeTriangleEqualLateral) {

    /*** 重写：图形的重心 */
    override fun axisPoint(): SCPointWF {
        // The result is the stored point object of vertex 0, not a copy, so a caller that changes
        // it moves that vertex.
        if (mArrayOfVertices.size < 3) {
            return SCPointWF(0f, 0f)
        }
        // 等边三角形按第1个点做重心
        return mArrayOfVertices[0].mCurrPoint
    }

    /*** 重写：调整指定顶点 */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 3) {
            return
        }
        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }
        // Only vertex 2 responds; any other focused index leaves the triangle unchanged. No
        // distance limit is applied to this move.
        if (mIndexOfFocusedVertex == 2) {
            // 如果是第三个点，改变另一个点
            val vertex = mArrayOfVertices[2]
            vertex.mCurrPoint.x = vertex.mOriginalPoint.x + xOffset
            vertex.mCurrPoint.y = vertex.mOriginalPoint.y + yOffset
            // Vertex 1 becomes vertex 2 rotated by 60 degrees about vertex 0. Both then lie the
            // same distance from vertex 0 at a 60-degree angle, which makes the triangle
            // equilateral.
            val newSecondVertex = newPointAfterRotation(vertex.mCurrPoint, axisPoint(), (Math.PI / 3).toFloat())
            val secondVertex = mArrayOfVertices[1]
            secondVertex.mCurrPoint.x = newSecondVertex.x
            secondVertex.mCurrPoint.y = newSecondVertex.y
            recalculatePositionalVariables()
        }
    }

    /*** 重写：画基本图形 */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // Vertex 0 sits 173 above the other two, which are 200 apart. Since 173 is close to
        // 100·√3, the sides from vertex 0 measure about 199.8, so the starting shape is nearly
        // equilateral until the first adjustment.
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width * 2 / 3,// 第1个点
                drawManager.mVisibleSize.height / 2 - 73), false))
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width * 2 / 3 - 100,// 第2个点
                drawManager.mVisibleSize.height / 2 + 100), false))
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width * 2 / 3 + 100,// 第3个点可调整
                drawManager.mVisibleSize.height / 2 + 100), true))
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    /*** 重写：重画本图 */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 3) {
            return
        }
        val pointListW = mutableListOf<SCPointW>()
        // Four points are produced, and index 3 wraps to vertex 0 to close the outline.
        for (i in 0..3) {
            val vertex = mArrayOfVertices[i % 3]
            // 显式调整为屏幕点
            pointListW.add(SCDrawingDefines.copySCPointWFToSCPointW(vertex.mCurrPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX, 0f, (1 / drawManager.mZoomScale).toFloat())))
        }
        drawManager.queueDrawLine(pointListW, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
                drawManager.mPageNum, mShapeOption, true, sendData,
                SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(), mIsFill.toInt())
    }
}
