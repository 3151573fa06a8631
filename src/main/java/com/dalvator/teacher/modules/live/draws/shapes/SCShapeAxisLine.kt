/*
 * Draws a horizontal number line between two vertices that can only be dragged sideways, and adds
 * stepped ticks for shape type 2001. initGraph places both vertices, refreshes derived state and
 * draws. drawGraph turns the vertices into integer points scaled by 4 and queues, in order, the
 * axis line, a right-hand arrowhead, a centre circle and the ticks, each with a fresh entity ID.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.max
import kotlin.math.min

/**
 * 数轴、数组
 */
class SCShapeAxisLine : SCShapeGeneric(SCShapeAbstract.kShapeAxisLine, false) {

    override fun dataSendingInterval(): Int = if (mShapeType == 2001) 500 else 300
    /**
     * Midpoint of the first two vertices, or (0, 0) with fewer than two; vertices at x 250 and 750
     * on one y give x 500.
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

        // The vertices start at a quarter and three quarters of the visible width, both at half
        // height; a 1000-wide view puts them at x 250 and 750.
        var thisPoint = SCPointWF(drawManager.mVisibleSize.width / 4f, drawManager.mVisibleSize.height / 2f)
        var thisVertex = SCVertex(thisPoint)
        mArrayOfVertices.add(thisVertex)

        thisPoint = SCPointWF(drawManager.mVisibleSize.width * 3 / 4f, drawManager.mVisibleSize.height / 2f)
        thisVertex = SCVertex(thisPoint)
        mArrayOfVertices.add(thisVertex)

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
        // x is set from mOriginalPoint, so xOffset is the total drag rather than a step; yOffset
        // is not used, so the line keeps its height.
        if (mIndexOfFocusedVertex < 0 || mIndexOfFocusedVertex >= mArrayOfVertices.size) return

        mArrayOfVertices[mIndexOfFocusedVertex].mCurrPoint.x = mArrayOfVertices[mIndexOfFocusedVertex].mOriginalPoint.x + xOffset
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

        var linePoints: MutableList<SCPointW> = mutableListOf()

        // draw number-line data
        val point1 = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        val point2 = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        // min and max order the ends by x, so the arrow stays on the right end even after the
        // vertices cross. Both ends take y from vertex 0.
        val startPoint = SCPointW((min(point1.x, point2.x) * 4).toInt(), (mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale).y * 4).toInt())
        val endPoint = SCPointW((max(point1.x, point2.x) * 4).toInt(), (mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale).y * 4).toInt())
        linePoints.add(startPoint)
        linePoints.add(endPoint)
        drawManager.queueDrawLine(
            linePoints, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong()
        )
        // The list is reused for every stroke, so it is emptied before the next stroke is built.
        linePoints.clear()

        // draw arrow
        linePoints.add(SCPointW(endPoint.x - 80, endPoint.y - 40))
        // The arrowhead is a three-point polyline through endPoint with wings 80 units back and 40
        // above and below, so it always points toward +x.
        linePoints.add(endPoint)
        linePoints.add(SCPointW(endPoint.x - 80, endPoint.y + 40))
        drawManager.queueDrawLine(
            linePoints, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong()
        )
        linePoints.clear()

        // draw point
        val originPoint = SCPointW((startPoint.x + endPoint.x) / 2, startPoint.y)
        drawManager.queueDrawCircle(
            originPoint, 20, true, 0, 62831, drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4, mShapeOption, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong()
        )

        // draw ticks
        if (mShapeType == 2001) {
            // Example: scaled width 4000 gives dis 200; totalWidth 1000 divides by 1000 / 200 = 5,
            // so num = 800 / 5 = 160; totalWidth 300 divides by 3, so num = 33.
            val dis = drawManager.mVisibleSize.width * 4 / 20 // 标尺间距
            val totalWidth = endPoint.x - startPoint.x
            var num = (totalWidth - dis) / (if (totalWidth < dis * 2) 3 else totalWidth / dis) // 标尺步长
            // A line shorter than dis gives num at or below zero, e.g. totalWidth 100 gives -100 /
            // 3 = -33.
            if (num <= 1) num = 1 // 步长至少为1，避免死循环

            // 标尺
            var startX = startPoint.x + dis / 2
            // Ticks start half a spacing in and step by num; with totalWidth 1000 and num 160 they
            // fall 100, 260, 420, 580, 740 and 900 units in, six ticks, each rising 40 units from
            // the axis.
            while (startX < endPoint.x) {
                linePoints.add(SCPointW(startX, endPoint.y - 40))
                linePoints.add(SCPointW(startX, endPoint.y))
                drawManager.queueDrawLine(
                    linePoints, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption,
                    true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong()
                )
                linePoints.clear()
                startX += num
            }
        }
    }
}
