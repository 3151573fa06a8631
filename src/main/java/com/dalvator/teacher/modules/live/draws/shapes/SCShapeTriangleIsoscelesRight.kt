/*
 * Draws an isosceles right triangle with the right angle at vertex 1, which is also the axis. Only
 * vertex 2 is dragged directly; adjustVertex then places vertex 0 by turning vertex 2 a quarter
 * turn about vertex 1. When the leg is long enough, drawGraph queues a small right-angle marker
 * ahead of the outline.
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
 * 等腰直角三角形，直角顶点为第二个顶点
 */
class SCShapeTriangleIsoscelesRight : SCShapeGeneric(SCShapeAbstract.kShapeTriangleIsoscelesRight) {
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 3) {
            return SCPointWF(0f, 0f)
        }
        return mArrayOfVertices[1].mCurrPoint
    }

    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 3) {
            return
        }

        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Only vertex 2, the one created with true in initGraph, is handled; other indices change
        // nothing.
        if (mIndexOfFocusedVertex != 2) {
            return
        } else {
            val vertex = mArrayOfVertices[2]
            vertex.mCurrPoint.x = vertex.mOriginalPoint.x + xOffset
            vertex.mCurrPoint.y = vertex.mOriginalPoint.y + yOffset

            // 绕直角顶点旋转 -90 度得到第一个顶点
            val rotatedSC = newPointAfterRotation(vertex.mCurrPoint, axisPoint(), (-Math.PI / 2).toFloat())
            val vertexOne = mArrayOfVertices[0]

            vertexOne.mCurrPoint.x = rotatedSC.x
            vertexOne.mCurrPoint.y = rotatedSC.y
            recalculatePositionalVariables()
        }
    }

    /**
     * public functions
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        val horizontalShift = 50
        val verticalShift = 150
        // Vertex 1 starts at (width/2 + 50, height/2 + 50), with vertex 0 200 units above it and
        // vertex 2 200 units to its right, so both legs start at 200. A 1000×600 view gives (550,
        // 150), (550, 350) and (750, 350).
        val ptOneY = drawManager.mVisibleSize.width / 2f + horizontalShift
        val ptOneX = drawManager.mVisibleSize.height / 2f - verticalShift
        val vertexOne = SCVertex(SCPointWF(ptOneY, ptOneX), false)
        mArrayOfVertices.add(vertexOne)

        val ptTwoY = drawManager.mVisibleSize.width / 2f + horizontalShift
        val ptTwoX = drawManager.mVisibleSize.height / 2f + horizontalShift
        val vertexTwo = SCVertex(SCPointWF(ptTwoY, ptTwoX), false)
        mArrayOfVertices.add(vertexTwo)

        val ptThreeY = drawManager.mVisibleSize.width / 2f + horizontalShift * 5
        val ptThreeX = drawManager.mVisibleSize.height / 2f + horizontalShift
        val vertexThree = SCVertex(SCPointWF(ptThreeY, ptThreeX), true)
        mArrayOfVertices.add(vertexThree)

        recalculatePositionalVariables()

        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 3) {
            return
        }

        val pts = mutableListOf<SCPointW>()

        // The marker is built from these already converted points, so padding is measured in the
        // converted coordinates and the marker points are not converted again.
        val ptOne = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        val ptTwo = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        val distance = SCDrawingDefines.distanceBetween(ptOne, ptTwo)
        val padding = 16

        // The marker is drawn only when the leg exceeds 24 (1.5 × padding). ptRight lies padding
        // units from vertex 1 along the leg toward vertex 0.
        if (distance > padding * 1.5f) {
            // 在直角顶点处画直角标记
            val ptRight = SCPointWF((ptTwo.x + ((ptOne.x - ptTwo.x) * padding / distance)).toFloat(),
                    (ptTwo.y + ((ptOne.y - ptTwo.y) * padding / distance)).toFloat())

            val rotationAngle = (Math.PI / 4).toFloat()
            val rotatedSC = newPointAfterRotation(ptRight, ptTwo, rotationAngle)
            // Turning ptRight by 45° and stretching it by about √2 gives the diagonal corner of a
            // padding-sized square at the right angle, 16 × 1.414 ≈ 22.6 units from vertex 1.
            val scaleFactor = 1.414
            val mirroredSCTop = SCPointWF((ptTwo.x + (rotatedSC.x - ptTwo.x) * scaleFactor).toFloat(),
                    (ptTwo.y + (rotatedSC.y - ptTwo.y) * scaleFactor).toFloat())

            val fixDegree = (Math.PI / 2).toFloat()
            // A quarter turn of ptRight gives the square's third corner on the other leg, in line
            // with adjustVertex, which derives vertex 0 by turning vertex 2 by −90°.
            val rotatedRightSC = newPointAfterRotation(ptRight, ptTwo, fixDegree)

            pts.add(SCDrawingDefines.copySCPointWFToSCPointW(ptRight))
            pts.add(SCDrawingDefines.copySCPointWFToSCPointW(mirroredSCTop))
            pts.add(SCDrawingDefines.copySCPointWFToSCPointW(rotatedRightSC))

            drawManager.queueDrawLine(pts, 4 * drawManager.mVisibleSize.width, 4 * drawManager.mVisibleSize.height,
                    4 * drawManager.mTopOffset, 4 * drawManager.mTopOffset,
                    drawManager.mMaterialID, drawManager.mPageNum,
                    mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true),
                    LoginManager.userId.toLong())
            // The same list is reused for the outline, so it is emptied here; otherwise the
            // marker's three points would be joined into the triangle's polyline.
            pts.clear()
        }
        // Indices 0, 1, 2, 0 close the outline back to the first vertex.
        for (i in 0..3) {
            val vertex = mArrayOfVertices[i % 3]
            pts.add(SCDrawingDefines.copySCPointWFToSCPointW(vertex.mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
        }

        drawManager.queueDrawLine(pts, 4 * drawManager.mVisibleSize.width, 4 * drawManager.mVisibleSize.height,
                4 * drawManager.mTopOffset, 4 * drawManager.mTopOffset,
                drawManager.mMaterialID, drawManager.mPageNum,
                mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true),
                LoginManager.userId.toLong(), mIsFill.toInt())
    }

}
