/*
 * Draws a coordinate-system shape from two opposite corner vertices. The corners are normalised
 * into an axis-aligned rectangle whose midpoint becomes the origin, then mapped through the draw
 * manager's zoom into the scaled corner fields. drawGraph uses those scaled corners to queue the
 * two axes with arrowheads, plus tick marks or grid lines chosen by mShapeType, and
 * drawAuxiliaryShapes adds a dashed outline. Along the way calculateCoordinate writes the origin,
 * segment spacing and segment counts into one SCCoordinatesModel, which postprocessingGraph adds
 * to the draw manager's data source. Every queued point and canvas size is multiplied by 4 and
 * truncated to Int before it reaches queueDrawLine.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.max
import kotlin.math.min

/**
 * Only the first two entries of mArrayOfVertices are read, and each method that reads them returns
 * early or returns a default when fewer than two exist.
 */
class SCShapeCoordinates : SCShapeGeneric(SCShapeAbstract.kShapeCoordinateSystem, false) {

    /**
     * Base unit for spacing and marker sizes in drawGraph: grid spacing is 20, 24 or 30 times it,
     * arrowheads reach 6 and 3 times it back from the tip (12 by 6), and tick length is
     * mLengthOfScale times it.
     */
    private val mMultiPadding: Int = 2
    /**
     * Tick marks in the marked variant are 2.5 × 2 = 5 units long, measured outward from the axis.
     */
    private val mLengthOfScale: Double = 2.5

    //temporary variables
    private var mPointCenter: SCPointWF = SCPointWF(0F, 0F)
    /**
     * Unscaled rectangle corners, rewritten by calculateLeftRightUpDown from the two vertices; the
     * top corners take the smaller y and the down corners the larger y.
     */
    private var mTopLeft: SCPointWF = SCPointWF(0F, 0F)
    private var mTopRight: SCPointWF = SCPointWF(0F, 0F)
    private var mDownRight: SCPointWF = SCPointWF(0F, 0F)
    private var mDownLeft: SCPointWF = SCPointWF(0F, 0F)

    /**
     * Zoom-mapped copies of the center and corners, assigned only in drawGraph;
     * drawAuxiliaryShapes and calculateCoordinate read these, so they hold the values from the
     * last drawGraph call and are zero before the first one.
     */
    private var mPointCenterScaled: SCPointWF = SCPointWF(0F, 0F)
    private var mTopLeftScaled: SCPointWF = SCPointWF(0F, 0F)
    private var mTopRightScaled: SCPointWF = SCPointWF(0F, 0F)
    private var mDownRightScaled: SCPointWF = SCPointWF(0F, 0F)
    private var mDownLeftScaled: SCPointWF = SCPointWF(0F, 0F)

    /**
     * One model instance is reused across redraws; calculateCoordinate overwrites its fields each
     * time instead of creating a new model.
     */
    private val mMyModel: SCCoordinatesModel = SCCoordinatesModel()
    /**
     * Maps the grid variant to the interval value the base class asks for; 2003 to 2005 get
     * increasing values, and any other type falls back to 300.
     */
    override fun dataSendingInterval(): Int {
        return when (mShapeType) {
            //marked coordinate
            2003 -> 500
            //meshed coordinate
            2004 -> 1000
            //meshed coordinate with half segment length
            2005 -> 2000
            else -> 300
        }
    }

    /**
     * The box covers the four normalised corners, so it does not depend on which vertex sits at
     * which corner; with fewer than two vertices the previous mBoundingBox is kept unchanged.
     */
    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 2) {
            return
        }
        this.calculateLeftRightUpDown()
        mBoundingBox = boundingRecForPoints(arrayListOf(mTopLeft, mTopRight, mDownRight, mDownLeft))
    }

    /**
     * Turns two arbitrary opposite corners into ordered rectangle corners plus the midpoint.
     * Example: vertices (300,100) and (100,250) give center (200,175), top-left (100,100),
     * top-right (300,100), down-right (300,250) and down-left (100,250); swapping the two vertices
     * gives the same result.
     */
    private fun calculateLeftRightUpDown() {
        if (mArrayOfVertices.size < 2) {
            return
        }
        val vertex1 = mArrayOfVertices[0].mCurrPoint
        val vertex3 = mArrayOfVertices[1].mCurrPoint
        mPointCenter = SCPointWF((vertex1.x + vertex3.x) / 2, (vertex1.y + vertex3.y) / 2)
        val left1 = min(vertex1.x, vertex3.x)
        val up1 = min(vertex1.y, vertex3.y)
        mTopLeft = SCPointWF(left1, up1)
        val right1 = max(vertex1.x, vertex3.x)
        val up2 = min(vertex1.y, vertex3.y)
        mTopRight = SCPointWF(right1, up2)
        val right2 = max(vertex1.x, vertex3.x)
        val down1 = max(vertex1.y, vertex3.y)
        mDownRight = SCPointWF(right2, down1)
        val left2 = min(vertex1.x, vertex3.x)
        val down2 = max(vertex1.y, vertex3.y)
        mDownLeft = SCPointWF(left2, down2)
    }

    /**
     * Same midpoint as mPointCenter, but computed straight from the vertices, so it is correct
     * even before calculateLeftRightUpDown has run and it changes no state; (0,0) is returned
     * without two vertices.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        val vertex1 = mArrayOfVertices[0].mCurrPoint
        val vertex3 = mArrayOfVertices[1].mCurrPoint
        return SCPointWF((vertex1.x + vertex3.x) / 2, (vertex1.y + vertex3.y) / 2)
    }

    /**
     * Queues a dashed outline through the scaled corners, closing the loop by repeating the
     * top-left point as the fifth point. It relies on drawGraph having already filled the scaled
     * corner fields, because calculateLeftRightUpDown refreshes only the unscaled ones.
     */
    private fun drawAuxiliaryShapes(sendGraphData: Boolean, drawManager: SCDrawManager) {
        if (mArrayOfVertices.size < 2) {
            return
        }
        this.calculateLeftRightUpDown()
        //draw auxiliary shapes
        val arrPoints = arrayListOf(mTopLeftScaled, mTopRightScaled, mDownRightScaled, mDownLeftScaled, mTopLeftScaled)
        val arrScaledToSend = ArrayList<SCPointW>()
        for (item in arrPoints) {
            arrScaledToSend.add(SCDrawingDefines.copySCPointWFToSCPointW(item))
        }
        // The shared mShapeOption is switched to DASH only around this call and then put back, so
        // the axes and grid lines queued afterwards keep the original line mode.
        val backupType = this.mShapeOption.mode
        this.mShapeOption.mode = SCBrushMode.DASH
        drawManager.queueDrawLine(
            arrScaledToSend,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            this.mShapeOption,
            true,
            false,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
        this.mShapeOption.mode = backupType
    }

    /**
     * Seeds the two vertices at fixed fractions of the visible area before drawGraph reads them.
     * Example: a 1000×800 view gives (400,300) and (650,540), a rectangle centred at (525,420).
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        //vertex1
        val valX = (drawManager.mVisibleSize.width / 2 - 100).toFloat()
        val valY = (drawManager.mVisibleSize.height / 2 - 100).toFloat()
        val imgVertex1 = SCPointWF(valX, valY)
        val vertex1 = SCVertex(imgVertex1, true)
        mArrayOfVertices.add(vertex1)
        //vertex2
        val valX2 = (drawManager.mVisibleSize.width * 3 / 4 - 100).toFloat()
        val valY2 = (drawManager.mVisibleSize.height * 4 / 5 - 100).toFloat()
        val imgVertex2 = SCPointWF(valX2, valY2)
        val vertex2 = SCVertex(imgVertex2, true)
        mArrayOfVertices.add(vertex2)
        this.recalculatePositionalVariables()
        this.drawGraph(drawManager, sendData = true, removeSupplementViews = false)
        //draw auxiliary shapes
        this.drawAuxiliaryShapes(sendGraphData = true, drawManager = drawManager)
    }

    /**
     * The order of steps matters: corners are refreshed, then zoom-mapped, and only then do the
     * outline, the spacing choice, the model update and every queued line read the scaled fields.
     * When removeSupplementViews is true the dashed outline is skipped, but the axes and grid are
     * still queued; with fewer than two vertices only the base class drawing runs.
     */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 2) {
            return
        }
        this.calculateLeftRightUpDown()
        //calculate positions after scaled
        mPointCenterScaled = mPointCenter.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0F,
            1F / drawManager.mZoomScale
        )
        // Like the center above, each corner gets the horizontal zoom offset, a zero vertical
        // offset and 1 / mZoomScale, so all five points are mapped the same way and stay
        // consistent with each other.
        mTopLeftScaled = mTopLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0F,
            1F / drawManager.mZoomScale
        )
        mTopRightScaled = mTopRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0F,
            1F / drawManager.mZoomScale
        )
        mDownRightScaled = mDownRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0F,
            1F / drawManager.mZoomScale
        )
        mDownLeftScaled = mDownLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0F,
            1F / drawManager.mZoomScale
        )
        //draw auxiliary shapes
        if (!removeSupplementViews) {
            this.drawAuxiliaryShapes(sendGraphData = false, drawManager = drawManager)
        }
        //calculate line gap number
        var offsetLine: Int = mMultiPadding * 24

        // Spacing depends on the scaled rectangle width: 48 by default, 40 when narrower than 300,
        // 60 when wider than 600. Example: width 250 gives 40, width 450 keeps 48, width 700 gives
        // 60.
        if ((mTopRightScaled.x - mTopLeftScaled.x) < (mMultiPadding * 150).toFloat()) {
            offsetLine = mMultiPadding * 20
        }
        if ((mTopRightScaled.x - mTopLeftScaled.x) > (mMultiPadding * 300).toFloat()) {
            offsetLine = mMultiPadding * 30
        }
        //update the coordinate model
        this.calculateCoordinate(drawManager, offsetLine)
        // The grid branches recolour the shared mShapeOption to grid gray; this saved colour is
        // restored so the axes queued at the end use the original colour.
        val backupColor = mShapeOption.color
        if (mShapeType == 2003 ||
            mShapeType == 2004
        ) {
            // Half-extents of the grid: the whole segments that fit between the origin and the top
            // edge, or the left edge, times the spacing, so marks stop on a segment boundary
            // rather than at the outline. Example: center (200,175), left edge 100, top edge 100,
            // spacing 48 give counts 1 and 1, so both extents are 48.
            val segmentHeight = mMyModel.mCountOfSegmentsTop * mMyModel.mNumOfPixelInOneSegment
            val segmentWidth = mMyModel.mCountOfSegmentsLeft * mMyModel.mNumOfPixelInOneSegment
            var x = mPointCenterScaled.x - segmentWidth.toFloat()
            // Vertical marks start at the leftmost whole segment and step by the spacing until a
            // quarter spacing short of the right edge. Example: center x 200, extent 48, right
            // edge 300, spacing 48 give x = 152, 200, 248; 296 exceeds 288 and ends the loop, and
            // the mark at 200 falls on the y axis itself.
            while (x <= mTopRightScaled.x - offsetLine / 4) {
                // The marked variant draws a short tick rising 5 units above the horizontal axis
                // instead of a full grid line.
                if (mShapeType == 2003) {
                    drawManager.queueDrawLine(
                        arrayListOf(
                            SCPointW(
                                (4 * x).toInt(),
                                (4 * (mPointCenterScaled.y - mLengthOfScale * mMultiPadding)).toInt()
                            ),
                            SCPointW(
                                (4 * x).toInt(),
                                (4 * mPointCenterScaled.y).toInt()
                            )
                        ),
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
                } else {
                    // The meshed variant draws a grid line spanning the same extent above and
                    // below the origin, in grid gray, and restores the colour right after each
                    // line.
                    mShapeOption.color = SCBrushColor.SCBrushColorGridGray
                    val updateY = segmentHeight.toFloat()
                    drawManager.queueDrawLine(
                        arrayListOf(
                            SCPointW(
                                (4 * x).toInt(),
                                (4 * (mPointCenterScaled.y - updateY)).toInt()
                            ),
                            SCPointW(
                                (4 * x).toInt(),
                                (4 * (mPointCenterScaled.y + updateY)).toInt()
                            )
                        ),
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
                    mShapeOption.color = backupColor
                }
                x += offsetLine.toFloat()
            }
            // Horizontal marks use the same stepping along y, from the topmost whole segment down
            // to a quarter spacing above the bottom edge.
            var y = mPointCenterScaled.y - segmentHeight
            while (y <= mDownRightScaled.y - offsetLine / 4) {
                // Ticks start on the vertical axis and reach 5 units to the right; the zero
                // multiplier keeps the start exactly at center x.
                if (mShapeType == 2003) {
                    drawManager.queueDrawLine(
                        arrayListOf(
                            SCPointW(
                                (4 * (mPointCenterScaled.x - mMultiPadding * 0)).toInt(),
                                (4 * y).toInt()
                            ),
                            SCPointW(
                                (4 * (mPointCenterScaled.x + mLengthOfScale * mMultiPadding)).toInt(),
                                (4 * y).toInt()
                            )
                        ),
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
                } else {
                    mShapeOption.color = SCBrushColor.SCBrushColorGridGray
                    drawManager.queueDrawLine(
                        arrayListOf(
                            SCPointW(
                                (4 * (mPointCenterScaled.x - segmentWidth)).toInt(),
                                (4 * y).toInt()
                            ),
                            SCPointW(
                                (4 * (mPointCenterScaled.x + segmentWidth)).toInt(),
                                (4 * y).toInt()
                            )
                        ),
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
                    mShapeOption.color = backupColor
                }
                y += offsetLine.toFloat()
            }
        }
        // The half-spacing mesh reruns calculateCoordinate with half the spacing, so the stored
        // model reports the finer spacing and its larger segment counts. Example: spacing 48
        // becomes 24, and with the center 75 below the top edge the count becomes (75 - 6) / 24 →
        // 2, an extent of 48.
        if (mShapeType == 2005) {
            // Gray is set once for this whole block and restored at its end, rather than around
            // each line as in the meshed branch.
            mShapeOption.color = SCBrushColor.SCBrushColorGridGray
            val config = offsetLine / 2
            this.calculateCoordinate(drawManager, config)
            val segmentHeight = mMyModel.mCountOfSegmentsTop * mMyModel.mNumOfPixelInOneSegment
            val segmentWidth = mMyModel.mCountOfSegmentsLeft * mMyModel.mNumOfPixelInOneSegment
            var x = mPointCenterScaled.x - segmentWidth.toFloat()
            while (x <= mTopRightScaled.x - config / 4) {
                drawManager.queueDrawLine(
                    arrayListOf(
                        SCPointW(
                            (4 * x).toInt(),
                            (4 * (mPointCenterScaled.y - segmentHeight)).toInt()
                        ),
                        SCPointW(
                            (4 * x).toInt(),
                            (4 * (mPointCenterScaled.y + segmentHeight)).toInt()
                        )
                    ),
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
                x += config.toFloat()
            }
            var y = mPointCenterScaled.y - segmentHeight
            while (y <= mDownRightScaled.y - config / 4) {
                drawManager.queueDrawLine(
                    arrayListOf(
                        SCPointW(
                            (4 * (mPointCenterScaled.x - segmentWidth)).toInt(),
                            (4 * y).toInt()
                        ),
                        SCPointW(
                            (4 * (mPointCenterScaled.x + segmentWidth)).toInt(),
                            (4 * y).toInt()
                        )
                    ),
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
                y += config.toFloat()
            }
            mShapeOption.color = backupColor
        }
        //->
        drawManager.queueDrawLine(
            arrayListOf(
                SCPointW(
                    (4 * mTopLeftScaled.x).toInt(),
                    (4 * mPointCenterScaled.y).toInt()
                ),
                SCPointW(
                    (4 * mTopRightScaled.x).toInt(),
                    (4 * mPointCenterScaled.y).toInt()
                )
            ),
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
        // Arrowhead at the right end of the x axis: a three-point polyline from 12 left and 6
        // above the tip, to the tip, to 12 left and 6 below.
        drawManager.queueDrawLine(
            arrayListOf(
                SCPointW(
                    (4 * (mTopRightScaled.x - mMultiPadding * 6.0)).toInt(),
                    (4 * (mPointCenterScaled.y - mMultiPadding * 3.0)).toInt()
                ),
                SCPointW(
                    (4 * mTopRightScaled.x).toInt(),
                    (4 * mPointCenterScaled.y).toInt()
                ),
                SCPointW(
                    (4 * (mTopRightScaled.x - mMultiPadding * 6.0)).toInt(),
                    (4 * (mPointCenterScaled.y + mMultiPadding * 3.0)).toInt()
                )
            ),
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
        //^
        drawManager.queueDrawLine(
            arrayListOf(
                SCPointW(
                    (4 * mPointCenterScaled.x).toInt(),
                    (4 * mTopLeftScaled.y).toInt()
                ),
                SCPointW(
                    (4 * mPointCenterScaled.x).toInt(),
                    (4 * mDownLeftScaled.y).toInt()
                )
            ),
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
        // Arrowhead at the top of the y axis, where y is smallest: the polyline spreads 6 to
        // either side of center x, 12 below the tip.
        drawManager.queueDrawLine(
            arrayListOf(
                SCPointW(
                    (4 * (mPointCenterScaled.x - mMultiPadding * 3.0)).toInt(),
                    (4 * (mTopLeftScaled.y + mMultiPadding * 6.0)).toInt()
                ),
                SCPointW(
                    (4 * mPointCenterScaled.x).toInt(),
                    (4 * mTopLeftScaled.y).toInt()
                ),
                SCPointW(
                    (4 * (mPointCenterScaled.x + mMultiPadding * 3.0)).toInt(),
                    (4 * (mTopLeftScaled.y + mMultiPadding * 6.0)).toInt()
                )
            ),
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
    }

    /**
     * Registers the model with the data source only after the base post-processing has run.
     */
    override fun postprocessingGraph(drawManager: SCDrawManager) {
        super.postprocessingGraph(drawManager)
        drawManager.mDataSource.reservoirCoordinateSystems().add(mMyModel)
    }

    /**
     * Fills mMyModel from the scaled center and corners, so drawGraph must have set those first;
     * the origin's y is shifted by mTopOffset. Counts subtract a quarter spacing (integer
     * division), then truncate toward zero: 75 pixels above the center with spacing 40 gives (75 -
     * 10) / 40 → 1, and a flat rectangle gives (0 - 10) / 40 → 0. Bottom and right copy top and
     * left because the origin is the midpoint.
     */
    private fun calculateCoordinate(drawManager: SCDrawManager, segmentLength: Int) {
        mMyModel.mAxisCenter = SCPointWF(
            mPointCenterScaled.x,
            mPointCenterScaled.y + drawManager.mTopOffset
        )
        mMyModel.mNumOfPixelInOneSegment = segmentLength
        mMyModel.mCountOfSegmentsTop =
            ((mPointCenterScaled.y - mTopRightScaled.y - segmentLength / 4) / segmentLength.toFloat()).toInt()
        mMyModel.mCountOfSegmentsBottom = mMyModel.mCountOfSegmentsTop
        mMyModel.mCountOfSegmentsLeft =
            ((mPointCenterScaled.x - mTopLeftScaled.x - segmentLength / 4) / segmentLength.toFloat()).toInt()
        mMyModel.mCountOfSegmentsRight = mMyModel.mCountOfSegmentsLeft
        // Only true is written here: 2003 sets mMarked, 2004 and 2005 set mMeshed, and any other
        // type leaves both flags as they were.
        if (mShapeType == 2003) {
            mMyModel.mMarked = true
        } else if (mShapeType == 2004
            || mShapeType == 2005
        ) {
            mMyModel.mMeshed = true
        }
    }
}
