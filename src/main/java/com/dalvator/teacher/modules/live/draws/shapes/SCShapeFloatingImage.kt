/*
 * Models a rectangular image shape held as two vertices, top-left then bottom-right. For type 102
 * the vertices come from the description's image rect, rotation is turned off, and a dashed frame
 * is drawn around the region; other types place the vertices relative to the needed visible size.
 * drawGraph turns the two vertices into the four scaled corner fields that drawAuxiliaryShapes
 * reads. It then queues either a cut of that page region or an image draw instruction. Every
 * queued image refers to one floating entity ID, created on the first draw.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeFloatingImage :
    SCShapeGeneric(SCShapeAbstract.kShapeFloatingImage, true, true) {

    /**
     * Null until the first drawGraph call assigns it, then kept so every later cut or image
     * instruction reuses the same ID.
     */
    private var mFloatingEntityID: Long? = null

    /**
     * Corner fields are rebuilt from the two vertices on every drawGraph call; until then they
     * stay at the origin, which is what drawAuxiliaryShapes would outline.
     */
    private var mTopLeftScaled = SCPointWF(0.0f, 0.0f)
    private var mTopRightScaled = SCPointWF(0.0f, 0.0f)
    private var mDownRightScaled = SCPointWF(0.0f, 0.0f)
    private var mDownLeftScaled = SCPointWF(0.0f, 0.0f)

    companion object {
        // Default offset of the second vertex from the first; with a needed visible size of
        // 900x600 the vertices start at (300,300) and (660,660).
        const val ANGLE_METER_WIDTH = 360.0f
        const val ANGLE_METER_HEIGHT = 360.0f
    }


    /**
     * Halving the sums gives the midpoint only while exactly two vertices exist; (100,50) and
     * (300,250) give (200,150).
     */
    override fun axisPoint(): SCPointWF {
        var x = 0.0f
        var y = 0.0f
        for (v in this.mArrayOfVertices) {
            x += v.mCurrPoint.x
            y += v.mCurrPoint.y
        }
        return SCPointWF(x / 2, y / 2)
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        // Type 102 builds its vertices from the description's image rect instead of a default
        // placement.
        if (this.mShapeType == 102) {
            // Returning here leaves the shape without its own vertices, so later drawGraph and
            // adjustByExpansion calls stop at their size checks.
            if (this.mShapeDescription.mImageRect == null) {
                Logger.d("LiveBroadcast:kShapeFloatingImage does not have rect")
                return
            }
            this.mRotationEnabled = false
            val rect = this.mShapeDescription.mImageRect!!
            val point1 = SCPointWF(rect.left.toFloat(), rect.top.toFloat());
            val v1 = SCVertex(point1, false)
            this.mArrayOfVertices.add(v1)

            val point2 = SCPointWF(rect.right.toFloat(), rect.bottom.toFloat());
            val v2 = SCVertex(point2, false)
            this.mArrayOfVertices.add(v2)

            // This code is passed later as the image code argument of queueDrawImageInstruction.
            this.mShapeDescription.mImageCode = 0

        } else {
            val point = SCPointWF(
                drawManager.mNeedVisibleSize.width / 3f,
                drawManager.mNeedVisibleSize.height / 2f
            )
            val vertex = SCVertex(point, false)
            this.mArrayOfVertices.add(vertex)


            // A second vertex is added only if the list was empty before this branch added the
            // first one.
            if (this.mArrayOfVertices.size < 2) {
                // Second vertex, offset from the first by the angle meter size
                val point = SCPointWF(
                    drawManager.mNeedVisibleSize.width / 3f + ANGLE_METER_WIDTH,
                    drawManager.mNeedVisibleSize.height / 2f + ANGLE_METER_HEIGHT
                )
                val vertex = SCVertex(point, false)
                this.mArrayOfVertices.add(vertex)
            }
        }
        // Positional variables must be current before drawGraph reads the vertices.
        this.recalculatePositionalVariables()
        this.drawGraph(drawManager, true, false)

        if (this.mShapeType == 102) {
            val point1 = this.mArrayOfVertices[0].mCurrPoint
            val point2 = this.mArrayOfVertices[1].mCurrPoint

            val newPoint1 = point1.newPointOffsetBy(
                drawManager.mZoomedOffsetX,
                0.0f,
                1 / drawManager.mZoomScale
            )
            val newPoint2 = point2.newPointOffsetBy(
                drawManager.mZoomedOffsetX,
                0.0f,
                1 / drawManager.mZoomScale
            )

            this.mTopLeftScaled = SCPointWF(newPoint1.x, newPoint1.y)
            this.mTopRightScaled = SCPointWF(newPoint2.x, newPoint1.y)
            this.mDownRightScaled = SCPointWF(newPoint2.x, newPoint2.y)
            this.mDownLeftScaled = SCPointWF(newPoint1.x, newPoint2.y)
            this.drawAuxiliaryShapes(false, drawManager)
        }
    }

    /**
     * The angle is always the touch-start angle plus the given amount, so repeated calls with 15
     * after a start of 30 each give 45 rather than accumulating.
     */
    override fun adjustByRotation(additionalAngle: Float, xOffset: Float, yOffset: Float) {
        this.mRotationAngle = this.mRotationAngleTouchStart + additionalAngle
        this.mCurrentRotationImageCenter = SCPointWF(
            this.mRotationImageCenterBeforeTouchStart.x + xOffset,
            this.mRotationImageCenterBeforeTouchStart.y + yOffset
        )
    }

    /**
     * Needs both vertices; with fewer the call does nothing.
     */
    override fun adjustByExpansion(xOffset: Float, yOffset: Float) {
        if (this.mArrayOfVertices.size < 2) {
            return
        }
        // The top-left stays fixed, and the new bottom-right is the original point plus the
        // offset, so offsets are totals since the original position rather than steps.
        val topLeftPoint = this.mArrayOfVertices[0].mCurrPoint
        val bottomRightPoint = this.mArrayOfVertices[1].mOriginalPoint
        if (this.mShapeType == 102) {
            // A change is rejected if the rectangle would end up less than 20 units wide; with
            // top-left x 100, original x 150 and offset -40, 110 < 120 rejects it.
            if ((bottomRightPoint.x + xOffset) < (topLeftPoint.x + 20) || (bottomRightPoint.y + xOffset) < (topLeftPoint.y + 20)) {
                return
            }
        } else {
            if ((bottomRightPoint.x + xOffset) < (topLeftPoint.x + 20)) {
                return
            }
        }
        this.mArrayOfVertices[1].mCurrPoint.x = this.mArrayOfVertices[1].mOriginalPoint.x + xOffset
        this.mArrayOfVertices[1].mCurrPoint.y = this.mArrayOfVertices[1].mOriginalPoint.y + xOffset;
        this.recalculatePositionalVariables()
    }

    /**
     * Outlines the four stored corners as a closed dashed line; both callers pass false for
     * sendGraphData.
     */
    private fun drawAuxiliaryShapes(sendGraphData: Boolean, drawManager: SCDrawManager) {
        if (this.mArrayOfVertices.size < 2)
            return
        // The top-left corner is repeated at the end so the polyline closes.
        val dashLinePoints =
            arrayListOf(
                this.mTopLeftScaled,
                this.mTopRightScaled,
                this.mDownRightScaled,
                this.mDownLeftScaled,
                this.mTopLeftScaled
            )
        val wDashLinePoints = ArrayList<SCPointW>()
        for (p in dashLinePoints) {
            val point = SCDrawingDefines.copySCPointWFToSCPointW(p)
            wDashLinePoints.add(point)
        }
        // The frame always uses the dashed mode, the first brush colour and normal width, whatever
        // the shape's own option.
        val option = SCBrushOpt(
            SCBrushMode.DASH,
            SCBrushColor.SCBrushColor0,
            SCBrushWidthType.BRUSH_WIDTH_NORMAL
        )
        drawManager.queueDrawLine(
            wDashLinePoints,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            option,
            true,
            sendGraphData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
    }

    /**
     * The base class draws first, and the scaled corners are then rebuilt from the current
     * vertices.
     */
    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (this.mArrayOfVertices.size < 2)
            return
        val point1 = this.mArrayOfVertices[0].mCurrPoint
        val point2 = this.mArrayOfVertices[1].mCurrPoint

        // Each vertex is passed the zoomed x offset, a zero y offset and the reciprocal of the
        // zoom scale.
        val newPoint1 = point1.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0.0f,
            1 / drawManager.mZoomScale
        )
        val newPoint2 = point2.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0.0f,
            1 / drawManager.mZoomScale
        )

        // The opposite corners mix coordinates: top-right takes the second point's x with the
        // first point's y, and bottom-left the reverse.
        this.mTopLeftScaled = SCPointWF(newPoint1.x, newPoint1.y)
        this.mTopRightScaled = SCPointWF(newPoint2.x, newPoint1.y)
        this.mDownRightScaled = SCPointWF(newPoint2.x, newPoint2.y)
        this.mDownLeftScaled = SCPointWF(newPoint1.x, newPoint2.y)

        // The dashed frame is drawn only while supplement views are kept.
        if (this.mShapeType == 102 && !removeSupplementViews) {
            this.drawAuxiliaryShapes(false, drawManager)
        }

        if (this.mFloatingEntityID == null) {
            this.mFloatingEntityID = SCDataModelBean.getNextEntityID(true)
        }

        // The source rect and the destination position are the same scaled values; corners (50,40)
        // and (150,100) give x 200, y 160, width 400, height 240.
        if (this.mShapeType == 102 && removeSupplementViews) {
            // Cut the framed region out of the page as a floating image
            drawManager.queueDrawingCutImagePortion(
                drawManager.mMaterialID,
                drawManager.mPageNum,
                (newPoint1.x * 4).toInt(),
                (newPoint1.y * 4).toInt(),
                ((newPoint2.x - newPoint1.x) * 4).toInt(),
                ((newPoint2.y - newPoint1.y) * 4).toInt(),
                (newPoint1.x * 4).toInt(),
                (newPoint1.y * 4).toInt(),
                drawManager.mNeedVisibleSize.width * 4,
                drawManager.mNeedVisibleSize.height * 4,
                drawManager.curSendTopOffset().toInt() * 4,
                false,
                0,
                LoginManager.userId.toLong(),
                this.mFloatingEntityID!!,
                this.mShapeDescription.mImageUrl ?: "ImageURL"
            )
        } else {
            // Each instruction gets a fresh entity ID but shares mFloatingEntityID; the rotation
            // angle is sent times 10000, so 1.5 becomes 15000.
            drawManager.queueDrawImageInstruction(
                drawManager.mMaterialID,
                drawManager.mPageNum,
                this.mShapeDescription.mImageUrl ?: "ImageURL",
                drawManager.mVisibleSize.width * 4,
                drawManager.mVisibleSize.height * 4,
                ((newPoint2.x - newPoint1.x) * 4).toInt(),
                ((newPoint2.y - newPoint1.y) * 4).toInt(),
                0,
                drawManager.mTopOffset * 4,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.userId.toLong(),
                LoginManager.userId.toLong(),
                1,
                this.mShapeDescription.mImageCode,
                (this.mRotationAngle * 10000).toInt(),
                (newPoint1.x * 4).toInt(),
                (newPoint1.y * 4).toInt(),
                mFloatingEntityID!!,
                true,
                ""
            )
        }
    }

}
