/*
 * Draws one analytic curve, chosen by mShapeType, as polylines on a live drawing board: lines,
 * powers, roots, trigonometric, exponential, logarithmic and hyperbola shapes. The axes are copied
 * from a coordinate system already on the board, or created centered in the view. initGraph sets
 * up those axes, adds a handle vertex at a known point on the curve and draws; dragging the handle
 * through adjustVertex changes two stretch multipliers, and translateGraph moves the axis center
 * along with the shape. drawGraph samples the curve in logical units, maps each sample to view
 * pixels with convertDrawingPointFromLogicPoint, drops samples outside the bounding box and queues
 * each polyline on the SCDrawManager. Every drawing pass reads the axes, the multipliers and the
 * bounding box as shared state.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect
import android.graphics.RectF
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.log
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * One instance draws one curve, so the handle vertex, the multipliers and the coordinate system
 * below all belong to that single curve.
 */
class SCShapeAnalyticals : SCShapeGeneric(2500, false) {

    /**
     * Logical (unit) coordinates of the handle vertex for the current shape, set in initGraph to a
     * point that lies on the curve, such as (π/2, 1) for the sine. They stay 0 until initGraph
     * runs, and adjustVertex divides by them to get the multipliers.
     */
    private var mInitialLogicPositionX = 0.0f
    private var mInitialLogicPositionY = 0.0f
    /**
     * This shape's own copy of the axes, created once by initializeCoordinateSystem. While it is
     * null, the methods here return early or fall back to zero values.
     */
    private var mMyCoordinateSystem: SCCoordinatesModel? = null
    /**
     * Stretch factors applied to logical x and y in convertDrawingPointFromLogicPoint. A value of
     * 1 means one logical unit equals mNumOfPixelInOneSegment pixels. Only adjustVertex changes
     * them.
     */
    private var mCurrentDrawMultiplierX = 1.0f
    private var mCurrentDrawMultiplierY = 1.0f
    /**
     * Sentinel returned for samples outside the bounding box. isCloseToInvalid recognizes it by
     * distance, so drawGraph can skip those samples.
     */
    private var mInvalidPoint = SCPointWF(-100000f, -100000f)
    /**
     * Dashed style used only for the two assist lines of kShapeXYToteLevelWithAssist; the curves
     * themselves use mShapeOption.
     */
    private val mDefaultAssistOpt =
        SCBrushOpt(SCBrushMode.DASH, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL)

    /**
     * Returns the coordinate system's own mAxisCenter object, not a copy. Before the coordinate
     * system exists it returns a new (0, 0) point.
     */
    override fun axisPoint(): SCPointWF {
        if (mMyCoordinateSystem == null) {
            return SCPointWF(0f, 0f)
        }
        return mMyCoordinateSystem!!.mAxisCenter
    }

    /**
     * The box spans the axis center plus or minus each side's segment count times the pixel size
     * of a segment, truncated to Int. Example: center (400, 300), 20 px per segment, 10 segments
     * left and right and 7 top and bottom give Rect(200, 160, 600, 440).
     * convertDrawingPointFromLogicPoint reads this box with !!, so it must be computed before any
     * drawing pass.
     */
    override fun calculateBoundingBox() {
        if (mMyCoordinateSystem == null) {
            // An empty box lets callers keep working before the coordinate system exists.
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }
        mBoundingBox = Rect(
            (mMyCoordinateSystem!!.mAxisCenter.x - mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mMyCoordinateSystem!!.mCountOfSegmentsLeft).toInt(),
            (mMyCoordinateSystem!!.mAxisCenter.y - mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mMyCoordinateSystem!!.mCountOfSegmentsTop).toInt(),
            (mMyCoordinateSystem!!.mAxisCenter.x + mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mMyCoordinateSystem!!.mCountOfSegmentsRight).toInt(),
            (mMyCoordinateSystem!!.mAxisCenter.y + mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mMyCoordinateSystem!!.mCountOfSegmentsBottom).toInt(),
        )
    }

    /**
     * Moves the axis center together with the shape, so the curve stays attached to its handle.
     */
    override fun translateGraph(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size == 0) {
            return
        }
        if (mMyCoordinateSystem == null) {
            return
        }
        // Offsets are totals measured from the vertex's original point, not increments. The center
        // first undoes vertex 0's current displacement and then applies the new offset. Example:
        // center x 410, vertex 0 displaced by 10 and a new xOffset of 25 give 410 - 10 + 25 = 425.
        val diffX = mArrayOfVertices[0].mCurrPoint.x - mArrayOfVertices[0].mOriginalPoint.x
        val diffY = mArrayOfVertices[0].mCurrPoint.y - mArrayOfVertices[0].mOriginalPoint.y
        mMyCoordinateSystem!!.mAxisCenter = SCPointWF(
            mMyCoordinateSystem!!.mAxisCenter.x - diffX + xOffset,
            mMyCoordinateSystem!!.mAxisCenter.y - diffY + yOffset
        )
        // Called after the center update, so diffX and diffY are read from the vertex state as it
        // was before this move.
        super.translateGraph(xOffset, yOffset)
    }

    /**
     * Dragging the handle does not move the axes; it rescales the curve so that the handle point
     * follows the drag.
     */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mIndexOfFocusedVertex < 0 || mIndexOfFocusedVertex >= mArrayOfVertices.size) {
            return
        }
        if (mMyCoordinateSystem == null) {
            return
        }
        // The target position is vertex 0's original point plus the total offset.
        val newPositionX = mArrayOfVertices[0].mOriginalPoint.x + xOffset
        val newPositionY = mArrayOfVertices[0].mOriginalPoint.y + yOffset
        // A drag to the left of the axis is refused when the coordinate system has no segments on
        // the left. The multipliers and the vertex then stay unchanged.
        if (newPositionX < mMyCoordinateSystem!!.mAxisCenter.x && mMyCoordinateSystem!!.mCountOfSegmentsLeft <= 0) { // 不能让可编辑区域过小
            return
        }
        // The same rule applies downward: a position below the axis (larger screen y) is refused
        // when there are no segments below.
        if (newPositionY > mMyCoordinateSystem!!.mAxisCenter.y && mMyCoordinateSystem!!.mCountOfSegmentsBottom <= 0) { // 不能让可编辑区域过小
            return
        }
        // Each multiplier is the new pixel distance from the axis divided by the distance the
        // handle had at multiplier 1, so the handle's logical point maps exactly onto the dragged
        // position. Example: center (400, 300), 20 px per segment and a linear handle (1, 1) at
        // (420, 280); offsets (20, -20) give (440, 260), so multiplierX = 40 / 20 = 2 and
        // multiplierY = 40 / 20 = 2. Y is measured upward, hence center minus position.
        mCurrentDrawMultiplierX = (newPositionX - mMyCoordinateSystem!!.mAxisCenter.x) / (mInitialLogicPositionX * mMyCoordinateSystem!!.mNumOfPixelInOneSegment)
        mCurrentDrawMultiplierY = (mMyCoordinateSystem!!.mAxisCenter.y - newPositionY) / (mInitialLogicPositionY * mMyCoordinateSystem!!.mNumOfPixelInOneSegment)
        super.adjustVertex(xOffset, yOffset)
    }

    /**
     * Order matters: the coordinate system must exist before the handle position is computed,
     * because the lines below dereference it with !!.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        initializeCoordinateSystem(drawManager)
        // Each pair is a logical point that lies on the curve being drawn. Examples are (π/4, 1)
        // for tangent, (0.5, 3.16) for 10^x, (1, 1.41) on y = sqrt(x² + 1) and (1.41, 1) on x² -
        // y² = 1. A type not listed keeps the previous values.
        when (mShapeType) {
            kShapeLinear, kShapeHyperbola, kShapeParabola, kShapeCubicCurve, kShapeSquareRoot, kShapeCubicRoot, kShapeParabolaLevel -> {
                mInitialLogicPositionX = 1.0f
                mInitialLogicPositionY = 1.0f
            }
            kShapeSine -> {
                mInitialLogicPositionX = (PI / 2.0f).toFloat()
                mInitialLogicPositionY = 1.0f
            }
            kShapeCosine -> {
                mInitialLogicPositionX = (PI / 3.0f).toFloat()
                mInitialLogicPositionY = 0.5f
            }
            kShapeTangent -> {
                mInitialLogicPositionX = (PI / 4.0f).toFloat()
                mInitialLogicPositionY = 1.0f
            }
            kShapeExpoCurveOnE -> {
                mInitialLogicPositionX = 1.0f
                mInitialLogicPositionY = 2.718f
            }
            kShapeLogarithmOnE -> {
                mInitialLogicPositionX = 2.718f
                mInitialLogicPositionY = 1.0f
            }
            kShapeExpoCurveOn10 -> {
                mInitialLogicPositionX = 0.5f
                mInitialLogicPositionY = 3.16f
            }
            kShapeLogarithmOn10 -> {
                mInitialLogicPositionX = 3.16f
                mInitialLogicPositionY = 0.5f
            }
            kShapeExpoCurveOn2 -> {
                mInitialLogicPositionX = 1.0f
                mInitialLogicPositionY = 2.0f
            }
            kShapeLogarithmOn2 -> {
                mInitialLogicPositionX = 2.0f
                mInitialLogicPositionY = 1.0f
            }
            kShapeXYTote -> {
                mInitialLogicPositionX = 1.0f
                mInitialLogicPositionY = 1.41f
            }
            kShapeXYToteLevelWithAssist, kShapeXYToteLevel -> {
                mInitialLogicPositionX = 1.41f
                mInitialLogicPositionY = 1.0f
            }
        }
        // Places the handle at multiplier 1, whatever the multiplier fields hold. x grows
        // rightward and y upward from the axis center, so with center (400, 300) and 20 px per
        // segment the sine handle (π/2, 1) lands near (431.4, 280).
        val positionX = mMyCoordinateSystem!!.mAxisCenter.x + mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mInitialLogicPositionX
        val positionY = mMyCoordinateSystem!!.mAxisCenter.y - mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mInitialLogicPositionY
        val newVertex = SCVertex(SCPointWF(positionX, positionY))
        mArrayOfVertices.add(newVertex)
        // The handle vertex is added before the drawing pass, because drawGraph returns early
        // while mArrayOfVertices is empty.
        recalculatePositionalVariables()
        // The first draw sends its data (sendData = true) and keeps supplementary views
        // (removeSupplementViews = false).
        drawGraph(drawManager, true, false)
    }

    /**
     * Rebuilds every polyline of the curve from scratch on each call and hands the polylines to
     * drawManager; nothing is cached between calls.
     */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        // The superclass pass runs first, even when the guards below then return without drawing
        // the curve.
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mMyCoordinateSystem == null) {
            return
        }
        if (mArrayOfVertices.size == 0) {
            return
        }
        // These lists collect up to four curve polylines and two assist lines. The hyperbola and
        // tangent branches use only the first list, flushing and clearing it after each connected
        // piece.
        val drawingAreaForTheFirstSegmentOfNaturalLogarithms: MutableList<SCPointWF> =
            ArrayList()
        val drawingAreaForTheSecondSegmentOfNaturalLogarithms: MutableList<SCPointWF> =
            ArrayList()
        val drawingAreaForTheThirdSegmentOfNaturalLogarithms: MutableList<SCPointWF> =
            ArrayList()
        val drawingAreaForTheFourthSegmentOfNaturalLogarithms: MutableList<SCPointWF> =
            ArrayList()
        val drawingAreaForTheAssistantLineForTheRightSide: MutableList<SCPointWF> = ArrayList()
        val drawingAreaForTheAssistantLineForTheLeftSide: MutableList<SCPointWF> = ArrayList()
        // 1/x is drawn as two separate polylines, so the branches are never joined across x = 0.
        // Each branch is drawn only if its quadrant has segments on both axes.
        if (mShapeType == kShapeHyperbola) { // 反比例函数
            if (mMyCoordinateSystem!!.mCountOfSegmentsLeft > 0 && mMyCoordinateSystem!!.mCountOfSegmentsBottom > 0) {
                // The third-quadrant branch runs from -mCountOfSegmentsLeft up to half a pixel
                // left of zero, in half-pixel logical steps. Example: 10 segments left at 20 px
                // per segment give x from -10 to -0.025 in steps of 0.025, stopping before x = 0.
                var iter = (-1.0 * mMyCoordinateSystem!!.mCountOfSegmentsLeft).toFloat()
                val endPoint = (-0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
                val step = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
                // The 0.01 tolerance keeps the last sample when accumulated float error pushes
                // iter slightly past endPoint.
                while (iter <= endPoint + 0.01) {
                    val originalPoint = SCPointWF(iter, (1.0 / iter).toFloat())
                    val point = convertDrawingPointFromLogicPoint(originalPoint)
                    // Out-of-box samples are dropped without breaking the line, so valid samples
                    // on either side of a gap end up joined in one polyline.
                    if (!isCloseToInvalid(point)) {
                        drawingAreaForTheFirstSegmentOfNaturalLogarithms.add(
                            point.newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            ),
                        )
                    }
                    iter += step
                }
                if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size > 0) {
                    // Every queued line gets four times the visible width, height and top offset,
                    // the current material and page, a fresh entity ID from SCDataModelBean and
                    // the logged-in user's ID.
                    drawManager.queueDrawLine(
                        SCDrawingDefines.normalizedPointArray(drawingAreaForTheFirstSegmentOfNaturalLogarithms),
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
                        LoginManager.getUserId().toLong(),
                    )
                    // Clearing lets the same buffer collect the first-quadrant branch next.
                    drawingAreaForTheFirstSegmentOfNaturalLogarithms.clear()
                }
            }
            if (mMyCoordinateSystem!!.mCountOfSegmentsRight > 0 && mMyCoordinateSystem!!.mCountOfSegmentsTop > 0) {
                // The first-quadrant branch starts half a pixel right of zero, so 1/x stays
                // finite, and ends at mCountOfSegmentsRight.
                var iter = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
                val endPoint = (mMyCoordinateSystem!!.mCountOfSegmentsRight * 1.0).toFloat()
                val step = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
                while (iter <= endPoint + 0.01) {
                    val originalPoint = SCPointWF(iter, (1.0 / iter).toFloat())
                    val point = convertDrawingPointFromLogicPoint(originalPoint)
                    if (!isCloseToInvalid(point)) {
                        drawingAreaForTheFirstSegmentOfNaturalLogarithms.add(
                            point.newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            ),
                        )
                    }
                    iter += step
                }
                if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size > 0) {
                    drawManager.queueDrawLine(
                        SCDrawingDefines.normalizedPointArray(drawingAreaForTheFirstSegmentOfNaturalLogarithms),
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
                        LoginManager.getUserId().toLong(),
                    )
                    drawingAreaForTheFirstSegmentOfNaturalLogarithms.clear()
                }
            }
        } else if (mShapeType == kShapeTangent) {
            // 正切函数：相邻两点跳变过大时视为渐近线，断开折线
            var iter = if (mMyCoordinateSystem!!.mCountOfSegmentsLeft == 0) {
                // With no segments on the left, the sweep starts at the origin.
                0f
            } else {
                ((((mMyCoordinateSystem!!.mCountOfSegmentsLeft - PI / 2) / PI).toInt() * PI + PI / 2) * -1.0).toFloat()
            }
            // Both ends snap to an odd multiple of π/2 within the segment count, where tan has an
            // asymptote. Example: 10 segments give (10 - π/2) / π ≈ 2.68, truncated to 2, so the
            // end is 2π + π/2 ≈ 7.85. The start, computed the same way from the left count, is
            // -7.85.
            val endPoint = ((((mMyCoordinateSystem!!.mCountOfSegmentsRight - PI / 2) / PI).toInt() * PI + PI / 2) * 1.0).toFloat()
            // Steps are a fifth of a pixel in logical units, finer than the half-pixel step of the
            // other curves.
            val step = (0.2 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
            var previousY = tan(iter.toDouble()).toFloat()
            while (iter <= endPoint) {
                val currentY = tan(iter.toDouble()).toFloat()
                // Crossing an asymptote makes tan jump from a large positive value to a large
                // negative one. A drop of more than 10 logical units between neighbouring samples
                // flushes the current piece, and the sample at the jump is not added.
                if (previousY - currentY > 10.0) {
                    if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size > 0) {
                        drawManager.queueDrawLine(
                            SCDrawingDefines.normalizedPointArray(drawingAreaForTheFirstSegmentOfNaturalLogarithms),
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
                            LoginManager.getUserId().toLong(),
                        )
                        drawingAreaForTheFirstSegmentOfNaturalLogarithms.clear()
                    }
                } else {
                    val point = convertDrawingPointFromLogicPoint(SCPointWF(iter, currentY))
                    if (!isCloseToInvalid(point)) {
                        drawingAreaForTheFirstSegmentOfNaturalLogarithms.add(
                            point.newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            ),
                        )
                    }
                }
                iter += step
                // previousY is updated whether or not the sample was kept, so each comparison is
                // against the immediately preceding sample.
                previousY = currentY
            }
            // Flushes the last piece after the sweep ends.
            if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size > 0) {
                drawManager.queueDrawLine(
                    SCDrawingDefines.normalizedPointArray(drawingAreaForTheFirstSegmentOfNaturalLogarithms),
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
                    LoginManager.getUserId().toLong(),
                )
                drawingAreaForTheFirstSegmentOfNaturalLogarithms.clear()
            }
        } else {
            // Types whose samples span the whole horizontal extent of the axes, from the left edge
            // to the right edge.
            val isStartPointFixed = (
                mShapeType == kShapeLinear || mShapeType == kShapeParabola ||
                    mShapeType == kShapeCubicCurve || mShapeType == kShapeCubicRoot ||
                    mShapeType == kShapeSine || mShapeType == kShapeCosine ||
                    mShapeType == kShapeExpoCurveOnE || mShapeType == kShapeExpoCurveOn2 ||
                    mShapeType == kShapeExpoCurveOn10 || mShapeType == kShapeXYTote
                )
            // With these defaults of 1, a type matched by none of the range rules below gets a
            // single sample at x = 1. Every type set up in initGraph, apart from hyperbola and
            // tangent, gets its range from the rules below.
            var startPoint = 1f
            var endPoint = 1f
            var step = 1f
            if (isStartPointFixed) {
                startPoint = (-1.0 * mMyCoordinateSystem!!.mCountOfSegmentsLeft).toFloat()
                endPoint = (mMyCoordinateSystem!!.mCountOfSegmentsRight * 1.0).toFloat()
                step = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
            }
            // Square root and the sideways parabola start at x = 0, since sqrt of a negative x is
            // NaN.
            if (mShapeType == kShapeSquareRoot || mShapeType == kShapeParabolaLevel) {
                endPoint = (mMyCoordinateSystem!!.mCountOfSegmentsRight * 1.0).toFloat()
                step = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
                startPoint = 0f
            }
            // x² - 1 is negative for |x| < 1, so these types start at x = 1, where y is 0 at the
            // curve's vertex.
            if (mShapeType == kShapeXYToteLevel || mShapeType == kShapeXYToteLevelWithAssist) {
                startPoint = 1f
            }
            // A second check on the same types sets end and step; together the two checks give the
            // range 1 to mCountOfSegmentsRight.
            if (mShapeType == kShapeXYToteLevel || mShapeType == kShapeXYToteLevelWithAssist) {
                endPoint = (mMyCoordinateSystem!!.mCountOfSegmentsRight * 1.0).toFloat()
                step = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
            }
            // Logarithms start half a pixel right of zero, so log stays finite.
            if (mShapeType == kShapeLogarithmOn10 || mShapeType == kShapeLogarithmOn2 || mShapeType == kShapeLogarithmOnE) {
                startPoint = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
                endPoint = (mMyCoordinateSystem!!.mCountOfSegmentsRight * 1.0).toFloat()
                step = (0.5 / mMyCoordinateSystem!!.mNumOfPixelInOneSegment).toFloat()
            }
            var iter = startPoint
            // Uses the same 0.01 end tolerance as the hyperbola branch.
            while (iter <= endPoint + 0.01) {
                // powerY stays 1 for a type with no case below.
                var powerY = 1f
                when (mShapeType) {
                    kShapeLinear -> powerY = iter
                    kShapeParabola -> powerY = iter * iter
                    kShapeCubicCurve -> powerY = iter * iter * iter
                    kShapeSquareRoot -> powerY = sqrt(iter.toDouble()).toFloat()
                    kShapeCubicRoot -> powerY = sqrt(sqrt(sqrt(abs(iter.toDouble())))).let {
                        if (iter > 0) it * it else it * it * -1
                    }.toFloat()
                    kShapeSine -> powerY = sin(iter.toDouble()).toFloat()
                    kShapeCosine -> powerY = cos(iter.toDouble()).toFloat()
                    kShapeExpoCurveOnE -> powerY = exp(iter.toDouble()).toFloat()
                    // kotlin.math.log(x, base) gives the logarithm of x in the given base; 2.718
                    // stands in for e throughout.
                    kShapeLogarithmOnE -> powerY = log(iter, 2.718f)
                    // 10^x is computed as exp(x · ln 10), with ln 10 taken as the base-2.718 log
                    // of 10 (about 2.3028), so x = 1 gives about 10.
                    kShapeExpoCurveOn10 -> powerY = exp((log(10.0f, 2.718f) * iter).toDouble()).toFloat()
                    kShapeLogarithmOn10 -> powerY = log(iter, 10.0f)
                    kShapeExpoCurveOn2 -> powerY = exp((log(2.0f, 2.718f) * iter).toDouble()).toFloat()
                    kShapeLogarithmOn2 -> powerY = log(iter, 2.0f)
                    // y = sqrt(x² + 1) is the upper branch; the lower branch -y goes into the
                    // second list below.
                    kShapeXYTote -> powerY = sqrt((iter * iter + 1).toDouble()).toFloat()
                    kShapeParabolaLevel -> powerY = sqrt(iter.toDouble()).toFloat()
                    // sqrt(x² - 1) gives the right branch above the axis. The three mirrored
                    // copies below complete both branches of x² - y² = 1.
                    kShapeXYToteLevelWithAssist, kShapeXYToteLevel ->
                        powerY = sqrt((iter * iter - 1).toDouble()).toFloat()
                }
                val originalPoint = SCPointWF(iter, powerY)
                val point = convertDrawingPointFromLogicPoint(originalPoint)
                // Skips samples mapped to mInvalidPoint.
                if (!isCloseToInvalid(point)) {
                    drawingAreaForTheFirstSegmentOfNaturalLogarithms.add(
                        point.newPointOffsetBy(
                            drawManager.mZoomedOffsetX,
                            0f,
                            1 / drawManager.mZoomScale,
                        ),
                    )
                }
                // Mirrors the sample below the x axis into the second list, giving the lower half
                // of the curve as its own polyline.
                if (mShapeType == kShapeXYTote || mShapeType == kShapeParabolaLevel) {
                    val originalPoint2 = SCPointWF(iter, powerY * -1.0f)
                    val point2 = convertDrawingPointFromLogicPoint(originalPoint2)
                    if (!isCloseToInvalid(point2)) {
                        drawingAreaForTheSecondSegmentOfNaturalLogarithms.add(
                            point2.newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            ),
                        )
                    }
                }
                // Fills the other three quadrants: the second list gets (x, -y), the third (-x,
                // -y) and the fourth (-x, y). The four lists therefore hold quadrants I, IV, III
                // and II in that order.
                if (mShapeType == kShapeXYToteLevel || mShapeType == kShapeXYToteLevelWithAssist) {
                    val originalPoint2 = SCPointWF(iter, -1.0f * powerY)
                    val point2 = convertDrawingPointFromLogicPoint(originalPoint2)
                    if (!isCloseToInvalid(point2)) {
                        drawingAreaForTheSecondSegmentOfNaturalLogarithms.add(
                            point2.newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            ),
                        )
                    }
                    val originalPoint3 = SCPointWF(-1.0f * iter, -1.0f * powerY)
                    val point3 = convertDrawingPointFromLogicPoint(originalPoint3)
                    if (!isCloseToInvalid(point3)) {
                        drawingAreaForTheThirdSegmentOfNaturalLogarithms.add(
                            point3.newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            ),
                        )
                    }
                    val originalPoint4 = SCPointWF(-1.0f * iter, powerY)
                    val point4 = convertDrawingPointFromLogicPoint(originalPoint4)
                    if (!isCloseToInvalid(point4)) {
                        drawingAreaForTheFourthSegmentOfNaturalLogarithms.add(
                            point4.newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            ),
                        )
                    }
                }
                iter += step
            }
            if (mShapeType == kShapeXYToteLevelWithAssist) {
                // Needs at least two points in one of the two quadrants; otherwise no right-side
                // assist line is drawn.
                if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size > 1 || drawingAreaForTheThirdSegmentOfNaturalLogarithms.size > 1) {
                    var firstQuadrantPoint: SCPointWF
                    var thirdQuadrantPoint: SCPointWF
                    val y1: Float
                    val y2: Float
                    if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size <= 1 &&
                        drawingAreaForTheThirdSegmentOfNaturalLogarithms.size > 1
                    ) {
                        firstQuadrantPoint =
                            convertDrawingPointFromLogicPoint(SCPointWF(0f, 0f)).newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            )
                        thirdQuadrantPoint =
                            drawingAreaForTheThirdSegmentOfNaturalLogarithms[drawingAreaForTheThirdSegmentOfNaturalLogarithms.size - 1]
                        if (isCloseToInvalid(firstQuadrantPoint)) {
                            firstQuadrantPoint = thirdQuadrantPoint
                        }
                        y1 = 0.0f
                        // The 10-pixel extension points away from the other end. If the origin end
                        // is lower on screen (larger y), y2 = 10 moves the quadrant III point 10
                        // px up; otherwise it moves 10 px down.
                        y2 = if (firstQuadrantPoint.y > thirdQuadrantPoint.y) 10.0f else -10.0f
                    } else if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size > 1 && drawingAreaForTheThirdSegmentOfNaturalLogarithms.size <= 1) {
                        firstQuadrantPoint =
                            drawingAreaForTheFirstSegmentOfNaturalLogarithms[drawingAreaForTheFirstSegmentOfNaturalLogarithms.size - 1]
                        thirdQuadrantPoint =
                            convertDrawingPointFromLogicPoint(SCPointWF(0f, 0f)).newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            )
                        if (isCloseToInvalid(thirdQuadrantPoint)) {
                            thirdQuadrantPoint = firstQuadrantPoint
                        }
                        y1 = if (firstQuadrantPoint.y > thirdQuadrantPoint.y) 10.0f else -10.0f
                        y2 = 0.0f
                    } else {
                        firstQuadrantPoint =
                            drawingAreaForTheFirstSegmentOfNaturalLogarithms[drawingAreaForTheFirstSegmentOfNaturalLogarithms.size - 1]
                        thirdQuadrantPoint =
                            drawingAreaForTheThirdSegmentOfNaturalLogarithms[drawingAreaForTheThirdSegmentOfNaturalLogarithms.size - 1]
                        // With both ends on the curve, each is pushed 10 px vertically away from
                        // the other. Example: a first end at y 100 and a third end at y 400 give
                        // y1 = -10, so the ends become y 90 and y 410. Only y is extended; x stays
                        // the same.
                        y1 = if (firstQuadrantPoint.y > thirdQuadrantPoint.y) 10.0f else -10.0f
                        y2 = y1
                    }
                    drawingAreaForTheAssistantLineForTheRightSide.add(
                        SCPointWF(firstQuadrantPoint.x, firstQuadrantPoint.y + y1),
                    )
                    drawingAreaForTheAssistantLineForTheRightSide.add(
                        SCPointWF(thirdQuadrantPoint.x, thirdQuadrantPoint.y - y2),
                    )
                }
                // The left-side line repeats the steps above with quadrant II (fourth list) and
                // quadrant IV (second list). Here y2 is added to the quadrant II end and y1 is
                // subtracted from the quadrant IV end, so the extension again lands on whichever
                // end is a real curve point.
                if (drawingAreaForTheFourthSegmentOfNaturalLogarithms.size > 1 || drawingAreaForTheSecondSegmentOfNaturalLogarithms.size > 1) {
                    var firstQuadrantPoint: SCPointWF
                    var thirdQuadrantPoint: SCPointWF
                    val y1: Float
                    val y2: Float
                    if (drawingAreaForTheFourthSegmentOfNaturalLogarithms.size <= 1 &&
                        drawingAreaForTheSecondSegmentOfNaturalLogarithms.size > 1
                    ) {
                        firstQuadrantPoint =
                            convertDrawingPointFromLogicPoint(SCPointWF(0f, 0f)).newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            )
                        thirdQuadrantPoint =
                            drawingAreaForTheSecondSegmentOfNaturalLogarithms[drawingAreaForTheSecondSegmentOfNaturalLogarithms.size - 1]
                        if (isCloseToInvalid(firstQuadrantPoint)) {
                            firstQuadrantPoint = thirdQuadrantPoint
                        }
                        y1 = if (firstQuadrantPoint.y > thirdQuadrantPoint.y) 10.0f else -10.0f
                        y2 = 0.0f
                    } else if (drawingAreaForTheFourthSegmentOfNaturalLogarithms.size > 1 && drawingAreaForTheSecondSegmentOfNaturalLogarithms.size <= 1) {
                        firstQuadrantPoint =
                            drawingAreaForTheFourthSegmentOfNaturalLogarithms[drawingAreaForTheFourthSegmentOfNaturalLogarithms.size - 1]
                        thirdQuadrantPoint =
                            convertDrawingPointFromLogicPoint(SCPointWF(0f, 0f)).newPointOffsetBy(
                                drawManager.mZoomedOffsetX,
                                0f,
                                1 / drawManager.mZoomScale,
                            )
                        if (isCloseToInvalid(thirdQuadrantPoint)) {
                            thirdQuadrantPoint = firstQuadrantPoint
                        }
                        y1 = 0.0f
                        y2 = if (firstQuadrantPoint.y > thirdQuadrantPoint.y) 10.0f else -10.0f
                    } else {
                        firstQuadrantPoint =
                            drawingAreaForTheFourthSegmentOfNaturalLogarithms[drawingAreaForTheFourthSegmentOfNaturalLogarithms.size - 1]
                        thirdQuadrantPoint =
                            drawingAreaForTheSecondSegmentOfNaturalLogarithms[drawingAreaForTheSecondSegmentOfNaturalLogarithms.size - 1]
                        y1 = if (firstQuadrantPoint.y > thirdQuadrantPoint.y) 10.0f else -10.0f
                        y2 = y1
                    }
                    drawingAreaForTheAssistantLineForTheLeftSide.add(
                        SCPointWF(firstQuadrantPoint.x, firstQuadrantPoint.y + y2),
                    )
                    drawingAreaForTheAssistantLineForTheLeftSide.add(
                        SCPointWF(thirdQuadrantPoint.x, thirdQuadrantPoint.y - y1),
                    )
                }
            }
            // Curve polylines are queued in list order with mShapeOption, each under its own
            // entity ID.
            if (drawingAreaForTheFirstSegmentOfNaturalLogarithms.size > 0) {
                drawManager.queueDrawLine(
                    SCDrawingDefines.normalizedPointArray(drawingAreaForTheFirstSegmentOfNaturalLogarithms),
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
                    LoginManager.getUserId().toLong(),
                )
                drawingAreaForTheFirstSegmentOfNaturalLogarithms.clear()
            }
            if (drawingAreaForTheSecondSegmentOfNaturalLogarithms.size > 0) {
                drawManager.queueDrawLine(
                    SCDrawingDefines.normalizedPointArray(drawingAreaForTheSecondSegmentOfNaturalLogarithms),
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
                    LoginManager.getUserId().toLong(),
                )
                drawingAreaForTheSecondSegmentOfNaturalLogarithms.clear()
            }
            if (drawingAreaForTheThirdSegmentOfNaturalLogarithms.size > 0) {
                drawManager.queueDrawLine(
                    SCDrawingDefines.normalizedPointArray(drawingAreaForTheThirdSegmentOfNaturalLogarithms),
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
                    LoginManager.getUserId().toLong(),
                )
                drawingAreaForTheThirdSegmentOfNaturalLogarithms.clear()
            }
            if (drawingAreaForTheFourthSegmentOfNaturalLogarithms.size > 0) {
                drawManager.queueDrawLine(
                    SCDrawingDefines.normalizedPointArray(drawingAreaForTheFourthSegmentOfNaturalLogarithms),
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
                    LoginManager.getUserId().toLong(),
                )
                drawingAreaForTheFourthSegmentOfNaturalLogarithms.clear()
            }
            // Assist lines use the dashed mDefaultAssistOpt instead of the shape's option.
            if (drawingAreaForTheAssistantLineForTheRightSide.size > 0) {
                drawManager.queueDrawLine(
                    SCDrawingDefines.normalizedPointArray(drawingAreaForTheAssistantLineForTheRightSide),
                    drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mMaterialID,
                    drawManager.mPageNum,
                    mDefaultAssistOpt,
                    true,
                    sendData,
                    SCDataModelBean.getNextEntityID(true),
                    LoginManager.getUserId().toLong(),
                )
                drawingAreaForTheAssistantLineForTheRightSide.clear()
            }
            if (drawingAreaForTheAssistantLineForTheLeftSide.size > 0) {
                drawManager.queueDrawLine(
                    SCDrawingDefines.normalizedPointArray(drawingAreaForTheAssistantLineForTheLeftSide),
                    drawManager.mVisibleSize.width * 4,
                    drawManager.mVisibleSize.height * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mTopOffset * 4,
                    drawManager.mMaterialID,
                    drawManager.mPageNum,
                    mDefaultAssistOpt,
                    true,
                    sendData,
                    SCDataModelBean.getNextEntityID(true),
                    LoginManager.getUserId().toLong(),
                )
                drawingAreaForTheAssistantLineForTheLeftSide.clear()
            }
        }
    }

    /**
     * Runs only once per shape; later calls keep the existing coordinate system, even if the board
     * changes.
     */
    private fun initializeCoordinateSystem(drawManager: SCDrawManager) {
        if (mMyCoordinateSystem != null) {
            return
        }
        var coordinateSystem: SCCoordinatesModel? = null
        // Searches from the newest reservoir entry backward and takes the first whose axis center
        // y lies more than 10 px inside the visible band from mTopOffset to mTopOffset + height.
        // Example: top offset 0 and height 600 accept 10 < y < 590.
        for (i in drawManager.mDataSource.reservoirCoordinateSystems().size - 1 downTo 0) {
            val oldSystem = drawManager.mDataSource.reservoirCoordinateSystems()[i]
            if (oldSystem.mAxisCenter.y > drawManager.mTopOffset + 10 && oldSystem.mAxisCenter.y < drawManager.mTopOffset + drawManager.mVisibleSize.height - 10) {
                coordinateSystem = oldSystem
                break
            }
        }
        // A fresh model is always created, so edits to this shape's axes do not write into the
        // reservoir entry's fields.
        mMyCoordinateSystem = SCCoordinatesModel()
        if (coordinateSystem == null) {
            // With no suitable system, the axes are centered in the visible area at 20 px per
            // segment, each side covering a quarter of the view. Example: 800 × 600 gives center
            // (400, 300), 200 / 20 = 10 segments left and right, and 150 / 20 = 7 top and bottom
            // (integer division).
            mMyCoordinateSystem!!.mAxisCenter =
                SCPointWF((drawManager.mVisibleSize.width / 2.0).toFloat(), (drawManager.mVisibleSize.height / 2.0).toFloat())
            mMyCoordinateSystem!!.mNumOfPixelInOneSegment = 20
            mMyCoordinateSystem!!.mCountOfSegmentsLeft = (drawManager.mVisibleSize.width / 4.0).toInt() / 20
            mMyCoordinateSystem!!.mCountOfSegmentsRight = (drawManager.mVisibleSize.width / 4.0).toInt() / 20
            mMyCoordinateSystem!!.mCountOfSegmentsTop = (drawManager.mVisibleSize.height / 4.0).toInt() / 20
            mMyCoordinateSystem!!.mCountOfSegmentsBottom = (drawManager.mVisibleSize.height / 4.0).toInt() / 20
            mMyCoordinateSystem!!.mMarked = false
            mMyCoordinateSystem!!.mMeshed = false
        } else {
            // Converts the stored center to view coordinates: x is scaled by the zoom and shifted
            // by the zoomed x offset, and y is shifted by the top offset and then scaled. Example:
            // zoom 2, zoomed offset 100 and top offset 50 map (300, 200) to (500, 300).
            mMyCoordinateSystem!!.mAxisCenter = SCPointWF(
                coordinateSystem.mAxisCenter.x * drawManager.mZoomScale - drawManager.mZoomedOffsetX,
                drawManager.mZoomScale * (coordinateSystem.mAxisCenter.y - drawManager.mTopOffset),
            )
            // The segment size in pixels is copied unscaled. The segment counts below are
            // multiplied by the zoom and truncated, so 5 segments at zoom 1.5 become 7.
            mMyCoordinateSystem!!.mNumOfPixelInOneSegment = coordinateSystem.mNumOfPixelInOneSegment
            mMyCoordinateSystem!!.mCountOfSegmentsLeft = (coordinateSystem.mCountOfSegmentsLeft * drawManager.mZoomScale).toInt()
            mMyCoordinateSystem!!.mCountOfSegmentsRight = (coordinateSystem.mCountOfSegmentsRight * drawManager.mZoomScale).toInt()
            mMyCoordinateSystem!!.mCountOfSegmentsTop = (coordinateSystem.mCountOfSegmentsTop * drawManager.mZoomScale).toInt()
            mMyCoordinateSystem!!.mCountOfSegmentsBottom = (coordinateSystem.mCountOfSegmentsBottom * drawManager.mZoomScale).toInt()
            mMyCoordinateSystem!!.mMarked = coordinateSystem.mMarked
            mMyCoordinateSystem!!.mMeshed = coordinateSystem.mMeshed
        }
    }

    // 将逻辑坐标转换为绘制坐标，超出边界时返回无效点
    private fun convertDrawingPointFromLogicPoint(logicPoint: SCPointWF): SCPointWF {
        // y is negated so that logical up becomes screen up, and the multipliers from adjustVertex
        // stretch both axes. Example: center (400, 300), 20 px per segment and multipliers 1 turn
        // logical (1, 1) into (420, 280).
        val drawingPoint = SCPointWF(
            (logicPoint.x * mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mCurrentDrawMultiplierX + mMyCoordinateSystem!!.mAxisCenter.x),
            (logicPoint.y * mMyCoordinateSystem!!.mNumOfPixelInOneSegment * mCurrentDrawMultiplierY * -1.0 + mMyCoordinateSystem!!.mAxisCenter.y).toFloat(),
        )
        // Widens the box by 0.1 on the left and top and 0.2 on the right and bottom.
        // RectF.contains excludes the right and bottom edges, so the extra margin keeps samples
        // that lie exactly on those edges. mBoundingBox!! throws if the box has never been
        // computed.
        val safeBounds = RectF(
            (mBoundingBox!!.left - 0.1f),
            (mBoundingBox!!.top - 0.1f),
            (mBoundingBox!!.right + 0.2f),
            (mBoundingBox!!.bottom + 0.2f),
        )
        return if (safeBounds.contains(drawingPoint.x, drawingPoint.y)) {
            drawingPoint
        } else {
            // Every out-of-box sample gets this same shared instance.
            mInvalidPoint
        }
    }

    // 判断点是否为超出边界的无效点
    private fun isCloseToInvalid(testPoint: SCPointWF): Boolean {
        // Checks by distance rather than identity, so any point within 1 px of the sentinel counts
        // as invalid.
        return !(SCDrawingDefines.distanceBetween(testPoint, mInvalidPoint) > 1f)
    }

    override fun dataSendingInterval(): Int {
        return 1500
    }

    companion object {
        const val BETWEEN_ASSIST_LINE = 10.0f
    }
}
