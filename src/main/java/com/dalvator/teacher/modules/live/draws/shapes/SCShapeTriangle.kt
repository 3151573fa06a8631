/*
 * Builds an ordinary triangle from three vertices placed at fractions of the visible size and
 * queues its closed outline through the draw manager. initGraph adds the vertices, calls
 * recalculatePositionalVariables and then drawGraph; adjustVertex is not overridden here.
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
 * 普通三角形。
 */
class SCShapeTriangle : SCShapeGeneric(SCShapeAbstract.kShapeTriangle) {

    /*** 重写：图形的重心 */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 3) {
            return SCPointWF(0f, 0f)
        }
        var axisX = 0f
        var axisY = 0f
        for (vertex in mArrayOfVertices) {
            axisX += vertex.mCurrPoint.x
            axisY += vertex.mCurrPoint.y
        }
        // The centroid divides the sum over every vertex by 3; with fewer than three vertices the
        // result is the origin.
        return SCPointWF(axisX / 3, axisY / 3)
    }

    /*** 重写：画基本图形 */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // For a 900 by 600 area the vertices are (450,200), (300,300) and (600,400), and their
        // centroid is (450,300).
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width / 2,
                drawManager.mVisibleSize.height / 3)))
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width / 3, drawManager.mVisibleSize.height / 2)))
        mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width * 2 / 3, drawManager.mVisibleSize.height * 2 / 3)))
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
        // Four points are produced, and index 3 wraps to vertex 0 to close the outline. Each point
        // is converted with mZoomedOffsetX, no vertical offset and 1/mZoomScale.
        for (i in 0..3) {
            val vertex = mArrayOfVertices[i % 3]
            // 显式调整为屏幕点
            pointListW.add(SCDrawingDefines.copySCPointWFToSCPointW(vertex.mCurrPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX, 0f, (1 / drawManager.mZoomScale).toFloat())))
        }
        // The fill state is passed as mIsFill.toInt(), and each call takes a new entity ID.
        drawManager.queueDrawLine(pointListW, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
                drawManager.mPageNum, mShapeOption, true, sendData,
                SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(), mIsFill.toInt())
    }
}
