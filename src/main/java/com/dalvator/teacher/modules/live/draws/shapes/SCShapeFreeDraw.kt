/*
 * Interprets a single finger gesture on the live teaching board. It either draws a freehand stroke
 * or reports which on-screen object the gesture targets: the blackboard, the teacher view, a
 * student view, a foreground element or the video card. addTouchPoint is the only entry point.
 * Touch mode 0 resets the gesture and picks mDrawMode through a chain of hit tests on
 * SCDrawManager. Mode 1 appends points and either queues a line segment or returns an
 * SCDrawTouchResponse with a mManagerExtra code and a move delta. Mode 2 finishes the stroke, or
 * classifies a lift as a short tap or a long hold using a 200 ms threshold. The point list,
 * timestamp, element id and mode persist between calls, so each gesture must begin with mode 0.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawTouchResponse
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeFreeDraw : SCShapeAbstract() {
    /**
     * Points of the current gesture in touch coordinates. The list is cleared on every touch-down,
     * and only its last two entries feed line segments and move deltas.
     */
    private val mArrayOfTotalPoints = ArrayList<SCPointWF>()
    override lateinit var mShapeDescription: SCShapeDescription
    override var mShapeType = -1
    /**
     * Set on touch-down and read on lift. Under 200 ms counts as a tap; over 200 ms counts as a
     * hold in the video-card modes. A lift at exactly 200 ms matches neither comparison.
     */
    private var mTimeStampTouchDown: Long = 0
    /**
     * Reset to -1 on touch-down. It stays -1 when a blackboard or teacher hit decides the mode. It
     * is overwritten with null when the mode stays DRAW, because the foreground lookups assign
     * their result even when nothing is hit.
     */
    private var mForegroundElementId: Long? = null
    /**
     * Chosen once per gesture on touch-down. It alone decides how later move and lift calls are
     * handled.
     */
    private var mDrawMode = DRAW_MODE_DRAW
    override fun initGraph(drawManager: SCDrawManager) {

    }

    /**
     * Returns null for drawing, for ignored input and for unknown touch modes. Otherwise it
     * returns a fresh response whose mManagerExtra code names the action for the caller.
     */
    override fun addTouchPoint(
        touchPoint: SCPointWF,
        touchMode: Int,
        drawManager: SCDrawManager
    ): SCDrawTouchResponse? {
        var r: SCDrawTouchResponse? = null
        when (touchMode) {
            0 -> {
                // Starting with the down point means the first move already has a predecessor.
                // That lets it produce a segment or a delta immediately.
                mArrayOfTotalPoints.clear()
                mArrayOfTotalPoints.add(touchPoint)
                mTimeStampTouchDown = System.currentTimeMillis()
                mForegroundElementId = -1
                mDrawMode = DRAW_MODE_DRAW
                // Hit tests run in priority order, and each later test runs only while the mode is
                // still DRAW, so the first match wins. The order is exit button over blackboard
                // body, then teacher view, student view, exitable element, expandable element and
                // drawing block.
                if (drawManager.getBlackboard() != null) {
                    if (drawManager.getBlackboard()!!.isCloseToExitButton(
                            touchPoint.x.toInt(),
                            touchPoint.y.toInt()
                        )
                    ) {
                        mDrawMode = DRAW_MODE_PULL_BLACKBOARD
                    } else if (drawManager.getBlackboard()!!.isInsideBlackboard(
                            touchPoint.x.toInt(),
                            touchPoint.y.toInt()
                        )
                    ) {
                        mDrawMode = DRAW_MODE_MOVE_BLACKBOARD
                    }
                }
                if (mDrawMode == DRAW_MODE_DRAW) {
                    //判断是否在老师头像上面
                    if (drawManager.isInTeacherView(touchPoint.x.toInt(), touchPoint.y.toInt())) {
                        mDrawMode = DRAW_MODE_MOVE_TEACHER
                    }
                }
                if (mDrawMode == DRAW_MODE_DRAW) {
                    // The student id is stored only when non-null. A student hit is the one case
                    // that fills mForegroundElementId before the foreground lookups.
                    val touchedID =
                        drawManager.getInStudentId(touchPoint.x.toInt(), touchPoint.y.toInt())
                    if (touchedID != null) {
                        mDrawMode = DRAW_MODE_MOVE_STUDENT
                        mForegroundElementId = touchedID
                    }
                }
                if (mDrawMode == DRAW_MODE_DRAW) {
                    // Each of the three foreground lookups reassigns mForegroundElementId
                    // directly. If none matches, the field ends as null rather than -1.
                    mForegroundElementId = drawManager
                        .getForegroundElementIDForExitable(touchPoint.x.toInt(), touchPoint.y.toInt())
                    if (mForegroundElementId != null) {
                        mDrawMode = DRAW_MODE_EXIT_FOREGROUND_ELEMENT
                    }
                }
                if (mDrawMode == DRAW_MODE_DRAW) { //判断是否在黑板扩展按钮上
                    mForegroundElementId = drawManager
                        .getForegroundElementIDForExpandable(
                            touchPoint.x.toInt(),
                            touchPoint.y.toInt()
                        )
                    if (mForegroundElementId != null) {
                        mDrawMode = DRAW_MODE_EXPAND_FOREGROUND_ELEMENT
                    }
                }
                if (mDrawMode == DRAW_MODE_DRAW) { //判断是否在前景块里
                    mForegroundElementId = drawManager
                        .getForegroundElementIDForInsideDrawingBlock(
                            touchPoint.x.toInt(),
                            touchPoint.y.toInt()
                        )
                    if (mForegroundElementId != null) {
                        mDrawMode = DRAW_MODE_MOVE_FOREGROUND_ELEMENT
                    }
                }
                // The video-card test is not gated on DRAW, so it overrides any mode chosen above.
                // Inside it, later checks override earlier ones. For example, a point on both the
                // resize handle and the playlist list ends as PLAYLIST.
                val videoCard = drawManager.getVideoCard()
                if (videoCard != null &&
                    videoCard.isInsideVideoCard(touchPoint.x.toInt(), touchPoint.y.toInt())) {
                    mDrawMode = DRAW_MODE_INSIDE_VIDEO_CARD

                    if(videoCard.isTouchVideoAdjustSizeView(touchPoint.x.toInt(), touchPoint.y.toInt())){
                        mDrawMode = DRAW_MODE_MOVE_VIDEO_CARD_RESIZE
                    }

                    if(videoCard.isTouchVideoSeekMove(touchPoint.x.toInt(), touchPoint.y.toInt())){
                        mDrawMode = DRAW_MODE_MOVE_VIDEO_CARD_SEEK
                    }

                    if(videoCard.isTouchVideoPlayListRecyclerView(touchPoint.x.toInt(), touchPoint.y.toInt())){
                        mDrawMode = DRAW_MODE_MOVE_VIDEO_CARD_PLAYLIST
                    }
                }



            }
            // A move with an empty point list is ignored. This happens only if no touch-down came
            // first.
            1 -> if (mArrayOfTotalPoints.size >= 1) {
                // On the second stored sample, the touch-down point takes the force of the first
                // move point. The stroke's first segment then starts with that sample's pressure.
                if (mArrayOfTotalPoints.size == 2) mArrayOfTotalPoints[0].force =
                    mArrayOfTotalPoints[1].force
                // A repeated position adds no point, draws nothing and returns null. Zero-length
                // segments and zero deltas are never produced.
                if (SCDrawingDefines.samePoint(
                        mArrayOfTotalPoints[mArrayOfTotalPoints.size - 1],
                        touchPoint
                    )
                ) { //point didn't change
                } else {
                    mArrayOfTotalPoints.add(touchPoint)
                    // DRAW queues one segment and returns null. Every other matched mode returns
                    // only a code, and the student and foreground modes also carry the element id
                    // hit on touch-down. EXIT and MOVE foreground elements share code 8 while
                    // moving.
                    r = when (mDrawMode) {
                        DRAW_MODE_DRAW -> {
                            drawLineWithPointsRequired(drawManager)
                            null
                        }
                        DRAW_MODE_PULL_BLACKBOARD, DRAW_MODE_MOVE_BLACKBOARD -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 1
                            rtemp
                        }
                        DRAW_MODE_MOVE_TEACHER -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 3
                            rtemp
                        }
                        DRAW_MODE_MOVE_STUDENT -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 5
                            rtemp.mForegroundElementID = mForegroundElementId
                            rtemp
                        }
                        DRAW_MODE_MOVE_FOREGROUND_ELEMENT, DRAW_MODE_EXIT_FOREGROUND_ELEMENT -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 8
                            rtemp.mForegroundElementID = mForegroundElementId
                            rtemp
                        }
                        DRAW_MODE_EXPAND_FOREGROUND_ELEMENT -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 9
                            rtemp.mForegroundElementID = mForegroundElementId
                            rtemp
                        }
                        DRAW_MODE_INSIDE_VIDEO_CARD -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 12
                            rtemp
                        }
                        DRAW_MODE_MOVE_VIDEO_CARD_RESIZE -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 19
                            rtemp
                        }

                        DRAW_MODE_MOVE_VIDEO_CARD_DRAG -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 20
                            rtemp
                        }

                        DRAW_MODE_MOVE_VIDEO_CARD_SEEK -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 21
                            rtemp
                        }

                        DRAW_MODE_MOVE_VIDEO_CARD_PLAYLIST -> {
                            val rtemp = SCDrawTouchResponse()
                            rtemp.mManagerExtra = 23
                            rtemp
                        }
                        else -> null
                    }
                    // The delta comes from the two newest points and is truncated toward zero by
                    // toInt. For example, a move from (100.5, 40) to (103.2, 38) gives
                    // mOffsetMoveX 2 and mOffsetMoveY -2, so fractional motion is dropped on each
                    // step.
                    if (r != null && mArrayOfTotalPoints.size > 1) {
                        val pt = mArrayOfTotalPoints[mArrayOfTotalPoints.size - 2]
                        r.mOffsetMoveX = (touchPoint.x - pt.x).toInt()
                        r.mOffsetMoveY = (touchPoint.y - pt.y).toInt()
                    }
                }
            }
            2 -> {
                when (mDrawMode) {
                    DRAW_MODE_DRAW -> {
                        // With a pointer brush, the lift adds no point and queues no save.
                        // Otherwise the lift point closes the stroke with a last segment, and a
                        // save is queued for the current material, page, path id and user.
                        if (!drawManager.mBrushOption.isPointer()) {
                            mArrayOfTotalPoints.add(touchPoint)
                            if (mArrayOfTotalPoints.size >= 2) {
                                drawLineWithPointsRequired(drawManager)
                            }
                            drawManager.queueSaveImageInstruction(
                                drawManager.mMaterialID,
                                drawManager.mPageNum,
                                drawManager.mCurrentDrawingPathID,
                                LoginManager.userId.toLong()
                            )
                        }
                    }
                    // A lift within 200 ms of touch-down is a tap and returns code 2. A longer
                    // hold on the exit button returns null.
                    DRAW_MODE_PULL_BLACKBOARD -> if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 2
                    }
                    DRAW_MODE_MOVE_TEACHER -> if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 4
                        // A tap on the teacher view returns code 4, unless it lands on the
                        // rotate-camera area, which returns code 7 instead.
                        if (drawManager.isInTeacherRotateCameraView(
                                touchPoint.x.toInt(),
                                touchPoint.y.toInt()
                            )
                        ) {
                            r.mManagerExtra = 7
                        }
                    }
                    // Tapping a student returns code 6 with the student id. A long hold returns
                    // null.
                    DRAW_MODE_MOVE_STUDENT -> if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 6
                        r.mForegroundElementID = mForegroundElementId
                    }
                    DRAW_MODE_EXIT_FOREGROUND_ELEMENT -> if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 10
                        r.mForegroundElementID = mForegroundElementId
                    }
                    // The checks below run in sequence and the last match wins. Close (14) beats
                    // maximize (17) and minimize (16), and the playlist button (18) and the
                    // playlist list (23) beat all of them. A tap on none of them keeps code 11.
                    DRAW_MODE_INSIDE_VIDEO_CARD -> if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                        //single tap for video card
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 11
                        val videoCard = drawManager.getVideoCard()
                        if(videoCard != null && videoCard.isInVideoPlayPauseView(touchPoint.x.toInt(), touchPoint.y.toInt())){
                            r.mManagerExtra = 13
                        }

                        if(videoCard != null && videoCard.isTouchVideoMinimize(touchPoint.x.toInt(), touchPoint.y.toInt())){
                            r.mManagerExtra = 16
                        }

                        if(videoCard != null && videoCard.isTouchVideoMaximize(touchPoint.x.toInt(), touchPoint.y.toInt())){
                            r.mManagerExtra = 17
                        }

                        if(videoCard != null && videoCard.isTouchVideoClose(touchPoint.x.toInt(), touchPoint.y.toInt())){
                            r.mManagerExtra = 14
                        }

                        if(videoCard != null && videoCard.isTouchVideoPlayList(touchPoint.x.toInt(), touchPoint.y.toInt())){
                            r.mManagerExtra = 18
                        }

                        if(videoCard != null && videoCard.isTouchVideoPlayListRecyclerView(touchPoint.x.toInt(), touchPoint.y.toInt())){
                            r.mManagerExtra = 23
                        }

                    }
                    // Resize, drag and seek report only on holds longer than 200 ms and only while
                    // a video card exists. Seek ends with code 22 rather than its move code 21.
                    DRAW_MODE_MOVE_VIDEO_CARD_RESIZE -> if(System.currentTimeMillis() - mTimeStampTouchDown > 200 && drawManager.getVideoCard() != null) {
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 19
                    }
                    DRAW_MODE_MOVE_VIDEO_CARD_DRAG -> if(System.currentTimeMillis() - mTimeStampTouchDown > 200 && drawManager.getVideoCard() != null) {
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 20
                    }
                    DRAW_MODE_MOVE_VIDEO_CARD_SEEK -> if(System.currentTimeMillis() - mTimeStampTouchDown > 200 && drawManager.getVideoCard() != null) {
                        r = SCDrawTouchResponse()
                        r.mManagerExtra = 22
                    }
                    // The two branches cover long holds and short taps. A hold of exactly 200 ms,
                    // or a gesture with no video card, returns null.
                    DRAW_MODE_MOVE_VIDEO_CARD_PLAYLIST -> {
                        if(System.currentTimeMillis() - mTimeStampTouchDown > 200 && drawManager.getVideoCard() != null) {
                            r = SCDrawTouchResponse()
                            r.mManagerExtra = 23
                        }
                        // a short tap on the playlist reports the tap position
                        if(System.currentTimeMillis() - mTimeStampTouchDown < 200 && drawManager.getVideoCard() != null) {
                            // Only this response carries the lift position in mTouchPointX and
                            // mTouchPointY. Its code is 24.
                            r = SCDrawTouchResponse()
                            r.mTouchPointX = touchPoint.x
                            r.mTouchPointY = touchPoint.y
                            r.mManagerExtra = 24
                        }
                    }

                    // A lift in this mode returns null. EXPAND_FOREGROUND_ELEMENT has no lift
                    // branch, so it also falls through with null.
                    DRAW_MODE_MOVE_FOREGROUND_ELEMENT -> {
                        //do nothing
                    }
                }
            }
            else -> {
            }
        }
        return r
    }

    override fun saveCurGraphAsTapOutside(drawManager: SCDrawManager) {
    }

    override fun postprocessingGraph(drawManager: SCDrawManager) {
    }

    /**
     * Builds one segment from the two newest points. Before the segment is queued, each point is
     * passed through newPointOffsetBy with mZoomedOffsetX, a zero y offset and the reciprocal of
     * mZoomScale, for example 0.5 at zoom 2.
     */
    private fun drawLineWithPointsRequired(drawManager: SCDrawManager) {
        if (mArrayOfTotalPoints.size >= 2) {
            val lastPoint = mArrayOfTotalPoints[mArrayOfTotalPoints.size - 2]
            val endPoint = mArrayOfTotalPoints[mArrayOfTotalPoints.size - 1]
            // copySCPointWFToSCPointW converts from the float point type to SCPointW, which is the
            // type queueDrawLine takes.
            var pt1: SCPointW = SCDrawingDefines.copySCPointWFToSCPointW(
                lastPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
                )
            ) //bg zoom scale
            var pt2: SCPointW = SCDrawingDefines.copySCPointWFToSCPointW(
                endPoint.newPointOffsetBy(
                    drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale
                )
            )
            val array = ArrayList<SCPointW>()
            array.add(pt1)
            array.add(pt2)
            // The segment is queued, not drawn here. Visible width, height and mTopOffset are each
            // multiplied by 4, so a visible width of 1080 is passed as 4320. mTopOffset fills two
            // consecutive arguments.
            drawManager.queueDrawLine(
                array,
                drawManager.mVisibleSize.width * 4,
                drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4,
                drawManager.mMaterialID,
                drawManager.mPageNum,
                drawManager.mBrushOption,
                false,
                true,
                drawManager.mCurrentDrawingPathID,
                LoginManager.userId.toLong()
            )
        }
    }


    /**
     * Mode values are compared only with each other and with mDrawMode. They are distinct from the
     * mManagerExtra codes reported to the caller.
     */
    companion object {
        const val DRAW_MODE_DRAW = 0
        const val DRAW_MODE_MOVE_BLACKBOARD = 1
        const val DRAW_MODE_PULL_BLACKBOARD = 2
        const val DRAW_MODE_MOVE_TEACHER = 3
        const val DRAW_MODE_MOVE_STUDENT = 4
        const val DRAW_MODE_MOVE_FOREGROUND_ELEMENT = 5
        const val DRAW_MODE_EXIT_FOREGROUND_ELEMENT = 6
        const val DRAW_MODE_EXPAND_FOREGROUND_ELEMENT = 7
        const val DRAW_MODE_INSIDE_VIDEO_CARD = 8
        const val DRAW_MODE_MOVE_VIDEO_CARD_RESIZE = 9
        /**
         * No branch of the touch-down chain assigns this mode, so its move and lift branches run
         * only if mDrawMode already holds this value.
         */
        const val DRAW_MODE_MOVE_VIDEO_CARD_DRAG = 10
        const val DRAW_MODE_MOVE_VIDEO_CARD_SEEK = 11


        const val DRAW_MODE_MOVE_VIDEO_CARD_PLAYLIST = 12


    }
}
