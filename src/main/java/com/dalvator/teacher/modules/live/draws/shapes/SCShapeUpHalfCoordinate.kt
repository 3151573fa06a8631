/*
 * Draws an upper-half coordinate system. Two vertices span a rectangle; the x axis runs along its
 * bottom edge, and the y axis rises from the middle of that edge to the top, each ending in an
 * arrowhead. calculateLeftRightUpDown turns the vertices into a center and four corners. drawGraph
 * then derives zoomed copies of those points, picks a step length from the box width, fills
 * mMyModel through calculateCoordinate and queues every line on the SCDrawManager. The shape type
 * picks the decoration: 2011 adds tick marks, 2012 a grey grid at the full step and 2013 a grey
 * grid at half the step; postprocessingGraph then hands mMyModel to the data source.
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
 * 上半坐标系
 */
class SCShapeUpHalfCoordinate : SCShapeGeneric(SCShapeAbstract.kShapeUpHalfCoordinate, false) {
    /**
     * Unscaled center and corners, rebuilt from the two vertices by calculateLeftRightUpDown; the
     * center sits at the middle of the bottom edge, not the middle of the box.
     */
    private var mPointCenter = SCPointWF(0f, 0f)
    private var mTopLeft = SCPointWF(0f, 0f)
    private var mTopRight = SCPointWF(0f, 0f)
    private var mDownRight = SCPointWF(0f, 0f)
    private var mDownLeft = SCPointWF(0f, 0f)
    /**
     * Copies of the center and corners built with newPointOffsetBy from the manager's zoomed x
     * offset and 1f / mZoomScale. Only drawGraph sets them and drawAuxiliaryShapes reads them, so
     * they stay at the origin until drawGraph has run once.
     */
    private var mPointCenterScaled = SCPointWF(0f, 0f)
    private var mTopLeftScaled = SCPointWF(0f, 0f)
    private var mTopRightScaled = SCPointWF(0f, 0f)
    private var mDownRightScaled = SCPointWF(0f, 0f)
    private var mDownLeftScaled = SCPointWF(0f, 0f)
    /**
     * Multiplied by 6.0 and 3.0 to size each arrowhead: 12 units back along the axis and 6 units
     * to each side.
     */
    private val mMultiPadding = 2
    /**
     * Length of a type-2011 tick: upward from the x axis and to the right of the y axis.
     */
    private val mLengthOfScale = 6
    /**
     * Coordinate description refilled by calculateCoordinate on each drawGraph and registered with
     * the data source in postprocessingGraph; the same instance is reused across redraws.
     */
    private var mMyModel = SCCoordinatesModel()

    //region SCShapeGeneric

    override fun dataSendingInterval(): Int {
        // Any type other than the three coordinate variants falls back to 300.
        return when (mShapeType) {
            2011 -> 500
            2012 -> 1000
            2013 -> 2000
            else -> 300
        }
    }

    /**
     * Same center rule as calculateLeftRightUpDown: x is the midpoint and y the larger of the two
     * vertex y values. For example, (500,300) and (800,540) give (650,540). Returns the origin
     * until both vertices exist.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        val pointA: SCPointWF = mArrayOfVertices[0].mCurrPoint
        val pointB: SCPointWF = mArrayOfVertices[1].mCurrPoint
        val axisPointX = (pointA.x + pointB.x) / 2
        val axisPointY = max(pointA.y, pointB.y)
        return SCPointWF(axisPointX, axisPointY)
    }

    /**
     * Uses the unscaled corners, so the box is in the vertices' own space rather than the zoomed
     * one; with fewer than two vertices the previous mBoundingBox is left as it was.
     */
    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 2) {
            return
        }
        calculateLeftRightUpDown()
        mBoundingBox =
            boundingRecForPoints(arrayListOf(mTopLeft, mTopRight, mDownRight, mDownLeft))
    }

    //endregion

    //region 绘制辅助图形
    private fun drawAuxiliaryShapes(sendGraphData: Boolean, drawManager: SCDrawManager) {
        // Outlines the scaled rectangle as a closed dashed loop of five points, the first corner
        // repeated last. It reads the scaled corners, so it must run after drawGraph has set them,
        // as both callers arrange.
        if (mArrayOfVertices.size < 2) {
            return
        }
        calculateLeftRightUpDown()
        val autoLineArray =
            arrayOf(mTopLeftScaled, mTopRightScaled, mDownRightScaled, mDownLeftScaled, mTopLeftScaled)
        val lineArray = arrayListOf(*autoLineArray)
        val arrayOfPoints = ArrayList<SCPointW>()
        for (point in lineArray) {
            arrayOfPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(point))
        }
        // The brush mode is shared shape state, so DASH applies only to this one queued outline
        // and is restored right after; this call passes false in the slot where drawGraph passes
        // sendData.
        val brushTypeBackup: SCBrushMode = mShapeOption.mode
        mShapeOption.mode = SCBrushMode.DASH
        // Points, visible size and top offset are all multiplied by 4, so the points and the
        // bounds queued with them share one scale; every queueDrawLine in this class follows the
        // same pattern.
        drawManager.queueDrawLine(
            arrayOfPoints,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            false,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        mShapeOption.mode = brushTypeBackup
    }

    //endregion

    //region SCGraphGeneric

    override fun initGraph(drawManager: SCDrawManager) {
        // Places two default vertices from the integer visible size, with integer division before
        // the float subtraction. For example, 1200×800 puts the first vertex at (500,300) and the
        // second at (900-100, 640-100) = (800,540).
        super.initGraph(drawManager)
        val centerX: Float = drawManager.mVisibleSize.width / 2 - 100f
        val centerY: Float = drawManager.mVisibleSize.height / 2 - 100f
        val center = SCPointWF(centerX, centerY)
        val centerVertex = SCVertex(center, true)
        mArrayOfVertices.add(centerVertex)
        val xRight: Float = drawManager.mVisibleSize.width * 3 / 4 - 100f
        val yRight: Float = drawManager.mVisibleSize.height * 4 / 5 - 100f
        val pointRight = SCPointWF(xRight, yRight)
        val vertexRight = SCVertex(pointRight, true)
        mArrayOfVertices.add(vertexRight)
        // drawGraph must run before drawAuxiliaryShapes so the scaled corners exist when the
        // outline is built.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
        drawAuxiliaryShapes(true, drawManager)
    }

    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        // Everything below needs both vertices; the base drawGraph still runs when only one
        // exists.
        if (mArrayOfVertices.size < 2) return
        calculateLeftRightUpDown()
        // Each point is built with the same x offset, a zero y offset and the scale 1f /
        // mZoomScale.
        mPointCenterScaled = mPointCenter.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f,
            1f / drawManager.mZoomScale
        )
        mTopLeftScaled = mTopLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f,
            1f / drawManager.mZoomScale
        )
        mTopRightScaled = mTopRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f,
            1f / drawManager.mZoomScale
        )
        mDownRightScaled = mDownRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f,
            1f / drawManager.mZoomScale
        )
        mDownLeftScaled = mDownLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f,
            1f / drawManager.mZoomScale
        )
        // removeSupplementViews true skips only the dashed outline; the axes and decorations are
        // queued either way.
        if (!removeSupplementViews) {
            drawAuxiliaryShapes(false, drawManager)
        }
        // One list is reused for every line and cleared after each queueDrawLine, so each call
        // gets only its own two or three points.
        var arrayOfPoints = ArrayList<SCPointW>()
        val width = mTopRightScaled.x - mTopLeftScaled.x
        val height = mDownLeftScaled.y - mTopLeftScaled.y
        var scaleLength: Int
        // Picks the step from the scaled box width against the integer visible width. With width
        // 1200, a box of 300 is below 400 and gives 1200/30 = 40; a box of 500 gives 48; a box of
        // 600 or more gives 60.
        scaleLength = if (width < drawManager.mVisibleSize.width / 3) {
            drawManager.mVisibleSize.width / 30
        } else if (width < drawManager.mVisibleSize.width / 2) {
            drawManager.mVisibleSize.width / 25
        } else {
            drawManager.mVisibleSize.width / 20
        }
        // Fills mMyModel from the step, which also yields the segment counts that set the grid
        // extents below.
        calculateCoordinate(drawManager, scaleLength)
        val graphColorBackup: SCBrushColor = mShapeOption.color
        if (mShapeType == 2011
            || mShapeType == 2012
        ) {
            // Grid extents come from whole segments only. With step 40, center (650,540) and top
            // 300, heigitpx = 5*40 = 200 and widitpx = 3*40 = 120.
            val heigitpx = mMyModel.mNumOfPixelInOneSegment * mMyModel.mCountOfSegmentsTop
            val widitpx = mMyModel.mNumOfPixelInOneSegment * mMyModel.mCountOfSegmentsRight
            // Vertical marks start a whole number of steps left of the center, so one lands on the
            // y axis. In the example they fall at 530, 570, … 770, seven in all, and the loop
            // stops a quarter step (10) short of the right edge, at 790.
            var xLength =
                mPointCenterScaled.x - widitpx.toFloat()
            while (xLength <= mDownRightScaled.x - (scaleLength / 4).toFloat()) {
                // Type 2011 draws a 6-unit tick above the bottom edge at each x; 2012 instead
                // draws a grey grid line from the axis up heigitpx.
                if (mShapeType == 2011) {
                    val pointTop = SCPointW(
                        (xLength * 4).toInt(),
                        ((mDownLeftScaled.y - mLengthOfScale) * 4).toInt()
                    )
                    val pointBottom = SCPointW(
                        (xLength * 4).toInt(),
                        ((mDownLeftScaled.y + 0) * 4).toInt()
                    )
                    arrayOfPoints.add(pointTop)
                    arrayOfPoints.add(pointBottom)
                    // Each queued line asks for a new entity ID, so every tick and grid line gets
                    // its own ID.
                    drawManager.queueDrawLine(
                        arrayOfPoints,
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
                        LoginManager.getUserId().toLong()
                    )
                    arrayOfPoints.clear()
                } else {
                    //region 网格虚线
                    mShapeOption.color = SCBrushColor.SCBrushColorGridGray
                    val pointTop = SCPointW(
                        (xLength * 4).toInt(),
                        ((mPointCenterScaled.y - heigitpx) * 4).toInt()
                    )
                    val pointBottom = SCPointW(
                        (xLength * 4).toInt(),
                        ((mPointCenterScaled.y + 0) * 4).toInt()
                    )

                    arrayOfPoints.add(pointTop)
                    arrayOfPoints.add(pointBottom)
                    drawManager.queueDrawLine(
                        arrayOfPoints,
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
                        LoginManager.getUserId().toLong()
                    )

                    arrayOfPoints.clear()
                    mShapeOption.color = graphColorBackup
                    //endregion
                }
                xLength += scaleLength.toFloat()
            }
            //from down left to top left
            var yLength = mDownLeftScaled.y - scaleLength.toFloat()
            while (yLength > mTopLeftScaled.y + (scaleLength / 4).toFloat()) {
                // 2011 puts a 6-unit tick to the right of the y axis; 2012 spans the grid line
                // from center.x - widitpx to center.x + widitpx.
                if (mShapeType == 2011) {
                    //region y轴刻度
                    val pointRight = SCPointW(
                        (((mPointCenterScaled.x - 0) * 4).toInt()),
                        (yLength * 4).toInt()
                    )
                    val pointLeft = SCPointW(
                        (((mPointCenterScaled.x + mLengthOfScale) * 4).toInt()),
                        (yLength * 4).toInt()
                    )

                    arrayOfPoints.add(pointRight)
                    arrayOfPoints.add(pointLeft)
                    drawManager.queueDrawLine(
                        arrayOfPoints,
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
                        LoginManager.getUserId().toLong()
                    )
                    arrayOfPoints.clear()
                    //endregion
                } else {
                    //region 网格虚线
                    mShapeOption.color = SCBrushColor.SCBrushColorGridGray
                    val pointRight = SCPointW(
                        (((mPointCenterScaled.x - widitpx) * 4).toInt()),
                        (yLength * 4).toInt()
                    )
                    val pointLeft = SCPointW(
                        (((mPointCenterScaled.x + widitpx) * 4).toInt()),
                        (yLength * 4).toInt()
                    )

                    arrayOfPoints.add(pointRight)
                    arrayOfPoints.add(pointLeft)
                    drawManager.queueDrawLine(
                        arrayOfPoints,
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
                        LoginManager.getUserId().toLong()
                    )
                    arrayOfPoints.clear()

                    mShapeOption.color = graphColorBackup
                    //endregion
                }
                yLength -= scaleLength.toFloat()
            }
        }
        // 2013 halves the step with integer division and recomputes mMyModel, so the stored model
        // describes the half step. In the example, 40 becomes 20, giving 11 top segments, 7 per
        // side, widitpx 140 and heigitpx 220.
        if (mShapeType == 2013) {
            scaleLength /= 2
            calculateCoordinate(drawManager, scaleLength)
            val heigitpx = mMyModel.mNumOfPixelInOneSegment * mMyModel.mCountOfSegmentsTop
            val widitpx = mMyModel.mNumOfPixelInOneSegment * mMyModel.mCountOfSegmentsRight
            //region 网格虚线
            mShapeOption.color = SCBrushColor.SCBrushColorGridGray
            var xLength =
                mPointCenterScaled.x - widitpx.toFloat()
            while (xLength <= mDownRightScaled.x - (scaleLength / 4).toFloat()) {
                val pointTop = SCPointW(
                    (xLength * 4).toInt(),
                    ((mDownLeftScaled.y - heigitpx) * 4).toInt()
                )
                val pointBottom = SCPointW(
                    (xLength * 4).toInt(),
                    ((mDownLeftScaled.y + 0) * 4).toInt()
                )

                arrayOfPoints.add(pointTop)
                arrayOfPoints.add(pointBottom)
                drawManager.queueDrawLine(
                    arrayOfPoints,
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
                    LoginManager.getUserId().toLong()
                )

                arrayOfPoints.clear()
                xLength += scaleLength.toFloat()
            }
            //from down left to top left
            var yLength = mDownLeftScaled.y - scaleLength.toFloat()
            while (yLength > mTopLeftScaled.y + (scaleLength / 4).toFloat()) {
                val pointRight = SCPointW(
                    (((mPointCenterScaled.x - widitpx) * 4).toInt()),
                    (yLength * 4).toInt()
                )
                val pointLeft = SCPointW(
                    (((mPointCenterScaled.x + widitpx) * 4).toInt()),
                    (yLength * 4).toInt()
                )
                arrayOfPoints.add(pointRight)
                arrayOfPoints.add(pointLeft)
                drawManager.queueDrawLine(
                    arrayOfPoints,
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
                    LoginManager.getUserId().toLong()
                )

                arrayOfPoints.clear()
                yLength -= scaleLength.toFloat()
            }
            mShapeOption.color = graphColorBackup
            //endregion
        }
        //region x y轴
        //下  水平方向 x轴
        var atPointSrc = SCPointW(
            (mTopLeftScaled.x * 4).toInt(),
            (mPointCenterScaled.y * 4).toInt()
        )
        // The x axis spans the full box width at the center's y, which is the bottom edge, and is
        // queued after all decorations.
        var toPointSrc = SCPointW(
            (mTopRightScaled.x * 4).toInt(),
            (mPointCenterScaled.y * 4).toInt()
        )
        arrayOfPoints.add(atPointSrc)
        arrayOfPoints.add(toPointSrc)
        drawManager.queueDrawLine(
            arrayOfPoints,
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
            LoginManager.getUserId().toLong()
        )
        arrayOfPoints.clear()
        // Right-end arrowhead as a three-point polyline with wings 12 back and 6 above and below.
        // For example, tip (800,540) gives wings (788,534) and (788,546), each then multiplied by
        // 4.
        val arrowPointRT = SCPointW(
            ((mTopRightScaled.x - mMultiPadding * 6.0) * 4).toInt(),
            ((mPointCenterScaled.y - mMultiPadding * 3.0) * 4).toInt()
        )
        toPointSrc = SCPointW(
            (mTopRightScaled.x * 4).toInt(),
            (mPointCenterScaled.y * 4).toInt()
        )
        val arrowPointRD = SCPointW(
            ((mTopRightScaled.x - mMultiPadding * 6.0) * 4).toInt(),
            ((mPointCenterScaled.y + mMultiPadding * 3.0) * 4).toInt()
        )
        arrayOfPoints.add(arrowPointRT)
        arrayOfPoints.add(toPointSrc)
        arrayOfPoints.add(arrowPointRD)
        drawManager.queueDrawLine(
            arrayOfPoints,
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
            LoginManager.getUserId().toLong()
        )
        arrayOfPoints.clear()
        //右 竖轴 y轴
        atPointSrc = SCPointW(
            (mPointCenterScaled.x * 4).toInt(),
            (mTopLeftScaled.y * 4).toInt()
        )
        // The y axis runs from the top edge down to the center only, so it covers just the upper
        // half.
        toPointSrc = SCPointW(
            (mPointCenterScaled.x * 4).toInt(),
            (mPointCenterScaled.y * 4).toInt()
        )

        arrayOfPoints.add(atPointSrc)
        arrayOfPoints.add(toPointSrc)
        drawManager.queueDrawLine(
            arrayOfPoints,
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
            LoginManager.getUserId().toLong()
        )

        arrayOfPoints.clear()
        // Upward arrowhead with wings 6 left and right and 12 below the tip. For example, tip
        // (650,300) gives wings (644,312) and (656,312).
        val arrowPointUL = SCPointW(
            ((mPointCenterScaled.x - mMultiPadding * 3.0) * 4).toInt(),
            ((mTopLeftScaled.y + mMultiPadding * 6.0) * 4).toInt()
        )
        val arrowPointU = SCPointW(
            (mPointCenterScaled.x * 4).toInt(),
            (mTopLeftScaled.y * 4).toInt()
        )
        val arrowPointUR = SCPointW(
            ((mPointCenterScaled.x + mMultiPadding * 3.0) * 4).toInt(),
            ((mTopLeftScaled.y + mMultiPadding * 6.0) * 4).toInt()
        )
        arrayOfPoints.add(arrowPointUL)
        arrayOfPoints.add(arrowPointU)
        arrayOfPoints.add(arrowPointUR)
        drawManager.queueDrawLine(
            arrayOfPoints,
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
            LoginManager.getUserId().toLong()
        )

        arrayOfPoints.clear()
        //endregion
    }

    /**
     * Stores the axis center with mTopOffset added to y, unlike the drawn points, which are only
     * multiplied by 4. Segment counts leave a quarter-step margin and round down, as the loops do.
     * The bottom count is 0 because there is no lower half, and the right count copies the left
     * because the center is the horizontal midpoint.
     */
    private fun calculateCoordinate(drawManager: SCDrawManager, scaleLength: Int) {
        mMyModel.mAxisCenter = SCPointWF(
            mPointCenterScaled.x,
            mPointCenterScaled.y + drawManager.mTopOffset
        )
        mMyModel.mNumOfPixelInOneSegment = scaleLength
        mMyModel.mCountOfSegmentsTop =
            ((mPointCenterScaled.y - mTopRightScaled.y - (scaleLength / 4).toFloat()) / scaleLength.toFloat()).toInt()
        mMyModel.mCountOfSegmentsBottom = 0
        mMyModel.mCountOfSegmentsLeft =
            ((mPointCenterScaled.x - mTopLeftScaled.x - (scaleLength / 4).toFloat()) / scaleLength.toFloat()).toInt()
        mMyModel.mCountOfSegmentsRight = mMyModel.mCountOfSegmentsLeft
        mMyModel.mMarked = (mShapeType == 2011)
        mMyModel.mMeshed =
            (mShapeType == 2012
                    || mShapeType == 2013)
    }

    /**
     * Runs the base post-processing first, then adds mMyModel to the data source's
     * coordinate-system collection. The model holds whatever the last drawGraph computed, so
     * calling this before any draw hands over the default model.
     */
    override fun postprocessingGraph(drawManager: SCDrawManager) {
        super.postprocessingGraph(drawManager)
        drawManager.mDataSource.reservoirCoordinateSystems().add(mMyModel)
    }

    //endregion

    private fun calculateLeftRightUpDown() {
        // Builds the center and four corners of the box spanned by the two vertices, in either
        // order. For example, (800,540) and (500,300) give top-left (500,300), top-right
        // (800,300), bottom-right (800,540), bottom-left (500,540) and center (650,540). With
        // fewer than two vertices the previous points stay.
        if (mArrayOfVertices.size < 2) {
            return
        }
        val pointA: SCPointWF = mArrayOfVertices[0].mCurrPoint
        val pointB: SCPointWF = mArrayOfVertices[1].mCurrPoint
        val axisPointX = (pointA.x + pointB.x) / 2
        val axisPointY = max(pointA.y, pointB.y)
        mPointCenter = SCPointWF(axisPointX, axisPointY)
        var leftX = min(pointA.x, pointB.x)
        var topY = min(pointA.y, pointB.y)
        mTopLeft = SCPointWF(leftX, topY)
        var rightX = max(pointA.x, pointB.x)
        topY = min(pointA.y, pointB.y)
        mTopRight = SCPointWF(rightX, topY)
        var bottomX = max(pointA.x, pointB.x)
        var bottomY = max(pointA.y, pointB.y)
        mDownRight = SCPointWF(bottomX, bottomY)
        bottomX = min(pointA.x, pointB.x)
        bottomY = max(pointA.y, pointB.y)
        mDownLeft = SCPointWF(bottomX, bottomY)
    }
}
