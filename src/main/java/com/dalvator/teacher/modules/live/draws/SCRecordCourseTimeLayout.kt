/*
 * A draggable overlay for recording a course video: it shows the elapsed time with a blinking dot,
 * a play/pause button and a finish button, and lets the user drag its inner panel within the
 * parent. Play taps and the time limit are reported through the popover interface, and finishing
 * is reported through the finish callback; both are set by init. The recorder calls
 * updatePlayImage when recording starts or stops and updateRecordTime on each time tick.
 * resetRecord returns the overlay to its state before any recording. Dragging uses a
 * ViewDragHelper whose callback keeps the panel inside the padded bounds and pins it with margins
 * on release.
 */
package com.dalvator.teacher.modules.live.draws

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import cn.infir.android.ktx.core.view.drawLeft

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse

import kotlinx.android.synthetic.main.view_live_class_record_course_time.view.*

import kotlin.math.max
import kotlin.math.min

@SuppressLint("ClickableViewAccessibility")
class SCRecordCourseTimeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mViewDragHelper: ViewDragHelper
    /**
     * Set only by updatePlayImage; it decides whether finishing must first send the stop response.
     */
    private var mIsRecording = false
    /**
     * True until a recording first starts; while true, the finish button just exits with
     * STATE_FINISH_NO_RECORD.
     */
    private var mIsInitState = true
    private var mPopoverInterface: SCPopoverInterface? = null
    /**
     * Receives one of the STATE_FINISH_* codes and whether a recording was running.
     */
    private var mFinishCallback: ((Int, Boolean) -> Unit)? = null
    /**
     * Time of the last accepted play tap, used for the 3-second throttle.
     */
    private var mLastStartTime = 0L
    /**
     * Counts time ticks since the last reset; its parity picks the dot drawable, so the dot blinks
     * on alternate ticks.
     */
    var count: Int = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The helper is already created by init, so it exists by the time inflation finishes.
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_class_record_course_time, this)
        initialize()
    }

    fun initialize() {
        initView()
        initListener()
    }

    /**
     * Both targets stay null until this is called, so before then taps and the time limit report
     * nothing.
     */
    fun init(scInterface: SCPopoverInterface, finishCallback: (Int, Boolean) -> Unit) {
        mPopoverInterface = scInterface
        mFinishCallback = finishCallback
    }

    /**
     * Restores the pre-recording labels, time and dot; setting count to 0 makes the next tick show
     * the red dot.
     */
    fun resetRecord() {
        mIsInitState = true
        rootLayout.completeTV.text = "退出"
        rootLayout.timeTV.text = "00:00"
        timeTV.drawLeft(R.drawable.translate_circle_width_5)
        count = 0
    }

    private fun initView() {
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, Callback())
        rootLayout.playIV.setNoDoubleClickCallback {
            // Rejects taps within 3000 ms of the last accepted one. For taps at 0 ms and 2500 ms,
            // the second shows a toast and leaves the start time unchanged, so a tap at 3100 ms is
            // accepted.
            if (System.currentTimeMillis() - mLastStartTime < 3000) {
                ToastUtils.showToast("录制视频切换过快，请至少间隔3秒钟")
                return@setNoDoubleClickCallback
            }
            mLastStartTime = System.currentTimeMillis()

            val response = SCPopoverResponse()
            response.mPopoverType = -1
            response.mResponseCode = 45
            mPopoverInterface?.responseFromPopover(response, -1)
        }

        mIsInitState = true
        rootLayout.completeTV.text = "退出"
        rootLayout.completeTV.setNoDoubleClickCallback {
            // No recording has started since the last reset, so the panel simply closes.
            if (mIsInitState) {
                mFinishCallback?.invoke(0, false)
                return@setNoDoubleClickCallback
            }

            // Read before the response is sent, so the callback gets the state as it was at the
            // time of the tap.
            val recording = mIsRecording
            // A running recording is first stopped with the same response the play button sends,
            // and only then is the finish reported.
            if (mIsRecording) {
                val response = SCPopoverResponse()
                response.mPopoverType = -1
                response.mResponseCode = 45
                mPopoverInterface?.responseFromPopover(response, -1)
            }
            mFinishCallback?.invoke(
                STATE_FINISH_NORMAL, recording
            )

        }
    }

    fun show() {
        beVisible()
    }

    fun hide() {
        beGone()
    }

    fun updateRecordTime(recordTime: String) {
        // Even ticks show the red dot and odd ticks the clear one.
        if (count % 2 == 0) {
            timeTV.drawLeft(R.drawable.red_circle_width_5)
        } else {
            timeTV.drawLeft(R.drawable.translate_circle_width_5)
        }

        count++

        val realTime = recordTime.substring(3)
        if (realTime == MAX_TIME_LIMIT) {
            if (mIsRecording) {
                // Posted to the main looper, so the view changes and callbacks run on the UI
                // thread.
                Handler(Looper.getMainLooper()).post(Runnable {
                    timeTV.drawLeft(0)
                    val response = SCPopoverResponse()
                    response.mPopoverType = -1
                    response.mResponseCode = 45
                    mPopoverInterface?.responseFromPopover(response, -1)
                    mFinishCallback?.invoke(STATE_FINISH_FORCE, false)
                })
            } else {
                mFinishCallback?.invoke(STATE_FINISH_FORCE, false)
            }
        }
        // The time text is still updated when the limit is reached.
        rootLayout.timeTV.text = realTime
    }

    fun updatePlayImage(isStartingRecord: Boolean) {
        mIsRecording = isStartingRecord
        if (isStartingRecord) {
            // After a recording starts, the finish button ends it instead of just exiting; only
            // resetRecord sets this back.
            mIsInitState = false
            rootLayout.completeTV.text = "结束"
            rootLayout.playIV.setImageResource(R.drawable.icon_video_player_pause)
        } else {
            // Stopping clears the dot, but the next updateRecordTime call draws it again.
            timeTV.drawLeft(0)
            rootLayout.playIV.setImageResource(R.drawable.bg_play_btn_white)
        }
    }


    inner class Callback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the inner panel can be dragged.
            if (child == rootLayout) {
                removeCallbacks(runable)
            }
            return child == rootLayout
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }

        override fun clampViewPositionHorizontal(
            child: View,
            left: Int,
            dx: Int
        ): Int {
            // Keeps the panel between paddingLeft and width minus panel width minus paddingLeft.
            // With a width of 1000, a panel of 200 and padding of 10, the range is 10 to 790, so a
            // left of 900 becomes 790.
            val leftBound = paddingLeft
            val rightBound = width - child.width - leftBound
            return min(
                rightBound.toDouble(),
                max(left.toDouble(), leftBound.toDouble())
            ).toInt()
        }

        override fun clampViewPositionVertical(
            child: View,
            top: Int,
            dy: Int
        ): Int {
            // Applies the same clamp on the vertical axis, using paddingTop at both ends.
            val leftBound = paddingTop
            val rightBound = height - child.height - leftBound
            return min(
                rightBound.toDouble(),
                max(top.toDouble(), leftBound.toDouble())
            ).toInt()
        }

        /**
         * The helper uses these ranges when deciding whether a movement counts as a drag on that
         * axis.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            when (child.id) {
                rootLayout.id -> {
                    // Turns the dropped position into top and left margins with no gravity, so
                    // later layout passes keep the panel where it was released.
                    val lp = child.layoutParams as LayoutParams
                    lp.gravity = Gravity.NO_GRAVITY
                    lp.topMargin = child.top
                    lp.leftMargin = child.left
                    child.layoutParams = lp
                    postInvalidateOnAnimation()
                    postDelayed(runable, 5000)
                }
            }
        }

    }


    override fun computeScroll() {
        // Keeps requesting frames while the helper is still settling a view.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    val runable = Runnable {

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only touches that land on the visible panel go to the drag helper; all others get normal
        // FrameLayout handling.
        return if (ev.isViewUnder()) {
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        } else super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Skips layout while a view is captured, so a layout pass does not pull the panel back to
        // its layout-param position mid-drag.
        if (mViewDragHelper.capturedView != null) {
            return
        } else {
            super.onLayout(changed, left, top, right, bottom)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches on the panel are always consumed, even when the helper throws.
        return if (event.isViewUnder()) {
            try {
                mViewDragHelper.processTouchEvent(event)
            } catch (e: Exception) {
            }
            return true
        } else super.onTouchEvent(event)
    }


    /**
     * Returns false whenever the panel is hidden, so a hidden panel never takes touches.
     */
    private fun MotionEvent.isViewUnder(): Boolean {
        if (rootLayout.isVisible()) {
            if (mViewDragHelper.isViewUnder(rootLayout, x.toInt(), y.toInt())) {
                return true
            }
        }
        return false
    }


    private fun initListener() {

    }

    companion object {
        /**
         * Compared with the minutes:seconds part of each tick string.
         */
        const val MAX_TIME_LIMIT = "15:00"
        const val STATE_FINISH_NO_RECORD = 0
        const val STATE_FINISH_NORMAL = 1
        const val STATE_FINISH_FORCE = 2
        const val DELAY_MILLIS = 5000L
    }
}
