/*
 * Draws a cone from two vertices: the first is the apex and the rotation axis, and the second is
 * one end of the base. The other base end is found by mirroring across the apex in the unrotated
 * frame. Because of this, calculateTopLeftAndRight must run before any base point is read, and
 * both calculateBoundingBox and drawGraph call it first. drawGraph queues three strokes, each with
 * its own entity ID: the two sides as one polyline, then the base ellipse as a dashed half and a
 * solid half.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeCone : SCShapeGeneric(2402) {

    /**
     * Apex and base ends after rotation, in the positions that are drawn.
     */
    lateinit var mPointTop: SCPointWF
    lateinit var mPointLeft: SCPointWF
    lateinit var mPointRight: SCPointWF

    /**
     * The same points before rotation, where the base is horizontal and the left and right ends
     * lie at equal distances on either side of the apex x.
     */
    lateinit var mPointTopBeforeRotation: SCPointWF
    lateinit var mPointLeftBeforeRotation: SCPointWF
    lateinit var mPointRightBeforeRotation: SCPointWF

    /**
     * With fewer than two vertices it returns without setting the lateinit fields, so both callers
     * check the count before they read them.
     */
    fun calculateTopLeftAndRight() {
        if (mArrayOfVertices.size < 2) return

        mPointTop = mArrayOfVertices[0].mCurrPoint
        // The apex is the rotation axis, so rotating it leaves it unchanged and one point serves
        // both frames.
        mPointTopBeforeRotation = mArrayOfVertices[0].mCurrPoint

        val rightPoint: SCPointWF = mArrayOfVertices[1].mCurrPoint
        val rightPointUnrotated = SCShapeGeneric.newPointAfterRotation(rightPoint,
            axisPoint(), -mRotationAngle)
        // the second vertex may lie on either side of the top; the other base point mirrors it
        if (rightPointUnrotated.x > mPointTopBeforeRotation.x) {
            mPointRight = rightPoint
            mPointRightBeforeRotation = rightPointUnrotated
            // Example: apex (100,50) at angle 0 with second vertex (160,200) gives right (160,200)
            // and left 160 - 2*60 = 40, so (40,200).
            mPointLeftBeforeRotation = SCPointWF(mPointRightBeforeRotation.x -
                    2 * (mPointRightBeforeRotation.x - mPointTopBeforeRotation.x),
                mPointRightBeforeRotation.y)
            mPointLeft = SCShapeGeneric.newPointAfterRotation(mPointLeftBeforeRotation,
                axisPoint(), mRotationAngle)
        } else {
            mPointLeft = rightPoint
            mPointLeftBeforeRotation = rightPointUnrotated
            mPointRightBeforeRotation = SCPointWF(mPointLeftBeforeRotation.x +
                    2 * (mPointTopBeforeRotation.x - mPointLeftBeforeRotation.x),
                mPointLeftBeforeRotation.y)

            mPointRight = SCShapeGeneric.newPointAfterRotation(mPointRightBeforeRotation,
                axisPoint(), mRotationAngle)
        }
    }

    override fun axisPoint(): SCPointWF {
        // With no vertices the axis falls back to the origin.
        if (mArrayOfVertices.size == 0) {
            return SCPointWF(0f, 0f)
        }

        return mArrayOfVertices[0].mCurrPoint
    }

    override fun calculateBoundingBox() {
        // The base result is replaced on every path below.
        super.calculateBoundingBox()

        if (mArrayOfVertices.size < 2) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }

        calculateTopLeftAndRight()

        val mx = (mPointLeft.x + mPointRight.x) / 2f
        val my = (mPointLeft.y + mPointRight.y) / 2f
        val middlePoint = SCPointWF(mx, my)
        val lineLength = SCDrawingDefines.distanceBetween(mPointTop, middlePoint)
        val rectWidth  = SCDrawingDefines.distanceBetween(mPointLeft, mPointRight)

        // extend past the base, away from the top, to cover the bottom of the ellipse
        var point1 = mPointLeft
        // Below a length of 1 the division would blow up, so the extra point stays at the left
        // base end. Example: apex (100,50), base (40,200)-(160,200) gives midpoint (100,200),
        // height 150 and width 120, so the point is (100, 200 + 150*120*0.15/150) = (100,218).
        if (lineLength > 1) {
            val mpx = middlePoint.x + (middlePoint.x - mPointTop.x) * rectWidth.toDouble()  * 0.15f / lineLength
            val mpy = middlePoint.y + (middlePoint.y - mPointTop.y) * rectWidth.toDouble()  * 0.15f / lineLength
            point1 = SCPointWF(mpx.toFloat(), mpy.toFloat())
        }
        mBoundingBox = boundingRecForPoints(arrayListOf(mPointTop, mPointLeft, mPointRight, point1))
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        // The apex starts 30 above the centre of the visible area, and the base end starts 100
        // right of centre at three quarters of the height.
        val newAxisPoint = SCPointWF(drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height /2f - 30)
        var vertex = SCVertex(newAxisPoint)
        mArrayOfVertices.add(vertex)

        val newPoint = SCPointWF(100 + drawManager.mVisibleSize.width / 2f,
            3 * drawManager.mVisibleSize.height / 4f)
        vertex = SCVertex(newPoint)
        mArrayOfVertices.add(vertex)

        recalculatePositionalVariables()
        drawGraph(drawManager, sendData = true, removeSupplementViews = false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 2) return

        calculateTopLeftAndRight()

        // draw top, left and right points
        val points0: MutableList<SCPointWF> = mutableListOf()
        // Every drawn point is shifted by mZoomedOffsetX with 1/mZoomScale, in the same way the
        // rotation axis is shifted below.
        points0.add(mPointLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))
        points0.add(mPointTop.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))
        points0.add(mPointRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))
        drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(points0), 4 * drawManager.mVisibleSize.width, 4 * drawManager.mVisibleSize.height,
            4 * drawManager.mTopOffset, 4 * drawManager.mTopOffset, drawManager.mMaterialID,
            drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong())
        points0.clear()

        // base ellipse drawn as two halves, the first one dashed
        val lengthSub = ((mPointRightBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale).x -
                mPointLeftBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale).x) / 8f)
        // lengthSub is one eighth of the unrotated base width. point1 is the left end raised by it
        // and point2 is the right end lowered by it, giving the ellipse's corner box. Example:
        // width 120 gives 15, so (40,185) and (160,215).
        var point1 = SCPointWF((mPointLeftBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale).x),
            (mPointLeftBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale).y - lengthSub))
        var point2 = SCPointWF(
            (mPointRightBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale).x),
            (mPointRightBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale).y + lengthSub)
        )

        val points1 = halfEllipsePoints(point1, point2, true)
        val points2 = halfEllipsePoints(point1, point2, false)

        // The halves are built in the unrotated frame and rotated in place about the shifted apex,
        // which keeps them on the rotated base.
        for (point in points1) {
            val newPoint = SCShapeGeneric.newPointAfterRotation(
                point,
                axisPoint().newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale),
                mRotationAngle
            )
            point.x = newPoint.x
            point.y = newPoint.y
        }

        for (point in points2) {
            val newPoint = SCShapeGeneric.newPointAfterRotation(
                point,
                axisPoint().newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale),
                mRotationAngle
            )
            point.x = newPoint.x
            point.y = newPoint.y
        }

        // mShapeOption is shared by all three strokes, so the dashed mode is set only for the
        // first half and then restored.
        val tmpBrushMode = mShapeOption.mode
        mShapeOption.mode = SCBrushMode.MORE_DASH
        drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(points1), 4 * drawManager.mVisibleSize.width, 4 * drawManager.mVisibleSize.height,
            4 * drawManager.mTopOffset, 4 * drawManager.mTopOffset, drawManager.mMaterialID,
            drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong())
        points1.clear()

        mShapeOption.mode = tmpBrushMode
        drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(points2), 4 * drawManager.mVisibleSize.width, 4 * drawManager.mVisibleSize.height,
            4 * drawManager.mTopOffset, 4 * drawManager.mTopOffset, drawManager.mMaterialID,
            drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong())
        points2.clear()
    }

    /**
     * Overrides the inherited interval with a fixed 1500.
     */
    override fun dataSendingInterval(): Int {
        return 1500
    }
}
