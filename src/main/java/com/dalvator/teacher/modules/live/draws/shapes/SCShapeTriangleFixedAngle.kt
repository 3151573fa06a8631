/*
 * Draws a triangle whose angles at its first two vertices are fixed by mShapeDescription.mAngleOne
 * and mAngleTwo. Only those two vertices are stored, and calculateThirdPoint rebuilds the third
 * from them whenever it is needed. initGraph adds both vertices before
 * recalculatePositionalVariables and drawGraph run. calculateBoundingBox and drawGraph each return
 * early while fewer than two vertices exist.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.PI
import kotlin.math.sin

class SCShapeTriangleFixedAngle : SCShapeGeneric(SCShapeAbstract.kShapeTriangleFixedAngle) {

    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        return mArrayOfVertices[0].mCurrPoint
    }

    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 2) {
            // Without two vertices there is no third point to derive, so the box is empty.
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }

        val ptOne = mArrayOfVertices[0].mCurrPoint
        val ptTwo = mArrayOfVertices[1].mCurrPoint
        val ptThree = calculateThirdPoint()

        val pts = mutableListOf<SCPointWF>()
        pts.add(ptOne)
        pts.add(ptTwo)
        pts.add(ptThree)

        mBoundingBox = boundingRecForPoints(pts)
    }

    /**
     * public functions
     */

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        val horzShift = 50
        // Vertex one sits 50 units right of and below the visible centre, so a 1000×600 view gives
        // (550, 350).
        val initX = (drawManager.mVisibleSize.width) / 2f + horzShift.toFloat()
        val initY = (drawManager.mVisibleSize.height) / 2f + horzShift.toFloat()
        val vertexOne = SCVertex(SCPointWF(initX, initY), false)
        mArrayOfVertices.add(vertexOne)

        // 任一固定角小于 10 度时使用较短的底边
        val degreeInRadian = PI / 180
        val isFixDegree = mShapeDescription.mAngleOne < degreeInRadian * 10 || mShapeDescription.mAngleTwo < degreeInRadian * 10
        // In that example vertex two lands at (650, 350) when either angle is under 10° and at
        // (700, 350) otherwise.
        val horizontalLength = if (isFixDegree) {
            100
        } else {
            150
        }
        val vertexTwo = SCVertex(SCPointWF(initX + horizontalLength, initY), true)
        mArrayOfVertices.add(vertexTwo)


        recalculatePositionalVariables()

        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        if (mArrayOfVertices.size < 2) {
            return
        }

        val pts = mutableListOf<SCPointW>()

        val ptOne = mArrayOfVertices[0].mCurrPoint
        val ptTwo = mArrayOfVertices[1].mCurrPoint
        val ptThree = calculateThirdPoint()

        pts.add(SCDrawingDefines.copySCPointWFToSCPointW(ptOne.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale)))
        pts.add(SCDrawingDefines.copySCPointWFToSCPointW(ptTwo.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale)))
        pts.add(SCDrawingDefines.copySCPointWFToSCPointW(ptThree.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale)))
        // Repeating ptOne closes the polyline back to the first vertex.
        pts.add(SCDrawingDefines.copySCPointWFToSCPointW(ptOne.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale)))


        drawManager.queueDrawLine(pts, 4 * drawManager.mVisibleSize.width, 4 * drawManager.mVisibleSize.height,
                4 * drawManager.mTopOffset, 4 * drawManager.mTopOffset,
                drawManager.mMaterialID, drawManager.mPageNum,
                mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true),
                LoginManager.userId.toLong(), mIsFill.toInt())
    }

    /**
     * private functions
     */

    private fun calculateThirdPoint(): SCPointWF {
        val ptOne = mArrayOfVertices[0].mCurrPoint
        val ptTwo = mArrayOfVertices[1].mCurrPoint
        // Callers check that two vertices exist. The first two vertices must also differ and the
        // two angles must sum to less than π, because distance and the third angle's sine are both
        // divisors.
        val distance = SCDrawingDefines.distanceBetween(ptOne, ptTwo)
        // 正弦定理求第一个顶点到第三个顶点的边长
        val distanceOfSecond = sin(mShapeDescription.mAngleTwo) * (distance.toDouble() / sin(PI - mShapeDescription.mAngleOne - mShapeDescription.mAngleTwo))
        // Rotating vertex two about vertex one by −mAngleOne gives a point at the fixed angle but
        // still at base length. The return scales that offset by distanceOfSecond / distance to
        // reach the third vertex.
        val newPoint = newPointAfterRotation(ptTwo, ptOne, -1 * mShapeDescription.mAngleOne)
        return SCPointWF((ptOne.x + ((newPoint.x - ptOne.x) * distanceOfSecond / distance)).toFloat(),
                (ptOne.y + ((newPoint.y - ptOne.y) * distanceOfSecond / distance)).toFloat())
    }
}
