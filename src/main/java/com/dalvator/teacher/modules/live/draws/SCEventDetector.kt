package com.dalvator.teacher.modules.live.draws

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * What SCEventDetector made of one touch event.
 * mEventMode: 0 drawing with one finger, 1 a gesture of two or more fingers.
 * mSwipeDirection (mode 1 only): 0 none yet, 101 moving the page (on release: the move ended),
 * 102 swipe to the next page, 103 swipe to the previous page, 104 zoom by mZoomScale around
 * (mAnchorPointX, mAnchorPointY) in view pixels.
 */
class SCEventDetectResult(
    var mEventMode: Int = 0,
    var mSwipeDirection: Int = 0,
    var mZoomScale: Float = 1.0f,
    var mAnchorPointX: Float = 0f,
    var mAnchorPointY: Float = 0f
)

/**
 * Sorts the touch events of a drawing view (SCDrawTouchView) into drawing and gestures. A stroke
 * starts as drawing; once a second finger touches, the whole touch until init() is a gesture:
 * pinching zooms, moving the fingers moves the page, and on a board of several pages a quick
 * horizontal swipe of the fingers turns the page. singlePage (the picture editor) never turns
 * pages: horizontal moves move the page too.
 */
class SCEventDetector(private val singlePage: Boolean = false) {

    // size of the touch area, in view pixels; a page swipe must cover a fifth of its width
    var mTouchAreaWidth = 0
    var mTouchAreaHeight = 0

    private var mEventMode = 0
    private var mGestureStartX = 0f
    private var mGestureStartY = 0f
    private var mGestureLastX = 0f
    private var mGestureLastY = 0f
    private var mZoomReferenceDistance = 0f
    private var mHasZoomed = false

    /** Forgets the current touch; the next event starts a new one. */
    fun init() {
        mEventMode = 0
        mGestureStartX = 0f
        mGestureStartY = 0f
        mGestureLastX = 0f
        mGestureLastY = 0f
        mZoomReferenceDistance = 0f
        mHasZoomed = false
    }

    fun analyzeEvent(event: MotionEvent): SCEventDetectResult {
        val result = SCEventDetectResult()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                init()
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount > 1) {
                    analyzeGestureMove(event, result)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (mEventMode == 1) {
                    result.mSwipeDirection = swipeDirectionOnRelease()
                }
            }
        }
        result.mEventMode = mEventMode
        return result
    }

    private fun analyzeGestureMove(event: MotionEvent, result: SCEventDetectResult) {
        val centerX = (event.getX(0) + event.getX(1)) / 2
        val centerY = (event.getY(0) + event.getY(1)) / 2
        val dx = event.getX(1) - event.getX(0)
        val dy = event.getY(1) - event.getY(0)
        val distance = sqrt(dx * dx + dy * dy)
        if (mEventMode != 1) {
            // the second finger has just come: the gesture starts here
            mEventMode = 1
            mGestureStartX = centerX
            mGestureStartY = centerY
            mZoomReferenceDistance = distance
        }
        mGestureLastX = centerX
        mGestureLastY = centerY

        // A change of the finger distance by 5 % or more is a zoom step, measured from the
        // distance at the last step, so slow pinches add up.
        if (mZoomReferenceDistance > 0f) {
            val ratio = distance / mZoomReferenceDistance
            if (ratio >= 1.05f || ratio <= 1 / 1.05f) {
                mZoomReferenceDistance = distance
                mHasZoomed = true
                result.mSwipeDirection = 104
                result.mZoomScale = ratio
                result.mAnchorPointX = centerX
                result.mAnchorPointY = centerY
                return
            }
        } else {
            mZoomReferenceDistance = distance
        }

        val totalX = mGestureLastX - mGestureStartX
        val totalY = mGestureLastY - mGestureStartY
        // A mainly horizontal move may still become a page swipe, decided on release.
        result.mSwipeDirection = if (singlePage || mHasZoomed || abs(totalY) >= abs(totalX)) 101 else 0
    }

    private fun swipeDirectionOnRelease(): Int {
        val totalX = mGestureLastX - mGestureStartX
        val totalY = mGestureLastY - mGestureStartY
        if (!singlePage && !mHasZoomed && abs(totalX) > abs(totalY) && abs(totalX) > mTouchAreaWidth / 5f) {
            // fingers moving left bring the next page, moving right the previous one
            return if (totalX < 0) 102 else 103
        }
        return 101
    }
}
