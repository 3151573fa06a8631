/*
 * Draws an isosceles triangle whose apex is vertex 0, which is also the axis, and keeps base
 * vertices 1 and 2 as mirror images across the apex's axis. Dragging is handled only for vertex 2:
 * adjustVertex moves it and recomputes vertex 1 from it before calling
 * recalculatePositionalVariables. drawGraph outlines the three stored vertices once all three
 * exist.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeTriangleIsosceles : SCShapeGeneric(SCShapeAbstract.kShapeTriangleIsosceles) {

    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 3) {
            return SCPointWF(0f, 0f)
        }
        return mArrayOfVertices[0].mCurrPoint
    }

    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 3) {
            return
        }

        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Only vertex 2, the one created with true in initGraph, responds here; other indices
        // leave the shape unchanged.
        if (mIndexOfFocusedVertex != 2) {
            return
        } else {
            val vertex = mArrayOfVertices[2]
            // The offset is added to mOriginalPoint rather than to mCurrPoint, so each call
            // replaces the previous position instead of adding to it.
            vertex.mCurrPoint.x = vertex.mOriginalPoint.x + xOffset
            vertex.mCurrPoint.y = vertex.mOriginalPoint.y + yOffset

            // 以顶点为轴镜像得到另一个底角顶点
            val rotatedSC = newPointAfterRotation(vertex.mCurrPoint, axisPoint(), -1 * mRotationAngle)
            // Undoing mRotationAngle first makes the axis vertical through the apex, so mirroring
            // reduces to x → 2·apex.x − x. For example, apex (500, 300), no rotation and vertex 2
            // at (600, 400) put vertex 1 at (400, 400).
            val rotatedSCMirrored = SCPointWF(rotatedSC.x - 2 * (rotatedSC.x - axisPoint().x), rotatedSC.y)
            val finalPoint = newPointAfterRotation(rotatedSCMirrored, axisPoint(), mRotationAngle)

            val vertexOne = mArrayOfVertices[1]

            vertexOne.mCurrPoint.x = finalPoint.x
            vertexOne.mCurrPoint.y = finalPoint.y
            recalculatePositionalVariables()
        }

    }

    /**
     * public functions
     */

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        val horizontalShift = 150
        // The apex starts at two thirds of the width and 150 above mid-height, with base vertices
        // 100 to either side and 100 below mid-height. A 900×600 view gives (600, 150), (500, 400)
        // and (700, 400).
        val ptOneY = drawManager.mVisibleSize.width * 2f / 3f
        val ptOneX = drawManager.mVisibleSize.height.toFloat() / 2f - horizontalShift
        val vertexOne = SCVertex(SCPointWF(ptOneY, ptOneX), false)
        mArrayOfVertices.add(vertexOne)
        val ptTwoY = drawManager.mVisibleSize.width * 2f / 3f - 100
        val ptTwoX = drawManager.mVisibleSize.height.toFloat() / 2f + 100
        val vertexTwo = SCVertex(SCPointWF(ptTwoY, ptTwoX), false)
        mArrayOfVertices.add(vertexTwo)
        val ptThreeY = drawManager.mVisibleSize.width * 2f / 3f + 100
        val ptThreeX = drawManager.mVisibleSize.height.toFloat() / 2f + 100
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

        // Indices 0, 1, 2, 0 close the outline back to the apex.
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
