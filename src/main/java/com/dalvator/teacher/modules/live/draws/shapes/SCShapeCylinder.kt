/*
 * Draws a cylinder from two vertices that span its frame, which can be turned by mRotationAngle
 * about the vertices' midpoint. calculateRightLeftUpDown un-rotates both vertices, takes their min
 * and max to build four corners, then rotates those corners back. calculateBoundingBox and
 * drawGraph both call it first, because the lateinit corner fields are only set there. drawGraph
 * maps the corners through the draw manager's zoom offset and scale, then queues two side lines
 * and four half-ellipse arcs as separate line entities, dashing only the back arc of the bottom
 * cap.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.max
import kotlin.math.min

class SCShapeCylinder : SCShapeGeneric(SCShapeAbstract.kShapeCylinder) {


    /**
     * Returns the rotation pivot by halving the summed vertex coordinates, so with the two
     * vertices initGraph adds it is their midpoint: (100,200) and (300,400) give (200,300). With
     * fewer than two vertices it falls back to the origin.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        } else {
            var sumCenterX = 0f
            var sumCenterY = 0f
            for (vertex in mArrayOfVertices) {
                sumCenterX += vertex.mCurrPoint.x
                sumCenterY += vertex.mCurrPoint.y
            }
            return SCPointWF(sumCenterX / 2, sumCenterY / 2)
        }
    }

    /**
     * Sets mBoundingBox to the rectangle around the four rotated corners plus one point beyond
     * each end of the axis, so the caps drawn above and below the end edges stay inside. Fewer
     * than two vertices give an empty Rect.
     */
    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 2) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }
        calculateRightLeftUpDown()
        var topCenterX = mTopLeft.x + mTopRight.x
        topCenterX /= 2
        var topCenterY = mTopLeft.y + mTopRight.y
        topCenterY /= 2
        val topCenter = SCPointWF(topCenterX, topCenterY)
        // These are the x and y of the bottom edge midpoint; paired with topCenter they give the
        // axis direction and dHeight.
        val centerY = (mDownLeft.x + mDownRight.x) / 2
        val bottomCenterY = (mDownLeft.y + mDownRight.y) / 2
        val bottomCenter = SCPointWF(centerY, bottomCenterY)
        // Each end is pushed out along the axis by 0.15 of the top edge length dWidth.
        val yRatio = 0.15
        val dHeight = SCDrawingDefines.distanceBetween(topCenter, bottomCenter)
        val dWidth = SCDrawingDefines.distanceBetween(mTopLeft, mTopRight)
        var pLeftTop = mTopLeft
        var pLeftBottom = mDownLeft
        // extend past both ends along the axis so the elliptic caps fit in the box
        if (dHeight > 1) {
            // Example: topCenter (200,100), bottomCenter (200,300), dWidth 200 and dHeight 200
            // give an offset of (0,-200)*200*0.15/200 = (0,-30), so pLeftTop is (200,70) and
            // pLeftBottom is (200,330). The dHeight > 1 guard keeps the division away from a
            // near-zero axis; below it the plain corners are used.
            pLeftTop = SCPointWF(
                (topCenter.x + (topCenter.x - bottomCenter.x) * dWidth * yRatio / dHeight).toFloat(),
                (topCenter.y + (topCenter.y - bottomCenter.y) * dWidth * yRatio / dHeight).toFloat()
            )
            pLeftBottom = SCPointWF(
                (bottomCenter.x + (bottomCenter.x - topCenter.x) * dWidth * yRatio / dHeight).toFloat(),
                (bottomCenter.y + (bottomCenter.y - topCenter.y) * dWidth * yRatio / dHeight).toFloat()
            )
        }
        val mPoints: ArrayList<SCPointWF> = ArrayList()
        mPoints.add(mTopLeft)
        mPoints.add(mTopRight)
        mPoints.add(mDownLeft)
        mPoints.add(mDownRight)
        mPoints.add(pLeftTop)
        mPoints.add(pLeftBottom)
        mBoundingBox = boundingRecForPoints(mPoints)
    }

    /**
     * Seeds a new cylinder with two vertices inside the visible area, then draws it with sendData
     * true. For a 1000x800 area the vertices are (500,350) and (720,640).
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        val centerX = drawManager.mVisibleSize.width.toFloat() / 2
        val centerY = drawManager.mVisibleSize.height.toFloat() / 2 - 50
        var origin = SCPointWF(centerX, centerY)
        val rt = SCVertex(origin)
        mArrayOfVertices.add(rt)
        val topRightX = (3 * drawManager.mVisibleSize.width).toFloat() / 4 - 30
        val topRightY = (4 * drawManager.mVisibleSize.height).toFloat() / 5
        origin = SCPointWF(topRightX, topRightY)
        val lb = SCVertex(origin)
        mArrayOfVertices.add(lb)
        // Both vertices must be added before this point, because drawGraph returns early with
        // fewer than two.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    /**
     * Returns a fixed 1500 for this shape, overriding the inherited value.
     */
    override fun dataSendingInterval(): Int {
        return 1500
    }

    /**
     * Fills the rotated and before-rotation corner fields. Both vertices are turned by
     * -mRotationAngle about axisPoint, their min and max x and y form an axis-aligned rectangle,
     * and its corners are turned back by mRotationAngle. At angle 0, vertices (100,100) and
     * (300,400) give top-left (100,100), top-right (300,100), down-right (300,400) and down-left
     * (100,400). With fewer than two vertices it returns without setting the lateinit fields, so
     * callers must guard the same way.
     */
    private fun calculateRightLeftUpDown() {
        if (mArrayOfVertices.size < 2) {
            return
        }
        var unrotatedDrawingStartPoint = mArrayOfVertices[0].mCurrPoint
        unrotatedDrawingStartPoint = SCShapeGeneric.newPointAfterRotation(unrotatedDrawingStartPoint, axisPoint(), -mRotationAngle)
        var unrotatedDrawingEndPoint = mArrayOfVertices[1].mCurrPoint
        unrotatedDrawingEndPoint = SCShapeGeneric.newPointAfterRotation(unrotatedDrawingEndPoint, axisPoint(), -mRotationAngle)
        mTopLeftBeforeRotation = SCPointWF(min(unrotatedDrawingStartPoint.x, unrotatedDrawingEndPoint.x),
            min(unrotatedDrawingStartPoint.y, unrotatedDrawingEndPoint.y))
        mTopRightBeforeRotation = SCPointWF(max(unrotatedDrawingStartPoint.x, unrotatedDrawingEndPoint.x),
            min(unrotatedDrawingStartPoint.y, unrotatedDrawingEndPoint.y))
        mDownRightBeforeRotation = SCPointWF(max(unrotatedDrawingStartPoint.x, unrotatedDrawingEndPoint.x),
            max(unrotatedDrawingStartPoint.y, unrotatedDrawingEndPoint.y))
            mDownLeftBeforeRotation = SCPointWF(min(unrotatedDrawingStartPoint.x, unrotatedDrawingEndPoint.x),
            max(unrotatedDrawingStartPoint.y, unrotatedDrawingEndPoint.y))
        mTopLeft = SCShapeGeneric.newPointAfterRotation(mTopLeftBeforeRotation, axisPoint(), mRotationAngle)
        mTopRight = SCShapeGeneric.newPointAfterRotation(mTopRightBeforeRotation, axisPoint(), mRotationAngle)
        mDownRight = SCShapeGeneric.newPointAfterRotation(mDownRightBeforeRotation, axisPoint(), mRotationAngle)
        mDownLeft = SCShapeGeneric.newPointAfterRotation(mDownLeftBeforeRotation, axisPoint(), mRotationAngle)
    }

    /**
     * Corners of the rotated frame, set by calculateRightLeftUpDown and read by
     * calculateBoundingBox and drawGraph.
     */
    private lateinit var mTopLeft: SCPointWF
    private lateinit var mTopRight: SCPointWF
    private lateinit var mDownRight: SCPointWF
    private lateinit var mDownLeft: SCPointWF

    /**
     * The rotated corners after drawGraph applies the x offset and 1 / mZoomScale; only drawGraph
     * sets and reads them.
     */
    private lateinit var mTopLeftScaled: SCPointWF
    private lateinit var mTopRightScaled: SCPointWF
    private lateinit var mDownRightScaled: SCPointWF
    private lateinit var mDownLeftScaled: SCPointWF

    /**
     * Corners in the unrotated frame, so the caps can be laid out axis-aligned before being
     * rotated.
     */
    private lateinit var mTopLeftBeforeRotation: SCPointWF
    private lateinit var mTopRightBeforeRotation: SCPointWF
    private lateinit var mDownRightBeforeRotation: SCPointWF
    private lateinit var mDownLeftBeforeRotation: SCPointWF

    /**
     * The unrotated corners after the same zoom mapping; cap width and height are taken from
     * these.
     */
    private lateinit var mTopLeftBeforeRotationScaled: SCPointWF
    private lateinit var mTopRightBeforeRotationScaled: SCPointWF
    private lateinit var mDownRightBeforeRotationScaled: SCPointWF
    private lateinit var mDownLeftBeforeRotationScaled: SCPointWF


    /**
     * Redraws the whole cylinder by queuing six line entities. Each gets its own ID from
     * getNextEntityID and the current user ID, and each receives sendData.
     */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager,sendData,removeSupplementViews)
        if (mArrayOfVertices.size < 2) {
            return
        }
        calculateRightLeftUpDown()
        mTopLeftScaled = mTopLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mTopRightScaled = mTopRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownRightScaled = mDownRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownLeftScaled = mDownLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)

        mTopLeftBeforeRotationScaled =
            mTopLeftBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mTopRightBeforeRotationScaled =
            mTopRightBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownRightBeforeRotationScaled =
            mDownRightBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownLeftBeforeRotationScaled =
            mDownLeftBeforeRotation.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)

        // The pivot gets the same offset and scale as the corners that are rotated around it
        // below.
        val axisPoint = axisPoint().newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)

        // Left side runs from top-left to down-left. The list is then cleared and reused for the
        // right side.
        var drawingPoints: ArrayList<SCPointWF> = ArrayList()
        drawingPoints.add(mTopLeftScaled)
        drawingPoints.add(mDownLeftScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(drawingPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )

        drawingPoints.clear();
        drawingPoints.add(mTopRightScaled)
        drawingPoints.add(mDownRightScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(drawingPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
        drawingPoints.clear();

        // Example: unrotated scaled top-left (100,100), top-right (300,100) and down-right
        // (300,400) give width 200 and height 300. The top cap is laid out between (100,75) and
        // (300,125), and the bottom cap is the same outline moved down by 300.
        val width = mTopRightBeforeRotationScaled.x - mTopLeftBeforeRotationScaled.x
        var height = mDownRightBeforeRotationScaled.y - mTopRightBeforeRotationScaled.y
        val pTopEllipseLeft = SCPointWF(
            mTopLeftBeforeRotationScaled.x,
            mTopLeftBeforeRotationScaled.y - width / 8
        )
        val pTopRightBottom = SCPointWF(
            mTopRightBeforeRotationScaled.x,
            mTopRightBeforeRotationScaled.y + width / 8
        )
        // The true and false halves of the same cap outline, both built in the unrotated frame.
        val drawingPointsTopBack = halfEllipsePoints(pTopEllipseLeft, pTopRightBottom, true)
        val drawingPointsTopBotton = halfEllipsePoints(pTopEllipseLeft, pTopRightBottom, false)
        // Points are rotated in place about the scaled pivot, so after this loop the list cannot
        // be reused for the bottom cap.
        for (drawingPoint in drawingPointsTopBack) {
            val resultPoint = newPointAfterRotation(
                drawingPoint,
                axisPoint,
                mRotationAngle
            )
            drawingPoint.x = resultPoint.x
            drawingPoint.y = resultPoint.y
        }

        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(drawingPointsTopBack),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
        drawingPointsTopBack.clear();
        // Fresh points are generated because the top lists were already rotated in place. The
        // shift by height comes before rotation, so the bottom cap moves along the cylinder's own
        // axis.
        var drawingPointsBottomBack = halfEllipsePoints(pTopEllipseLeft, pTopRightBottom, true)
        for (drawingPoint in drawingPointsBottomBack) {
            drawingPoint.y = drawingPoint.y + height
            val resultPoint = newPointAfterRotation(
                drawingPoint,
                axisPoint,
                mRotationAngle
            )
            drawingPoint.x = resultPoint.x
            drawingPoint.y = resultPoint.y
        }
        // Only the bottom back arc is dashed. The mode is saved, set to MORE_DASH for this one
        // queue call, and restored right after, because the same mShapeOption is passed to every
        // later line of this shape.
        val mMode =  mShapeOption.mode
        mShapeOption.mode = (SCBrushMode.MORE_DASH)

        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(drawingPointsBottomBack),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
        drawingPointsBottomBack.clear();
        mShapeOption.mode = (mMode)
        // Front half of the top cap, rotated in place and drawn with the restored mode.
        for (drawingPoint in drawingPointsTopBotton) {
            val resultPoint = newPointAfterRotation(
                drawingPoint,
                axisPoint,
                mRotationAngle
            )
            drawingPoint.x = resultPoint.x
            drawingPoint.y = resultPoint.y
        }
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(drawingPointsTopBotton),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
        drawingPointsTopBotton.clear();
        // Front half of the bottom cap, built fresh, then shifted by height and rotated like the
        // back half.
        drawingPointsBottomBack = halfEllipsePoints(pTopEllipseLeft, pTopRightBottom, false)
        for (drawingPoint in drawingPointsBottomBack) {
            drawingPoint.y = drawingPoint.y + height
            val resultPoint = newPointAfterRotation(
                drawingPoint,
                axisPoint,
                mRotationAngle
            )
            drawingPoint.x = resultPoint.x
            drawingPoint.y = resultPoint.y
        }

        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(drawingPointsBottomBack),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
        drawingPointsBottomBack.clear();
    }

}
