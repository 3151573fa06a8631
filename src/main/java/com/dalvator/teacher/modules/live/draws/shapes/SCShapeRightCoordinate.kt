/*
 * Draws a right-angle coordinate system with L-shaped axes and arrow heads, spanning the rectangle
 * between two vertices, and can add tick marks or a grey grid. Each corner is computed from the
 * vertices, scaled through the draw manager, and then queued as line segments. The segment layout
 * is also written into myModel. postprocessingGraph later adds myModel to the data source's
 * coordinate-system reservoir, so drawGraph must run first for the model to reflect the current
 * geometry. Grid passes change the shared mShapeOption.color for a while and set it back
 * afterwards.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.max
import kotlin.math.min

// Shape types: 2007 = axes with tick marks, 2008 = meshed grid, 2009 = meshed grid with half-size segments
class SCShapeRightCoordinate : SCShapeGeneric(SCShapeAbstract.kShapeRightCoordinate, false) {


    /**
     * Unscaled corners of the rectangle spanned by the first two vertices. They are assigned only
     * in calculateTopDownLeftRight, so any reader must check first that two vertices exist, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mTopLeft: SCPointWF
    private lateinit var mTopRight: SCPointWF
    private lateinit var mDownLeft: SCPointWF
    private lateinit var mDownRight: SCPointWF
    /**
     * Corners after applying the draw manager's zoom. Every line drawn in drawGraph uses these,
     * not the unscaled corners.
     */
    private var mTopLeftScaled = SCPointWF(0f, 0f)
    private var mTopRightScaled = SCPointWF(0f, 0f)
    private var mDownRightScaled = SCPointWF(0f, 0f)
    private var mDownLeftScaled = SCPointWF(0f, 0f)
    /**
     * Segment layout of the axes, refilled by calculateCoordinateModel on each drawGraph and
     * handed to the data source in postprocessingGraph.
     */
    var myModel = SCCoordinatesModel()

    /**
     * Length of a tick mark in the axes-with-ticks variant, in scaled units. Horizontal-axis ticks
     * rise above the axis and vertical-axis ticks extend to its right, so they point into the
     * quadrant.
     */
    private val mLengthOfScale = 6

    /**
     * Sorts the two vertices into corners whatever direction they were dragged in. For example,
     * pt0=(300,50) and pt1=(100,250) give top-left (100,50) and down-right (300,250). With fewer
     * than two vertices the corners stay as they were.
     */
    private fun calculateTopDownLeftRight() {

        if (mArrayOfVertices.size < 2) {
            return
        }

        val pt0 = mArrayOfVertices[0].mCurrPoint
        val pt1 = mArrayOfVertices[1].mCurrPoint
        mTopLeft = SCPointWF(min(pt0.x, pt1.x), min(pt0.y, pt1.y))
        mTopRight = SCPointWF(max(pt0.x, pt1.x), min(pt0.y, pt1.y))
        mDownLeft = SCPointWF(min(pt0.x, pt1.x), max(pt0.y, pt1.y))
        mDownRight = SCPointWF(max(pt0.x, pt1.x), max(pt0.y, pt1.y))
    }

    /**
     * The denser variants get longer intervals: the half-size grid gets the longest and the
     * tick-mark axes the shortest, and any other type falls back to 300.
     */
    override fun dataSendingInterval(): Int {

        when (mShapeType) {
            2009 -> return 2000
            2008 -> return 1000
            2007 -> return 500
        }
        return 300

    }


    /**
     * The axis origin is the unscaled down-left corner, where the two axes meet. It returns (0,0)
     * until two vertices exist.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }

        this.calculateTopDownLeftRight()

        return mDownLeft
    }

    override fun calculateBoundingBox() {

        if (mArrayOfVertices.size < 2) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }
        // The box covers all four corners, which is the same as the rectangle between the two
        // vertices.
        this.calculateTopDownLeftRight()
        var arr = ArrayList<SCPointWF>()
        arr.add(mTopLeft)
        arr.add(mTopRight)
        arr.add(mDownRight)
        arr.add(mDownLeft)
        mBoundingBox = boundingRecForPoints(arr)
    }

    /**
     * Places a default shape over the middle third of the visible area, with vertices at one third
     * and two thirds of its width and height. It then draws at once with sendData true.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        var vertex1 = SCVertex(
            SCPointWF(
                drawManager.mVisibleSize.width / 3f,
                drawManager.mVisibleSize.height / 3f
            )
        )
        mArrayOfVertices.add(vertex1)
        vertex1 = SCVertex(
            SCPointWF(
                drawManager.mVisibleSize.width * 2 / 3f,
                drawManager.mVisibleSize.height * 2 / 3f
            )
        )
        mArrayOfVertices.add(vertex1)
        this.recalculatePositionalVariables()
        this.drawGraph(drawManager, true, false)
        return
    }

    override fun drawGraph(
        drawManager: SCDrawManager, sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 2) {
            return
        }

        // Corners are recomputed on each draw so that moved vertices take effect before scaling.
        this.calculateTopDownLeftRight()

        // Each corner is offset by the zoomed X offset, with no Y offset, and passed the
        // reciprocal of the zoom scale.
        mTopLeftScaled = mTopLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
        )
        mTopRightScaled = mTopRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
        )
        mDownRightScaled = mDownRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
        )
        mDownLeftScaled = mDownLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
        )

        var linePTs = ArrayList<SCPointW>()
        var myLength = 0f;
        val width = mTopRightScaled.x - mTopLeftScaled.x;
        val height = mDownLeftScaled.y - mTopLeftScaled.y;

        // Segment length depends on how wide the shape is relative to the visible width. With a
        // visible width of 1200, a shape 300 wide gets 1200/30=40, one 500 wide gets 48, and wider
        // ones get 60. The divisions are integer divisions before the conversion to Float.
        myLength = if (width < drawManager.mVisibleSize.width / 3) {

            (drawManager.mVisibleSize.width / 30).toFloat()

        } else if (width < drawManager.mVisibleSize.width / 2) {
            (drawManager.mVisibleSize.width / 25).toFloat()
        } else {
            (drawManager.mVisibleSize.width / 20).toFloat()
        }

        val theLength = myLength.toInt()
        // Saved so that grid passes can switch to grid grey and then restore the shape's own
        // colour for the axes.
        val originalLineColor = mShapeOption.color

        // The model is filled before the grid loops, because deltaTop and deltaRight below are
        // read from it.
        this.calculateCoordinateModel(theLength, drawManager)

        if (mShapeType == 2008
            || mShapeType == 2007
        ) {

            // deltaTop and deltaRight are the lengths covered by whole segments. With a height of
            // 200 and a segment of 40, the count is (200-10)/40=4, so grid lines reach 160 above
            // the axis and stop below the arrow.
            val deltaTop = myModel.mNumOfPixelInOneSegment * myModel.mCountOfSegmentsTop
            val deltaRight = myModel.mNumOfPixelInOneSegment * myModel.mCountOfSegmentsRight
            var temX = mDownLeftScaled.x + theLength
            // Steps along the horizontal axis from one segment past the origin and stops a quarter
            // segment before the right end. With left 100, right 400 and length 40, lines fall at
            // 140, 180 … 380, and 420 fails the check against 390.
            while (temX <= mDownRightScaled.x - theLength / 4) {

                if (mShapeType == 2008) {

                    mShapeOption.color = SCBrushColor.SCBrushColorGridGray
                    // Coordinates and the visible size and top offset passed alongside are all
                    // multiplied by 4, keeping points and bounds at the same factor.
                    val lineStar = SCPointW((temX * 4).toInt(), ((mDownLeftScaled.y - deltaTop) * 4).toInt())
                    val lineEnd = SCPointW((temX * 4).toInt(), (mDownLeftScaled.y * 4).toInt())
                    linePTs.add(lineStar);
                    linePTs.add(lineEnd);
                    // Each line is queued on its own with a fresh entity ID. The list is cleared
                    // afterwards so the next call holds only its own two points.
                    drawManager.queueDrawLine(
                        linePTs, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
                        drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
                        drawManager.mPageNum, mShapeOption, true, sendData,
                        SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong()
                    );
                    linePTs.clear()
                    // The colour is restored after every grid line so that the branch leaves
                    // mShapeOption as it found it.
                    mShapeOption.color = originalLineColor

                } else {

                    val lineStar = SCPointW((temX * 4).toInt(), ((mDownLeftScaled.y - mLengthOfScale) * 4).toInt())
                    val lineEnd = SCPointW((temX * 4).toInt(), ((mDownLeftScaled.y + 0) * 4).toInt())
                    linePTs.add(lineStar);
                    linePTs.add(lineEnd);
                    drawManager.queueDrawLine(
                        linePTs, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
                        drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
                        drawManager.mPageNum, mShapeOption, true, sendData,
                        SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
                    );
                    linePTs.clear()
                }
                temX = temX + theLength
            }
            // Steps up the vertical axis. Y grows downward, so temY decreases, and the loop stops
            // a quarter segment below the top corner.
            var temY = mDownLeftScaled.y - theLength
            while (temY > mTopLeftScaled.y + theLength / 4) {

                if (mShapeType == 2008) {

                    mShapeOption.color = SCBrushColor.SCBrushColorGridGray
                    val lineStar = SCPointW((mDownLeftScaled.x * 4).toInt(), (temY * 4).toInt())
                    val lineEnd = SCPointW(((mDownLeftScaled.x + deltaRight) * 4).toInt(), (temY * 4).toInt())
                    linePTs.add(lineStar);
                    linePTs.add(lineEnd);
                    drawManager.queueDrawLine(
                        linePTs, drawManager.mVisibleSize.width * 4,
                        drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                        drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                        mShapeOption, true, sendData,
                        SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
                    );
                    linePTs.clear()
                    mShapeOption.color = originalLineColor

                } else {

                    val lineStar = SCPointW(((mDownLeftScaled.x - 0) * 4).toInt(), (temY * 4).toInt())
                    val lineEnd = SCPointW(((mDownLeftScaled.x + mLengthOfScale) * 4).toInt(), (temY * 4).toInt())
                    linePTs.add(lineStar);
                    linePTs.add(lineEnd);
                    drawManager.queueDrawLine(
                        linePTs, drawManager.mVisibleSize.width * 4,
                        drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                        drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                        mShapeOption, true, sendData,
                        SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
                    );
                    linePTs.clear()

                }

                temY = temY - theLength
            }
        }

        if (mShapeType == 2009) {

            // The half-size grid recomputes the model with half the segment length. This
            // overwrites the values from the first call, so the model handed on in
            // postprocessingGraph reports the finer segments.
            val deltaLengh = theLength / 2
            this.calculateCoordinateModel(deltaLengh, drawManager)

            val deltaTop = myModel.mNumOfPixelInOneSegment * myModel.mCountOfSegmentsTop
            val deltaRight = myModel.mNumOfPixelInOneSegment * myModel.mCountOfSegmentsRight
            // Grey is set once for the whole grid here, rather than per line, and is restored
            // after both loops.
            mShapeOption.color = SCBrushColor.SCBrushColorGridGray
            // Uses the same stepping and quarter-segment stop as the full grid, at half the
            // spacing. With deltaLengh 20, the stop margin is 20/4=5.
            var temX = mDownLeftScaled.x + deltaLengh
            while (temX <= mDownRightScaled.x - deltaLengh / 4) {

                val lineStar = SCPointW((temX * 4).toInt(), ((mDownLeftScaled.y - deltaTop) * 4).toInt())
                val lineEnd = SCPointW((temX * 4).toInt(), (mDownLeftScaled.y * 4).toInt())
                linePTs.add(lineStar);
                linePTs.add(lineEnd);
                drawManager.queueDrawLine(
                    linePTs, drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    mShapeOption, true, sendData,
                    SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
                );
                linePTs.clear()
                temX =temX + deltaLengh
            }
            var temY = mDownLeftScaled.y - deltaLengh
            while (temY > mTopLeftScaled.y + deltaLengh / 4) {


                val lineStar = SCPointW((mDownLeftScaled.x * 4).toInt(), (temY * 4).toInt())
                val lineEnd = SCPointW(((mDownLeftScaled.x + deltaRight) * 4).toInt(), (temY * 4).toInt())
                linePTs.add(lineStar);
                linePTs.add(lineEnd);
                drawManager.queueDrawLine(
                    linePTs, drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    mShapeOption, true, sendData,
                    SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
                );
                linePTs.clear()

                temY = temY - deltaLengh
            }

            mShapeOption.color = originalLineColor

        }

        // Both axes are sent as one three-point polyline, top-left to down-left to down-right, in
        // the original colour. All variants draw this part.
        var lineStar =
            SCPointW((mTopLeftScaled.x * 4).toInt(), (mTopLeftScaled.y * 4).toInt())
        var lineEnd =
            SCPointW((mDownLeftScaled.x * 4).toInt(), (mDownLeftScaled.y * 4).toInt())
        val drawEndEnd =
            SCPointW((mDownRightScaled.x * 4).toInt(), (mDownRightScaled.y * 4).toInt())
        linePTs.add(lineStar);
        linePTs.add(lineEnd);
        linePTs.add(drawEndEnd);
        drawManager.queueDrawLine(
            linePTs, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
            drawManager.mPageNum, mShapeOption, true, sendData,
            SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
        );
        linePTs.clear()

        // Arrow head at the top of the vertical axis
        lineStar =
            SCPointW(
                ((mTopLeftScaled.x - 6) * 4).toInt(),
                ((mTopLeftScaled.y + 6) * 4).toInt()

            )
        lineEnd =
            SCPointW((mTopLeftScaled.x * 4).toInt(), (mTopLeftScaled.y * 4).toInt())
        var lineEnd2 =
            SCPointW(
                ((mTopLeftScaled.x + 6) * 4).toInt(),
                ((mTopLeftScaled.y + 6) * 4).toInt()
            )
        linePTs.add(lineStar);
        linePTs.add(lineEnd);
        linePTs.add(lineEnd2);
        drawManager.queueDrawLine(
            linePTs, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
            drawManager.mPageNum, mShapeOption, true, sendData,
            SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
        );
        linePTs.clear()

        // Arrow head at the right end of the horizontal axis
        lineStar =
            SCPointW(
                ((mDownRightScaled.x - 6) * 4).toInt(),
                ((mDownRightScaled.y - 6) * 4).toInt()
            )
        lineEnd =
            SCPointW((mDownRightScaled.x * 4).toInt(), (mDownRightScaled.y* 4).toInt())
        lineEnd2 =
            SCPointW(
                ((mDownRightScaled.x - 6) * 4).toInt(),
                ((mDownRightScaled.y + 6) * 4).toInt()
            )
        linePTs.add(lineStar);
        linePTs.add(lineEnd);
        linePTs.add(lineEnd2);
        drawManager.queueDrawLine(
            linePTs, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID,
            drawManager.mPageNum, mShapeOption, true, sendData,
            SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
        );
        linePTs.clear()

        return
    }

    /**
     * Adds the model filled by the latest drawGraph to the data source's coordinate systems. It
     * adds the same myModel instance on every call.
     */
    override fun postprocessingGraph(drawManager: SCDrawManager) {
        super.postprocessingGraph(drawManager)
        drawManager.mDataSource.reservoirCoordinateSystems().add(myModel)

        return
    }

    /**
     * Fills myModel from the scaled corners. The centre is the scaled down-left corner moved down
     * by the top offset, and no segments are counted below or left of the origin. The top and
     * right counts subtract a quarter segment, with integer division, before dividing, so a
     * partial last segment does not count. For example, a width of 300 with segmentLen 40 gives
     * (300-10)/40=7.
     */
    private fun calculateCoordinateModel(segmentLen: Int, drawManager: SCDrawManager) {


        this.myModel.mAxisCenter = SCPointWF(mDownLeftScaled.x, mDownLeftScaled.y + drawManager.mTopOffset)
        this.myModel.mNumOfPixelInOneSegment = segmentLen
        this.myModel.mCountOfSegmentsBottom = 0
        this.myModel.mCountOfSegmentsLeft = 0
        this.myModel.mCountOfSegmentsTop =
            (((mDownRightScaled.y - mTopRightScaled.y) - segmentLen / 4)).toInt() / segmentLen
        this.myModel.mCountOfSegmentsRight = ((mTopRightScaled.x - mTopLeftScaled.x) - segmentLen / 4).toInt() / segmentLen
        // Only the tick-mark type is marked and only the two grid types are meshed. Any other type
        // sets both to false.
        this.myModel.mMarked = mShapeType == 2007
        this.myModel.mMeshed =
            mShapeType == 2008 || mShapeType == 2009

        return
    }
}
