/*
 * Draws a globe shape from two vertices. The first vertex is the center, and the second sets the
 * radius by its distance from the center. initGraph places both vertices relative to the visible
 * area and then calls drawGraph. drawGraph queues a filled center dot, the outer circle, and an
 * equator ellipse split into a dashed top half and a solid bottom half. The equator is rotated
 * about the center by the shape's rotation angle; the circles are not. Every method reads the
 * vertex list in center-then-tip order.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeGlobe : SCShapeGeneric {

    /**
     * Passes the shape type code 2402 to the base class.
     */
    constructor() : super(2402)

    /**
     * The rotation axis is the center vertex. With no vertices it falls back to the origin, so
     * callers still get a point.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size == 0) {
            return SCPointWF(0f, 0f)
        } else if (mArrayOfVertices.size == 1) {
            return mArrayOfVertices[0].mCurrPoint
        }
        return mArrayOfVertices[0].mCurrPoint
    }

    override fun calculateBoundingBox() {
        // Without both a center and a tip the radius is undefined, so the box collapses to an
        // empty rectangle at the origin.
        if (mArrayOfVertices.size < 2) {
            mBoundingBox = Rect(0, 0 ,0, 0)
            return
        }
        val pt1: SCPointWF = mArrayOfVertices[0].mCurrPoint
        val pt2: SCPointWF = mArrayOfVertices[1].mCurrPoint
        // The box is a square around the center with half-side equal to radius plus padding,
        // truncated to Int. For example, center (100,100) and tip (130,140) give radius 50, and
        // padding 10 gives Rect(40, 40, 160, 160).
        val radius: Float = SCDrawingDefines.distanceBetween(pt1, pt2)
        mBoundingBox = Rect(
            (pt1.x - radius - mBoundingPadding).toInt(),
            (pt1.y - radius - mBoundingPadding).toInt(),
            (pt1.x + radius + mBoundingPadding).toInt(),
            (pt1.y + radius + mBoundingPadding).toInt())
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // The center goes in the middle of the visible area. The tip sits at three quarters of the
        // width minus 70, on the same row. An 800x600 view gives center (400,300), tip (530,300)
        // and radius 130.
        val centerPoint: SCPointWF = SCPointWF(drawManager!!.mVisibleSize!!.width / 2f, drawManager!!.mVisibleSize!!.height / 2f)
        val vertex1: SCVertex = SCVertex(centerPoint, false)
        mArrayOfVertices.add(vertex1)
        val tipPoint: SCPointWF = SCPointWF((drawManager!!.mVisibleSize!!.width * 3).toFloat() / 4 - 70, drawManager!!.mVisibleSize!!.height / 2f)
        val vertex2: SCVertex = SCVertex(tipPoint)
        mArrayOfVertices.add(vertex2)
        // Positional state is refreshed after both vertices exist and before the first draw. That
        // draw also sends the shape's data because sendData is true.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager!!, sendData, removeSupplementViews)
        // With fewer than two vertices there is nothing to draw beyond what the base class queued.
        if (mArrayOfVertices.size < 2) {
            return
        }
        val pt1: SCPointWF = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(drawManager!!.mZoomedOffsetX, 0f, (1f / drawManager!!.mZoomScale))
        val pt2: SCPointWF = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(drawManager!!.mZoomedOffsetX, 0f, (1f / drawManager!!.mZoomScale))
        // The radius is measured between the offset points, not the stored ones.
        val radius: Float = SCDrawingDefines.distanceBetween(pt1, pt2)

        // The rotation pivot gets the same offset as the vertices, so the equator turns about the
        // drawn center.
        val axisPoint: SCPointWF = axisPoint().newPointOffsetBy(drawManager!!.mZoomedOffsetX, 0f, (1f / drawManager!!.mZoomScale))

        // A filled dot of fixed radius 20 marks the center. The angle range runs from 0 to
        // 2π·10000 truncated to Int, which is 62831.
        drawManager!!.queueDrawCircle(SCDrawingDefines.copySCPointWFToSCPointW(pt1),
            20,
            true,
            0,
            (2 * Math.PI * 10000).toInt(),
            drawManager!!.mTopOffset * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mMaterialID,
            drawManager!!.mPageNum,
            drawManager!!.mVisibleSize!!.width * 4,
            drawManager!!.mVisibleSize!!.height * 4,
            mShapeOption!!,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId!!.toLong())
        // Outline circle. Its radius is multiplied by 4, like the width, height and top offset
        // passed alongside it.
        drawManager!!.queueDrawCircle(SCDrawingDefines.copySCPointWFToSCPointW(pt1),
            (radius * 4).toInt(),
            false,
            0,
            (2 * Math.PI * 10000).toInt(),
            drawManager!!.mTopOffset * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mMaterialID,
            drawManager!!.mPageNum,
            drawManager!!.mVisibleSize!!.width * 4,
            drawManager!!.mVisibleSize!!.height * 4,
            mShapeOption!!,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId!!.toLong())
        // The equator is an ellipse as wide as the globe and one sixth as tall. For example,
        // radius 120 with center (400,300) spans (280,280) to (520,320).
        val semiMinorAxisDistance: Float = radius / 6f
        val halfEllipseStartPt: SCPointWF = SCPointWF(pt1.x - radius, pt1.y - semiMinorAxisDistance)
        val halfEllipseEndPt: SCPointWF = SCPointWF(pt1.x + radius, pt1.y + semiMinorAxisDistance)
        val arrSemiTopPoints: ArrayList<SCPointWF> = halfEllipsePoints(halfEllipseStartPt, halfEllipseEndPt, true)
        val arrSemiBottomPoints: ArrayList<SCPointWF> = halfEllipsePoints(halfEllipseStartPt, halfEllipseEndPt, false);
        // Each point is rotated in place about the pivot, so the lists passed on below already
        // carry the rotation.
        for (pt: SCPointWF in arrSemiTopPoints) {
            val afterRotatePt: SCPointWF = SCShapeGeneric.newPointAfterRotation(pt, axisPoint!!, mRotationAngle!!)
            pt.x = afterRotatePt.x
            pt.y = afterRotatePt.y
        }
        for (pt: SCPointWF in arrSemiBottomPoints) {
            val afterRotatePt: SCPointWF = SCShapeGeneric.newPointAfterRotation(pt, axisPoint!!, mRotationAngle!!)
            pt.x = afterRotatePt.x
            pt.y = afterRotatePt.y
        }
        // mShapeOption is shared by every queued call. The mode is therefore switched to MORE_DASH
        // only for the top half and restored before the bottom half is queued, so the brush mode
        // set on the shape is kept.
        val originalBrushMode = mShapeOption!!.mode
        mShapeOption!!.mode = SCBrushMode.MORE_DASH
        drawManager!!.queueDrawLine(SCDrawingDefines.normalizedPointArray(arrSemiTopPoints),
            drawManager!!.mVisibleSize!!.width * 4,
            drawManager!!.mVisibleSize!!.height * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mMaterialID,
            drawManager!!.mPageNum,
            mShapeOption!!,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId!!.toLong());
        arrSemiTopPoints.clear()
        mShapeOption!!.mode = originalBrushMode
        drawManager!!.queueDrawLine(SCDrawingDefines.normalizedPointArray(arrSemiBottomPoints),
            drawManager!!.mVisibleSize!!.width * 4,
            drawManager!!.mVisibleSize!!.height * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mMaterialID,
            drawManager!!.mPageNum,
            mShapeOption!!,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId!!.toLong());
        arrSemiBottomPoints.clear()

    }

    /**
     * Returns 1500 as this shape's data sending interval.
     */
    override fun dataSendingInterval(): Int {
        return 1500;
    }
}
