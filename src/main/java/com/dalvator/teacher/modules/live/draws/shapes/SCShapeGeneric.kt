/*
 * Defines the base editable shape on the drawing board: it keeps a list of vertices and lets the
 * user move one vertex, rotate, translate or resize them, using a rotation handle, an expansion
 * handle, two cut buttons and the bounding box. addTouchPoint drives all of it. Touch-down copies
 * each vertex's current point into its original point and picks one SHAPE_TOUCH_ mode. Touch-move
 * applies the offset from the down point to those originals, and touch-up commits the shape or, on
 * a quick tap of a cut button, clips the boxed area and sends it out. drawGraph recomputes the
 * bounding box and passes vertices, box and handle positions to SCDrawManager, and shouldSendData
 * limits how often data is sent. Companion fields carry the last chosen color, fill and line style
 * over to the next shape.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawTouchResponse
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import com.dalvator.teacher.modules.live.draws.SCShapeFillColorLayout
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The three flags are read by the hit tests, so a disabled handle or button can never be picked as
 * a touch mode.
 */
open class SCShapeGeneric(
    mShapeType: Int = 0,
    mRotationEnabled: Boolean = true,
    mExpansionEnabled: Boolean = false,
    mCuttingButtonsEnabled: Boolean = false
) : SCShapeAbstract() {

    companion object {

        /**
         * Touch modes chosen on touch-down and kept in mShapeTouchMode until touch-up; OUTSIDE
         * means nothing of the shape was hit.
         */
        const val SHAPE_TOUCH_OUTSIDE = 0
        const val SHAPE_TOUCH_ROTATION = 1
        const val SHAPE_TOUCH_TRANSLATE = 2
        const val SHAPE_TOUCH_VERTEX = 3
        const val SHAPE_TOUCH_EXPAND = 4
        const val SHAPE_TOUCH_CUT_TO_BLACKBOARD = 5
        const val SHAPE_TOUCH_CUT_TO_PASTE = 6
        const val SHAPE_MAX_ONE_MOVE_DIST = 160

        /**
         * Rotates oldPoint about center by angle radians with the standard 2D rotation matrix
         * applied to the offset from center. For example, offset (1, 0) with angle π/2 becomes
         * offset (0, 1), so with center (5, 5) the result is (5, 6).
         */
        fun newPointAfterRotation(oldPoint: SCPointWF, center: SCPointWF, angle: Float): SCPointWF {
            val pointRealResult = SCPointWF(
                oldPoint.x - center.x,
                oldPoint.y - center.y
            )
            val result = SCPointWF(
                pointRealResult.x * cos(angle) - pointRealResult.y * sin(angle) + center.x,
                pointRealResult.y * cos(angle) + pointRealResult.x * sin(angle) + center.y
            )
            return result
        }

        /**
         * Tests whether pointX lies in the triangle pointOne, pointTwo, pointAxis by adding the
         * three angles it sees between pairs of corners. A point within 0.1 of a corner counts as
         * inside at once, which also avoids the zero-length vectors that getAngleStartPoint maps
         * to π.
         */
        fun determinePoint(
            pointX: SCPointWF,
            pointOne: SCPointWF,
            pointTwo: SCPointWF,
            pointAxis: SCPointWF
        ): Boolean {

            if (SCDrawingDefines.distanceBetween(pointX, pointOne) < 0.1) {
                return true
            }
            if (SCDrawingDefines.distanceBetween(pointX, pointTwo) < 0.1) {
                return true
            }
            if (SCDrawingDefines.distanceBetween(pointX, pointAxis) < 0.1) {
                return true
            }

            val sumAngles = (SCShapeGeneric.getAngleStartPoint(
                pointOne,
                pointX,
                pointTwo
            ) + SCShapeGeneric.getAngleStartPoint(
                pointTwo,
                pointX,
                pointAxis
            ) + SCShapeGeneric.getAngleStartPoint(
                pointAxis,
                pointX,
                pointOne
            )).toDouble()

            // The point lies inside the triangle when the angles around it add up to a full turn
            val epsilon = 0.01
            return sumAngles < 2 * Math.PI * (1.0 + epsilon) && sumAngles > 2 * Math.PI * (1.0 - epsilon)
        }

        /**
         * Returns the angle in radians at mid between the rays to start and end, in the range 0 to
         * π, from the dot product divided by both lengths. If either ray has zero length the
         * result is π instead of a division by zero.
         */
        fun getAngleStartPoint(start: SCPointWF, mid: SCPointWF, end: SCPointWF): Float {
            val pointStartVector = SCPointWF(
                start.x - mid.x,
                start.y - mid.y
            )

            val pointEndVector = SCPointWF(
                end.x - mid.x,
                end.y - mid.y
            )

            val startLength =
                sqrt(pointStartVector.x.toDouble().pow(2.0) + pointStartVector.y.toDouble().pow(2.0))
            val endLength =
                sqrt(pointEndVector.x.toDouble().pow(2.0) + pointEndVector.y.toDouble().pow(2.0))

            val angleCos =
                (pointStartVector.x * pointEndVector.x + pointStartVector.y * pointEndVector.y) /
                        (startLength * endLength)

            val angle =
                if (startLength == 0.0 || endLength == 0.0) Math.PI else acos(angleCos)
            return angle.toFloat()
        }

        /**
         * Decides whether pointA and pointB lie on the same side of the line through lineStart and
         * lineEnd. Coincident or degenerate inputs are treated as the same side.
         */
        fun checkPointInSameSide(
            pointA: SCPointWF,
            pointB: SCPointWF,
            lineStart: SCPointWF,
            lineEnd: SCPointWF
        ): Boolean {
            if (SCDrawingDefines.samePoint(pointA, pointB)) {
                return true
            }
            if (SCDrawingDefines.samePoint(lineStart, lineEnd)) {
                return true
            }
            if (SCDrawingDefines.samePoint(lineStart, pointA)) {
                return true
            }
            if (SCDrawingDefines.samePoint(lineStart, pointB)) {
                return true
            }

            // angleA and angleC are the angles that pointA and pointB span as seen from each end
            // of the line; the end with the smaller angle becomes axisA.
            val angleA = getAngleStartPoint(pointA, lineEnd, pointB)
            val angleC = getAngleStartPoint(pointA, lineStart, pointB)
            val axisA = if (angleC < angleA) lineStart else lineEnd
            val axisB = if (angleC < angleA) lineEnd else lineStart

            // Each term is the angle between a point and the line direction, measured at axisA.
            // When the points lie on opposite sides, the two terms add up to the angle between
            // them (the smaller of angleA and angleC). So a sum within 1% of that angle returns
            // false, and any other sum returns true.
            val sum = (getAngleStartPoint(pointA, axisA, axisB) +
                    getAngleStartPoint(pointB, axisA, axisB)).toDouble()
            val epsilon = 0.01

            return !(sum > min(angleC, angleA) * (1.0 - epsilon) &&
                    sum < min(angleC, angleA) * (1.0 + epsilon))
        }

        /**
         * Kept in the companion, so these three values are shared by every shape;
         * checkCanFillColor reads them to start a new shape with the last chosen color, fill and
         * line style.
         */
        var lastColorValue: Int = 0

        var lastIsFill: Boolean = false

        var lastIsSolidLine: Boolean = true
    }

    override var mShapeType: Int = mShapeType
    var mRotationEnabled = mRotationEnabled
    var mExpansionEnabled = mExpansionEnabled
    var mCuttingButtonsEnabled = mCuttingButtonsEnabled
    override lateinit var mShapeDescription: SCShapeDescription

    /**
     * One of the SHAPE_TOUCH_ constants, set on touch-down and read on move and up.
     */
    var mShapeTouchMode: Int = 0

    /**
     * Margin in pixels added around the outermost vertices by boundingRecForPoints.
     */
    var mBoundingPadding = 60f

    var mRotationAngle: Float = 0.0f
    /**
     * Rotation axis captured on touch-down; move offsets and rotations are measured from it and
     * from mTouchStartPoint, never step by step, so each move restarts from the touch-down state.
     */
    var mAxisTouchStart = SCPointWF(0f, 0f)
    var mRotationAngleTouchStart: Float = 0.0f
    /**
     * Position where the rotation image is drawn; it follows the finger during a rotation drag,
     * while mRotationImageCenterBeforeTouchStart holds the resting position used for hit-testing.
     */
    var mCurrentRotationImageCenter = SCPointWF(0f, 0f)
    var mRotationImageCenterBeforeTouchStart = SCPointWF(0f, 0f)

    var mBoundingLengthOriginalForPointDraw: Int = 10
    var mBoundingLengthForPointDraw: Int = 10
    /**
     * Each vertex has a current point that is drawn and an original point that is reset to the
     * current one on touch-down and used as the base for move offsets.
     */
    var mArrayOfVertices = ArrayList<SCVertex>()

    /**
     * Index into mArrayOfVertices of the vertex grabbed on touch-down; adjustVertex ignores it
     * when out of range.
     */
    var mIndexOfFocusedVertex: Int = 0

    var mShapeOption = SCBrushOpt(
        SCBrushMode.LINE,
        SCBrushColor.SCBrushColor0,
        SCBrushWidthType.BRUSH_WIDTH_NORMAL
    )

    /**
     * Null until calculateBoundingBox first runs; the hit tests return false while it is null.
     */
    var mBoundingBox: Rect? = null
    var mIsFill: Boolean = false
    /**
     * Stays false until the first drawGraph, so that first call skips restoreToLastSaved.
     */
    var mIsInit: Boolean = false
    private var mShapeFillLayout: SCShapeFillColorLayout? = null

    private var mTouchStartPoint = SCPointWF(0f, 0f)
    private var mTimeStampTouchDown: Long = 0

    private var mLastTimeDataSend: Long = 0


    /**
     * Strict comparisons, so a point exactly on an edge of the box counts as outside.
     */
    private fun isInBoundingBox(testPoint: SCPointWF): Boolean {
        if (mBoundingBox == null) return false
        if (testPoint.x > mBoundingBox!!.left &&
            testPoint.y > mBoundingBox!!.top &&
            testPoint.x < mBoundingBox!!.right &&
            testPoint.y < mBoundingBox!!.bottom
        ) {
            return true
        }
        return false
    }

    override fun addTouchPoint(
        touchPoint: SCPointWF,
        touchMode: Int,
        drawManager: SCDrawManager
    ): SCDrawTouchResponse? {
        // touchMode 0 is touch down, 1 is touch move and 2 is touch up; any other value does
        // nothing. The method always returns null.
        when (touchMode) {
            // touch down
            0 -> {
                // The box must be computed first because the rotation image position below reads
                // mBoundingBox!!.
                calculateBoundingBox()
                mTouchStartPoint = touchPoint
                reinitializeOriginalPoints()
                mTimeStampTouchDown = System.currentTimeMillis()
                mAxisTouchStart = axisPoint()
                mRotationAngleTouchStart = mRotationAngle
                // The rotation image sits centered above the box on the axis x, but no higher than
                // half its height from the top. For example, with top 40 and image height 60, y is
                // max(10, 30) = 30.
                mCurrentRotationImageCenter = SCPointWF(
                    mAxisTouchStart.x,
                    max(
                        mBoundingBox!!.top - SCDrawingDefines.rotationImageHeight / 2f,
                        SCDrawingDefines.rotationImageHeight / 2f
                    )
                )
                mRotationImageCenterBeforeTouchStart = mCurrentRotationImageCenter
                mBoundingLengthOriginalForPointDraw = mBoundingLengthForPointDraw
                mShapeTouchMode = SHAPE_TOUCH_OUTSIDE

                // The checks run in priority order: vertex, rotation handle, expansion handle,
                // blackboard button, paste button, then the box interior for translation. The
                // first match wins, and only the first vertex close to the touch is taken.
                for ((index, vertex) in mArrayOfVertices.withIndex()) {
                    if (vertex.closeToPoint(touchPoint)) {
                        mIndexOfFocusedVertex = index
                        mShapeTouchMode = SHAPE_TOUCH_VERTEX
                        break
                    }
                }

                if (mShapeTouchMode == SHAPE_TOUCH_OUTSIDE &&
                    isCloseToRotationCenter(touchPoint)
                ) {
                    mShapeTouchMode = SHAPE_TOUCH_ROTATION
                }

                if (mShapeTouchMode == SHAPE_TOUCH_OUTSIDE &&
                    isCloseToExpansionCenter(touchPoint)
                ) {
                    mShapeTouchMode = SHAPE_TOUCH_EXPAND
                }

                if (mShapeTouchMode == SHAPE_TOUCH_OUTSIDE &&
                    isCloseToBlackboardButton(touchPoint)
                ) {
                    mShapeTouchMode = SHAPE_TOUCH_CUT_TO_BLACKBOARD
                }

                if (mShapeTouchMode == SHAPE_TOUCH_OUTSIDE &&
                    isCloseToPasteButton(touchPoint)
                ) {
                    mShapeTouchMode = SHAPE_TOUCH_CUT_TO_PASTE
                }

                if (mShapeTouchMode == SHAPE_TOUCH_OUTSIDE &&
                    isInBoundingBox(touchPoint)
                ) {
                    mShapeTouchMode = SHAPE_TOUCH_TRANSLATE
                }

            }
            // touch move
            1 -> {

                // Offsets are taken from the touch-down point, not the previous move, because each
                // action adds them to the vertices' original points.
                var offsetX = touchPoint.x - mTouchStartPoint.x
                var offsetY = touchPoint.y - mTouchStartPoint.y

                when (mShapeTouchMode) {
                    SHAPE_TOUCH_ROTATION -> {
                        // Angle of the finger around the axis, shifted so that a finger straight
                        // above the axis (y decreasing) gives 0. atan2(-1, 0) is -π/2, so a finger
                        // directly to the right of the axis gives 0 + π/2 = π/2.
                        val additionalAngle = atan2(
                            (touchPoint.y - mAxisTouchStart.y).toDouble(),
                            (touchPoint.x - mAxisTouchStart.x).toDouble()
                        ).toFloat() - atan2(-1.0, 0.0)
                        adjustByRotation(
                            additionalAngle.toFloat(),
                            offsetX,
                            offsetY
                        )
                    }
                    SHAPE_TOUCH_TRANSLATE -> {
                        translateGraph(offsetX, offsetY)
                    }
                    SHAPE_TOUCH_VERTEX -> {
                        adjustVertex(offsetX, offsetY)
                    }
                    SHAPE_TOUCH_EXPAND -> {
                        adjustByExpansion(offsetX, offsetY)
                    }
                }

                // Each move redraws with supplement views kept; data goes out only when
                // shouldSendData allows it.
                calculateBoundingBox()
                drawGraph(
                    drawManager,
                    shouldSendData(),
                    false
                )
            }
            // touch up
            2 -> {
                when (mShapeTouchMode) {
                    // Only a touch that both started and ended outside the box finishes the shape:
                    // it is drawn a last time with data sent and helper views removed, and the
                    // manager switches to shape type -1 with a new entity ID.
                    SHAPE_TOUCH_OUTSIDE -> {
                        if (!isInBoundingBox(touchPoint)) {
                            drawGraph(drawManager, true, true)
                            drawManager.changeShape(
                                shapeType = -1,
                                shapeDescription = SCShapeDescription(
                                    SCDataModelBean.getNextEntityID(
                                        true
                                    )
                                )
                            )
                        }
                    }
                    SHAPE_TOUCH_ROTATION -> {
                        calculateBoundingBox()
                        // Once the rotation ends, the image moves from where the finger left it
                        // back above the new box, and that becomes the new resting hit position.
                        mCurrentRotationImageCenter = SCPointWF(
                            mAxisTouchStart.x,
                            max(
                                mBoundingBox!!.top - SCDrawingDefines.rotationImageHeight / 2f,
                                SCDrawingDefines.rotationImageHeight / 2f
                            )
                        )
                        mRotationImageCenterBeforeTouchStart = mCurrentRotationImageCenter
                        drawGraph(drawManager, true, false)
                    }
                    SHAPE_TOUCH_TRANSLATE -> {
                        drawGraph(drawManager, true, false)
                    }
                    SHAPE_TOUCH_VERTEX -> {
                        vertexAdjustmentByTouchEnd()
                        drawGraph(drawManager, true, false)
                    }
                    SHAPE_TOUCH_EXPAND -> {
                        drawGraph(drawManager, true, false)
                    }
                    SHAPE_TOUCH_CUT_TO_BLACKBOARD,
                    SHAPE_TOUCH_CUT_TO_PASTE -> {
                        // only a quick tap on the button cuts the area
                        if ((isCloseToBlackboardButton(touchPoint) && mShapeTouchMode == SHAPE_TOUCH_CUT_TO_BLACKBOARD ||
                                    isCloseToPasteButton(touchPoint) && mShapeTouchMode == SHAPE_TOUCH_CUT_TO_PASTE) &&
                            System.currentTimeMillis() - mTimeStampTouchDown < 200
                        ) {
                            calculateBoundingBox()
                            // Helper views are removed before the area is clipped.
                            drawGraph(drawManager, true, true)

                            var nBotomWord = 0
                            if (isCloseToBlackboardButton(touchPoint) &&
                                mShapeTouchMode == SHAPE_TOUCH_CUT_TO_BLACKBOARD
                            ) {
                                // The blackboard button sets mShapeType to 100 with waiting code
                                // 0, and the paste button sets 101 with waiting code 1; the 101
                                // case also sets postImageInBack.
                                mShapeType = 100
                                nBotomWord = 0

                            } else {
                                mShapeType = 101
                                nBotomWord = 1
                            }

                            // The clip area is the box inset by 4 pixels on each side, and nothing
                            // is clipped when the box is 8 pixels or less in either direction.
                            val drawImageRect2 = reducedRect(mBoundingBox!!)
                            val drawImageRect = drawImageRect2?.let {
                                drawManager.clipImageInRect(it)
                            }

                            if (drawImageRect != null) {
                                drawManager.sendContentToRemote(
                                    clippedImage = drawImageRect,
                                    clippedRect = drawImageRect2!!,
                                    imageFilePath = null,
                                    imageFormat = 4,
                                    waitingCode = nBotomWord,
                                    postImageInBack = mShapeType == 101,
                                    imageConvert = 1
                                )
                            } else {
                                // Reached when the box was too small or the manager returned no
                                // image; a severe warning notification is shown to the user
                                // instead.
                                drawManager.mDataSource.notificationFromDrawing(
                                    "不好意思，本次截图没有成功。",
                                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                                    3000
                                )
                            }

                        }
                    }
                }
            }
        }
        return null
    }

    override fun initGraph(drawManager: SCDrawManager) {
        // Only tells the data source that drawing has begun; vertices are not touched here.
        drawManager.mDataSource.onDrawBeginsOnDrawView()
    }

    override fun postprocessingGraph(drawManager: SCDrawManager) {
        // Final draw without sending data and with helper views removed, then a save of the page
        // is queued for the current material, page and logged-in user.
        drawGraph(drawManager, false, true)
        drawManager.queueSaveImageInstruction(
            drawManager.mMaterialID,
            drawManager.mPageNum,
            pathID = 0,
            userID = LoginManager.getUserId().toLong()
        )
        // The fill layout is detached from whatever ViewGroup holds it, so it does not stay on
        // screen after the shape is done.
        mShapeFillLayout?.let { fillLayout ->
            if (fillLayout.parent != null) {
                (fillLayout.parent as? ViewGroup)?.removeView(fillLayout)
            }
        }
    }

    override fun saveCurGraphAsTapOutside(drawManager: SCDrawManager) {
        // Unlike the touch-up path, this switches to a new shape without a final drawGraph.
        drawManager.changeShape(
            shapeType = -1,
            shapeDescription = SCShapeDescription(SCDataModelBean.getNextEntityID(true))
        )

    }

    open fun translateGraph(xOffset: Float, yOffset: Float) {
        // Sets, not adds, the offset on top of the original points, so repeated moves in one
        // gesture do not add up.
        mArrayOfVertices.forEach { aVertex ->
            aVertex.mCurrPoint.x = aVertex.mOriginalPoint.x + xOffset
            aVertex.mCurrPoint.y = aVertex.mOriginalPoint.y + yOffset
        }
        recalculatePositionalVariables()
    }

    /**
     * Moves only the grabbed vertex by the gesture offset, then refreshes the box, axis and
     * rotation image position.
     */
    open fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mIndexOfFocusedVertex >= 0 && mIndexOfFocusedVertex < mArrayOfVertices.size) {
            mArrayOfVertices[mIndexOfFocusedVertex].mCurrPoint.x =
                mArrayOfVertices[mIndexOfFocusedVertex].mOriginalPoint.x + xOffset
            mArrayOfVertices[mIndexOfFocusedVertex].mCurrPoint.y =
                mArrayOfVertices[mIndexOfFocusedVertex].mOriginalPoint.y + yOffset
            recalculatePositionalVariables()
        }
    }

    /**
     * Does nothing here; open so a subclass can tidy vertices when a vertex drag ends.
     */
    open fun vertexAdjustmentByTouchEnd() {
        Unit
    }


    /**
     * Every vertex is rotated from its original point about the axis captured at touch-down, so
     * the angle is absolute for the gesture. The stored angle is the start angle plus it, and the
     * rotation image is moved by the finger offset.
     */
    open fun adjustByRotation(additionalAngle: Float, xOffset: Float, yOffset: Float) {
        mArrayOfVertices.forEach { aVertex ->
            aVertex.rotationByOriginalPointWithAngle(additionalAngle, mAxisTouchStart)
        }

        this.mRotationAngle = mRotationAngleTouchStart + additionalAngle
        this.mCurrentRotationImageCenter = SCPointWF(
            mRotationImageCenterBeforeTouchStart.x + xOffset,
            mRotationImageCenterBeforeTouchStart.y + yOffset
        )
    }

    /**
     * Does nothing here, so an expansion drag leaves the vertices unchanged unless a subclass
     * overrides it.
     */
    open fun adjustByExpansion(xOffset: Float, yOffset: Float) {
        Unit
    }


    /**
     * sendData records the send time that shouldSendData measures against, and
     * removeSupplementViews is passed on to the manager.
     */
    open fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        calculateBoundingBox()
        drawManager.changeShapeSupplementViews(
            mArrayOfVertices,
            mBoundingBox!!,
            mCurrentRotationImageCenter,
            mRotationImageCenterBeforeTouchStart,
            mRotationEnabled,
            mExpansionEnabled,
            mCuttingButtonsEnabled,
            removeSupplementViews,
            mShapeFillLayout
        )
        if (sendData) {
            mLastTimeDataSend = System.currentTimeMillis()
        }

        if (mIsInit) {
            // Every call after the first restores the last saved image before the shape is shown
            // again, passing sendData along.
            drawManager.restoreToLastSaved(sendData)
        }
        mIsInit = true
    }

    /**
     * Rebuilds mBoundingBox from the current, not the original, vertex points; with no vertices
     * the box is Rect(0, 0, 0, 0).
     */
    open fun calculateBoundingBox() {
        val arrayOfPoints = ArrayList<SCPointWF>()
        mArrayOfVertices.forEach { vertex ->
            arrayOfPoints.add(vertex.mCurrPoint)
        }
        mBoundingBox = boundingRecForPoints(arrayOfPoints)
    }

    /**
     * Called after any vertex change so the box, rotation axis and rotation image position match
     * the new vertices.
     */
    fun recalculatePositionalVariables() {
        calculateBoundingBox()
        mAxisTouchStart = axisPoint()
        mCurrentRotationImageCenter = SCPointWF(
            mAxisTouchStart.x,
            max(
                mBoundingBox!!.top - SCDrawingDefines.rotationImageHeight / 2f,
                SCDrawingDefines.rotationImageHeight / 2f
            )
        )
        mRotationImageCenterBeforeTouchStart = mCurrentRotationImageCenter
    }

    /**
     * Copies the values instead of sharing the point objects, so later edits to mCurrPoint leave
     * the snapshot intact.
     */
    private fun reinitializeOriginalPoints() {
        mArrayOfVertices.forEach { aPoint ->
            aPoint.mOriginalPoint.x = aPoint.mCurrPoint.x
            aPoint.mOriginalPoint.y = aPoint.mCurrPoint.y
        }
    }

    /**
     * Default axis is the origin; open so a subclass can give its own rotation center.
     */
    open fun axisPoint(): SCPointWF {
        return SCPointWF(0f, 0f)
    }

    /**
     * Finds the min and max of the points, adds mBoundingPadding on every side and clamps against
     * the visible drawing size. The float edges are truncated to Int.
     */
    fun boundingRecForPoints(arrayOfPoints: List<SCPointWF>): Rect {
        var xLeft = Float.MAX_VALUE
        var yTop = Float.MAX_VALUE
        var xRight = -Float.MAX_VALUE
        var yBottom = -Float.MAX_VALUE

        val boundingLeft: Float
        val boundingTop: Float
        val boundingRight: Float
        val boundingBottom: Float

        if (arrayOfPoints.size == 0) {
            boundingLeft = 0f
            boundingTop = 0f
            boundingRight = 0f
            boundingBottom = 0f
        } else {
            arrayOfPoints.forEach { point ->
                xLeft = min(xLeft, point.x)
                yTop = min(yTop, point.y)
                xRight = max(xRight, point.x)
                yBottom = max(yBottom, point.y)
            }
            // The left and top edges are capped at size minus padding but not clamped at zero. For
            // example, with points x from 50 to 200, padding 60 and width 1000, left is min(940,
            // -10) = -10 and right is min(260, 1000) = 260.
            boundingLeft =
                min(SCDrawingDefines.visibleDrawingWidth - mBoundingPadding, xLeft - mBoundingPadding)
            boundingTop =
                min(SCDrawingDefines.visibleDrawingHeight - mBoundingPadding, yTop - mBoundingPadding)
            boundingRight =
                min(xRight + mBoundingPadding, SCDrawingDefines.visibleDrawingWidth.toFloat())
            boundingBottom =
                min(yBottom + mBoundingPadding, SCDrawingDefines.visibleDrawingHeight.toFloat())
        }
        return Rect(
            boundingLeft.toInt(),
            boundingTop.toInt(),
            boundingRight.toInt(),
            boundingBottom.toInt()
        )
    }

    private fun isCloseToRotationCenter(testPoint: SCPointWF): Boolean {
        if (mBoundingBox == null) return false
        if (!mRotationEnabled) return false

        // Measured against the resting image position, so the handle is hit where it was drawn
        // before this touch, within the larger of the image's width and height.
        val distance = SCDrawingDefines.distanceBetween(testPoint, mRotationImageCenterBeforeTouchStart)
        return distance < max(
            SCDrawingDefines.rotationImageHeight.toFloat(),
            SCDrawingDefines.rotationImageWidth.toFloat()
        )
    }

    private fun isCloseToExpansionCenter(testPoint: SCPointWF): Boolean {
        if (mBoundingBox == null) return false
        if (!mExpansionEnabled) return false

        // The expansion handle is taken to be 30 pixels in from the bottom-right corner, and any
        // touch within 120 pixels of that point hits it.
        val expansionImageCenter = SCPointWF(
            mBoundingBox!!.right - 30f,
            mBoundingBox!!.bottom - 30f
        )
        val distance = SCDrawingDefines.distanceBetween(testPoint, expansionImageCenter)
        return distance < 120
    }

    private fun isCloseToBlackboardButton(testPoint: SCPointWF): Boolean {
        if (mBoundingBox == null) return false
        if (!mCuttingButtonsEnabled) return false

        // A 219 by 70 pixel strip just above the box, starting 36 pixels right of its left edge.
        // For box left 100 and top 300 this is (136, 230) to (355, 300).
        val blackboardButtonRec =
            Rect(
                mBoundingBox!!.left + 36,
                mBoundingBox!!.top - 70,
                mBoundingBox!!.left + 36 + 219,
                mBoundingBox!!.top
            )

        return blackboardButtonRec.contains(testPoint.x.toInt(), testPoint.y.toInt())
    }

    private fun isCloseToPasteButton(testPoint: SCPointWF): Boolean {
        if (mBoundingBox == null) return false
        if (!mCuttingButtonsEnabled) return false

        // Sits right of the blackboard strip; with left 100 and top 300 it spans x 355 to 610.
        // Rect.contains excludes the right edge, so x = 355 belongs only to this button.
        val pasteButtonRec =
            Rect(
                mBoundingBox!!.left + 36 + 219,
                mBoundingBox!!.top - 70,
                mBoundingBox!!.left + 36 + 219 + 36 + 219,
                mBoundingBox!!.top
            )

        return pasteButtonRec.contains(testPoint.x.toInt(), testPoint.y.toInt())
    }

    open fun shouldSendData(): Boolean {
        // Lets a send through when more than dataSendingInterval() ms have passed since the last
        // one; the first check always passes because mLastTimeDataSend starts at 0.
        return System.currentTimeMillis() - mLastTimeDataSend > dataSendingInterval()
    }

    open fun dataSendingInterval(): Int {
        return 100
    }

    private fun reducedRect(rect: Rect): Rect? {
        if (rect.right > rect.left + 8 && rect.bottom > rect.top + 8) {
            return Rect(
                rect.left + 4, rect.top + 4,
                rect.right - 4, rect.bottom - 4
            )
        }
        return null
    }

    /**
     * Builds handlers for color, fill and line style, then attaches a fill layout only for shape
     * types matched by the expression below, such as 2000 to 2518 except 2100, and 1000 to 1016.
     * Every other type returns with no layout.
     */
    fun checkCanFillColor(context: Context, drawManager: SCDrawManager) {
        // Each handler updates both this shape and the shared companion value, and redraws with
        // data sent only when canSending is true.
        val colorHandler: (brushColor: SCBrushColor, canSending: Boolean) -> Unit = { color, canSending ->
            mShapeOption.color = color
            lastColorValue = color.value
            if (canSending) drawGraph(drawManager, true, false)
        }

        val fillModeHandler: (isSolidFill: Boolean, canSending: Boolean) -> Unit = { isFill, canSending ->
            mIsFill = isFill
            lastIsFill = isFill
            mShapeOption.mode = when {
                mIsFill -> SCBrushMode.LINE
                lastIsSolidLine -> SCBrushMode.LINE
                else -> SCBrushMode.DASH
            }
            if (canSending) drawGraph(drawManager, true, false)
        }

        val lineTypeHandler: (isSolidLine: Boolean, canSending: Boolean) -> Unit = { isSolidLine, canSending ->
            lastIsSolidLine = isSolidLine
            mShapeOption.mode = when {
                mIsFill -> SCBrushMode.LINE
                isSolidLine -> SCBrushMode.LINE
                else -> SCBrushMode.DASH
            }
            if (canSending) drawGraph(drawManager, true, false)
        }

        val checkFillLayout =
        (mShapeType in 2000..2518 &&
                mShapeType != 2100) ||
                mShapeType == 2200 ||
                mShapeType == 2406 ||
                mShapeType in 1000..1016 ||
                mShapeType in 2200..2013
        if (!checkFillLayout) return
        mShapeFillLayout = SCShapeFillColorLayout(context)
        // Solid line is reset for every new shape.
        lastIsSolidLine = true

        when (mShapeType) {
            in 2300..2317 -> {
                mShapeFillLayout?.init(lastColorValue, true, lastIsFill, true, true, colorHandler, fillModeHandler, lineTypeHandler)
            }

            else -> {
                lastIsFill = false
                // These types call init with different boolean arguments than the remaining ones.
                if (mShapeType == 2200 ||
                    (mShapeType in 1000..1016 && mShapeType != 1009)) {
                    mShapeFillLayout?.init(lastColorValue, true, lastIsFill, false, false, colorHandler, fillModeHandler, lineTypeHandler)
                } else {
                    mShapeFillLayout?.init(lastColorValue, true, lastIsFill, false, true, colorHandler, fillModeHandler, lineTypeHandler)
                }
            }
        }
    }

    /**
     * Samples half of the ellipse inscribed in the rectangle from topLeft to bottomRight at 151
     * evenly spaced values of t from -1 to 1. Each point is x = center x + a·t and y = center y ±
     * b·√(1 − t²). The points run left to right, starting and ending at the ellipse's left and
     * right ends on the center line.
     */
    fun halfEllipsePoints(topLeft: SCPointWF, bottomRight: SCPointWF, isUpPortion: Boolean): ArrayList<SCPointWF> {
        val pointsArr = ArrayList<SCPointWF>()
        val nTotalPoints = 150

        val x0 = bottomRight.x - topLeft.x
        val y0 = bottomRight.y - topLeft.y
        val a = x0 / 2.0
        val b = y0 / 2.0

        var i = 0
        while (i <= nTotalPoints) {
            val t = -1 + (2.0 * i) / nTotalPoints
            i++

            if (t * t > 1.0) continue

            val s = sqrt(1 - t * t)
            val p: SCPointWF
            val p1 = SCPointWF(
                (a * t + (topLeft.x + bottomRight.x) / 2.0).toFloat(),
                (b * s + (topLeft.y + bottomRight.y) / 2.0).toFloat()
            )
            val p2 = SCPointWF(
                (a * t + (topLeft.x + bottomRight.x) / 2.0).toFloat(),
                (-1 * b * s + (topLeft.y + bottomRight.y) / 2.0).toFloat()
            )

            // The upper half uses the minus sign because y grows downward on Android views.
            if (isUpPortion) {
                p = p2
            } else {
                p = p1
            }
            pointsArr.add(p)
        }

        return pointsArr
    }
}
