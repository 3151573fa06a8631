/*
 * Turns raw touch events into free-draw strokes and page commands for an SCDrawManager. init must
 * run before any touch arrives, because onTouchEvent reads the lateinit manager, detector and
 * visible size. SCEventDetector sorts each event into a mode. Mode 0 adds points to the current
 * path. Mode 1 with a free-draw shape turns multi-finger gestures into queued move, zoom, save or
 * page-turn instructions. The detector is reset after each up or cancel, and the first finger's
 * last position is carried across events.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.View
import com.dalvator.common.extensions.getStringExt
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw

class SCDrawTouchView : View {

    /**
     * Pointer ID taken on ACTION_DOWN. Stroke points and the mLastX/mLastY update are accepted
     * only while the index-0 pointer has this ID.
     */
    private var mIDofFirstTouchPointer = 0
    /**
     * Last integer position of the first finger. It closes a stroke when another pointer is at
     * index 0, and it is the origin for move-up/down offsets.
     */
    private var mLastX = 0
    private var mLastY = 0

    private lateinit var mDrawManager: SCDrawManager
    /**
     * When false, onTouchEvent consumes every event without drawing and may show mTouchWarningText
     * instead.
     */
    var mTouchEnabled = true
    var mTouchWarningText = ""
    /**
     * When false, page-turn swipes on ACTION_UP are blocked and mTurnPageWarningText is shown.
     */
    var mTurnPageEnable = true
    private var mCanZoom = true
    var mTurnPageWarningText = ""

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var mVisibleSize: Size
    private lateinit var mEventDetector: SCEventDetector

    /**
     * Resets the detector, then gives it the visible size as its touch area. Gesture analysis
     * therefore uses the same bounds that later instructions are scaled from.
     */
    fun init(eventDetector: SCEventDetector, drawManager: SCDrawManager, visibleSize: Size, canZoom: Boolean) {

        mDrawManager = drawManager
        mVisibleSize = visibleSize

        mEventDetector = eventDetector
        mEventDetector.init()
        mEventDetector.mTouchAreaWidth = mVisibleSize.width
        mEventDetector.mTouchAreaHeight = mVisibleSize.height
        mCanZoom = canZoom
    }

    /**
     * Keeps the detector's touch area in step with the new size. Later move and zoom instructions
     * also read the stored size.
     */
    fun adjustVisibleSize(visibleSize: Size) {
        mVisibleSize = visibleSize
        mEventDetector.mTouchAreaWidth = mVisibleSize.width
        mEventDetector.mTouchAreaHeight = mVisibleSize.height
    }

    fun enableTouch(touchEnabled: Boolean, touchWarningText: String) {
        mTouchEnabled = touchEnabled
        mTouchWarningText = touchWarningText
    }

    fun enableTurnPage(turnPageEnable: Boolean, turnPageWarningText: String) {
        mTurnPageEnable = turnPageEnable
        mTurnPageWarningText = turnPageWarningText
    }

    /**
     * Always returns true, so the view keeps receiving the rest of each gesture even when touch is
     * disabled or nothing was drawn.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (!mTouchEnabled) {
            // A warning text of zero or one character suppresses the notification, but the touch
            // is still swallowed.
            if (mTouchWarningText.length > 1) {
                mDrawManager.mDataSource.notificationFromDrawing(mTouchWarningText, SCNotificationType.SCNOTIFY_SEVERE_WARNING, 800)
            }
            return true
        }
        val time = System.currentTimeMillis()
        var eventMode: Int
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {

                // init gesture with first finger to sense the mode
                val event_detect_result = mEventDetector.analyzeEvent(event)
                eventMode = event_detect_result.mEventMode

                // accept new strokeID
                mDrawManager.assignFreeDrawPathID(eventMode)
                mIDofFirstTouchPointer = event.getPointerId(0)

                // drawing mode: start the path
                if (eventMode == 0) {
                    // Stage value 0 starts a path. Moves pass 1, and up or cancel pass 2.
                    mDrawManager.drawLineAddPoint(event.getX(0), event.getY(0), 0, event.pressure, time)

                    mDrawManager.mDataSource.onDrawBeginsOnDrawView()
                }

                mDrawManager.mDataSource.onTouchStartOnDrawView()
            }
            MotionEvent.ACTION_MOVE -> {

                // analyze touch state
                val event_detect_result = mEventDetector.analyzeEvent(event)
                eventMode = event_detect_result.mEventMode

                // drawing mode
                if (eventMode == 0) {

                    // If a different finger has become index 0, its points are ignored, so one
                    // stroke follows one finger.
                    if (event.getPointerId(0) == mIDofFirstTouchPointer) {
                        mDrawManager.drawLineAddPoint(event.getX(0), event.getY(0), 1, event.pressure, time) // move path
                    }

                } else if (eventMode == 1) {

                    // when multi-touch detected, clean previous random drawing
                    if (event.pointerCount > 1 && (mDrawManager.mShape is SCShapeFreeDraw)) {
                        cleanRandomDrawBeforeMultiTouch()

                        // move up/down
                        if (event_detect_result.mSwipeDirection == 101) {

                            if (event.getPointerId(0) == mIDofFirstTouchPointer) {
                                // Offsets are previous minus current position. Dragging the first
                                // finger 10 px down gives a y offset of -10 * 4 = -40. Width and
                                // height are scaled by the current zoom before the factor of 4 is
                                // applied.
                                mDrawManager.queueMoveUpDownInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum, (mVisibleSize.width * mDrawManager.mZoomScale).toInt() * 4, (mVisibleSize.height * mDrawManager.mZoomScale).toInt() * 4,
                                        0, 0,
                                        (mLastX - event.getX(0).toInt()) * 4, (mLastY - event.getY(0).toInt()) * 4, true, LoginManager.userId.toLong())
                            }

                        // zoom
                        } else if (event_detect_result.mSwipeDirection == 104) {
                            // Zoom gestures are dropped silently when init was given canZoom
                            // false.
                            if (mCanZoom) {
                                mDrawManager.queuePageZoomInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum, mVisibleSize.width * 4, mVisibleSize.height * 4,
                                        event_detect_result.mZoomScale, LoginManager.userId.toLong(), (event_detect_result.mAnchorPointX * 4).toInt(), (event_detect_result.mAnchorPointY * 4).toInt())
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // analyze touch state
                val event_detect_result = mEventDetector.analyzeEvent(event)
                eventMode = event_detect_result.mEventMode

                // drawing mode
                if (eventMode == 0) {
                    // The eraser/pointer indicator is hidden 300 ms later on the main looper,
                    // whichever branch below closes the path.
                    Handler(Looper.getMainLooper()).postDelayed({ mDrawManager.showEraserOrPointer(false, null, null, null, null, null) }, 300)

                    if (event.getPointerId(0) == mIDofFirstTouchPointer) {
                        mDrawManager.drawLineAddPoint(event.getX(0), event.getY(0), 2, event.pressure, time) // end of path
                    } else {
                        // The first finger is no longer at index 0, so the path is closed at its
                        // last recorded position rather than the current pointer.
                        mDrawManager.drawLineAddPoint(mLastX.toFloat(), mLastY.toFloat(), 2, event.pressure, time) // end of path
                    }

                // assistance mode
                } else if (eventMode == 1) {

                    if (mDrawManager.mShape is SCShapeFreeDraw) {

                        // save
                        if (event_detect_result.mSwipeDirection == 101) {
                            mDrawManager.queueSaveImageInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum, mDrawManager.mCurrentDrawingPathID, LoginManager.userId.toLong())
                        // next or previous page
                        } else if (event_detect_result.mSwipeDirection == 102 || event_detect_result.mSwipeDirection == 103) {
                            if (mDrawManager.mShape is SCShapeFreeDraw) {
                                if (!mTurnPageEnable) {
                                    if (mTurnPageWarningText.length > 1) {
                                        mDrawManager.mDataSource.notificationFromDrawing(mTurnPageWarningText, SCNotificationType.SCNOTIFY_SEVERE_WARNING, 800)
                                    }
                                    // Returning here skips the last-position update below.
                                    mEventDetector.init()
                                    return true
                                }

                                // For example, on page 3 a 102 swipe targets page 4 and a 103
                                // swipe targets page 2.
                                var newPageNum = 0
                                if (event_detect_result.mSwipeDirection == 102) {
                                    newPageNum = mDrawManager.mPageNum + 1
                                } else if (event_detect_result.mSwipeDirection == 103) {
                                    newPageNum = mDrawManager.mPageNum - 1
                                }

                                // With 5 pages, going back from page 0 gives -1 and shows the
                                // first-page tip. Going forward from page 4 gives 5 >= 5 and shows
                                // the last-page tip. Only in-range targets queue a turn.
                                val pageCount = mDrawManager.mDataSource.totalPagesInDataSource()
                                if (newPageNum < 0) {
                                    mDrawManager.mDataSource.notificationFromDrawing(context.getStringExt(R.string.live_first_page_tip), SCNotificationType.SCNOTIFY_INFO, 2000)
                                } else if (newPageNum >= pageCount) {
                                    mDrawManager.mDataSource.notificationFromDrawing(context.getStringExt(R.string.live_last_page_tip), SCNotificationType.SCNOTIFY_INFO, 2000)
                                } else {
                                    mDrawManager.queueTurnPageInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum, newPageNum, LoginManager.userId.toLong())
                                }
                            }
                        }
                    }
                }

                // Resets the detector so the next ACTION_DOWN starts a fresh analysis. The blocked
                // page-turn branch does its own reset before returning early.
                mEventDetector.init()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture in drawing mode is closed at the last recorded position of
                // the first finger, not at the cancel event's coordinates.
                val event_detect_result = mEventDetector.analyzeEvent(event)
                if (event_detect_result.mEventMode == 0) {
                    mDrawManager.drawLineAddPoint(mLastX.toFloat(), mLastY.toFloat(), 2, event.pressure, time) // end of path
                }
                mEventDetector.init()
            }
        }
        // Runs for every handled action, including down, so the stored position is current for the
        // next move, up or cancel.
        if (event.getPointerId(0) == mIDofFirstTouchPointer) {
            mLastX = event.getX(0).toInt()
            mLastY = event.getY(0).toInt()
        }

        return true
    }

    /**
     * Does nothing while the current path ID is 0. Otherwise it saves every path except the
     * current one, restores that saved state, and then assigns a new path ID with mode 1.
     */
    private fun cleanRandomDrawBeforeMultiTouch() {

        if (mDrawManager.mCurrentDrawingPathID != 0L) {
            mDrawManager.savePathsOtherThan(mDrawManager.mCurrentDrawingPathID) // remove the affected path
            mDrawManager.restoreToLastSaved(true)
            mDrawManager.assignFreeDrawPathID(1)
        }
    }
}
