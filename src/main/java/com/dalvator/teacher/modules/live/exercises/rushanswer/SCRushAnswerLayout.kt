/*
 * Shows a draggable rush-answer panel: picking a 15- or 30-second option starts a one-second
 * countdown and calls onStart on the SCRushAnswerInterface. Either the first participant passed to
 * onUserRushAnswer or the countdown reaching zero ends the round. Ending the round calls onStop
 * and starts a three-second close countdown, which reports the chosen user's id through
 * onSelectUser and then calls onClose. Both countdowns share mIsStopTimer, mIsStartCloseTimer and
 * mRushAnswerUser on the main thread. A ViewDragHelper lets rushAnswerView be dragged inside this
 * layout and keeps it where it is dropped.
 */
package com.dalvator.teacher.modules.live.exercises.rushanswer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import kotlinx.android.synthetic.main.view_live_class_rush_answer.view.*

class SCRushAnswerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mViewDragHelper: ViewDragHelper
    private var mTotalTimer = 15
    var mCurrentTimer = mTotalTimer
    private var mCloseTimer = 3
    // This is lateinit, so initWithInterface must run before any option click or onUserRushAnswer,
    // or reading it throws.
    private lateinit var mInterface: SCRushAnswerInterface
    var mEntityId = 0L
    var mIsStart = false
    // Every countdown tick checks this first; once it is true, the pending tick returns without
    // rescheduling, which ends the countdown.
    private var mIsStopTimer = false
    private var mIsStartCloseTimer = false
    // Only the first rusher is kept, because onUserRushAnswer returns early while this is set.
    private var mRushAnswerUser: ParticipantBean? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_rush_answer, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mIsStopTimer = false
        initialize()
    }

    fun initWithInterface(entityId: Long, mInterface: SCRushAnswerInterface) {
        this.mEntityId = entityId
        this.mInterface = mInterface
    }
    private fun initialize() {
        initView()
        initListener()
    }

    // Records the first rusher, shows their remark name, halts the countdown and calls onStop; the
    // close countdown starts here only if the no-answer path has not already started it.
    fun onUserRushAnswer(bean: ParticipantBean) {
        if (mRushAnswerUser != null) {
            return
        }
        this.mRushAnswerUser = bean
        rushAnswerUserTV.text = "${bean.getUserRemarkName()}抢答成功"
        mIsStopTimer = true
        mIsStart = false
        mInterface.onStop()
        if (!mIsStartCloseTimer) {
            startCloseTimer()
        }
    }

    private fun initListener() {
        // Both options run the same sequence and differ only in the total, 15 seconds here and 30
        // for options2. The timer text is set before the first tick, so the full value shows
        // during the first second.
        options1.setNoDoubleClickCallback {
            mIsStart = true
            optionsContainerLayout.beGone()
            countdownLayout.beVisible()
            mTotalTimer = 15
            mCurrentTimer = mTotalTimer
            closeBtn.beGone()
            timerTextView.text = "${mCurrentTimer}秒"
            startCountdownTimer()
            mInterface.onStart()
        }
        options2.setNoDoubleClickCallback {
            mIsStart = true
            optionsContainerLayout.beGone()
            countdownLayout.beVisible()
            mTotalTimer = 30
            mCurrentTimer = mTotalTimer
            closeBtn.beGone()
            timerTextView.text = "${mCurrentTimer}秒"
            startCountdownTimer()
            mInterface.onStart()
        }
        // Option clicks hide this button, so it can close the panel only before a countdown has
        // started.
        closeBtn.setNoDoubleClickCallback {
            mInterface.onClose()
        }
    }

    private val delay = 1000L

    // Ticks once per second until the time runs out or the timer is stopped
    private fun startCountdownTimer() {
        // Each tick posts a fresh one-shot Runnable 1000 ms ahead and schedules the next one while
        // the value is nonzero. With 15 the value reaches 0 after about 15 seconds and
        // rescheduling stops.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                if (mIsStopTimer) return
                mCurrentTimer--
                if (mCurrentTimer != 0) {
                    startCountdownTimer()
                }
                // At zero with nobody having rushed, the panel shows a fixed message and, unless a
                // close countdown is already running, ends the round itself.
                if (mCurrentTimer == 0 && mRushAnswerUser == null) {
                    rushAnswerUserTV.text = "无人应答"
                    if (!mIsStartCloseTimer) {
                        mIsStart = false
                        mInterface.onStop()
                        startCloseTimer()
                    }
                }
                timerTextView.text = "${mCurrentTimer}秒"
            }
        }, delay)
    }

    // Counts mCloseTimer down one second at a time from its starting value of 3, so onClose fires
    // about three seconds after the round ends.
    private fun startCloseTimer() {
        mIsStartCloseTimer = true
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                mCloseTimer--
                if (mCloseTimer == 0) {
                    // Setting this also silences any countdown tick that is still pending.
                    mIsStopTimer = true
                    if (mRushAnswerUser != null) {
                        // A null or non-numeric user id is reported as 0.
                        mInterface.onSelectUser(mRushAnswerUser!!.userBriefInfo?.userId?.toLongOrNull() ?: 0L)
                    }
                    mInterface.onClose()
                }
                if (mCloseTimer != 0) {
                    startCloseTimer()
                }
            }
        }, delay)
    }

    // This runs only when the view is inflated from XML; the helper already exists because init
    // created it.
    override fun onFinishInflate() {
        super.onFinishInflate()
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }


    private fun initView() {
        mViewDragHelper = ViewDragHelper.create(this, 1f, Callback())
    }

    // While the panel is held, a layout pass would snap it back to its layout-params position, so
    // layout is skipped until it is released.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (mViewDragHelper.capturedView != null) {
            return
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    // Drives any settle animation the helper starts, redrawing each frame until the animation
    // finishes.
    override fun computeScroll() {
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    // Only touches over the visible panel are offered to the helper; elsewhere this behaves as a
    // plain FrameLayout.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isViewUnder(ev)) {
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        } else {
            super.onInterceptTouchEvent(ev)
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isViewUnder(event)) {
            // Errors from the helper are swallowed, and the event is still consumed so that later
            // move events of the same gesture arrive here.
            try {
                mViewDragHelper.processTouchEvent(event)
            } catch (e: Exception) {
                //do nothing
            }
            true
        } else {
            super.onTouchEvent(event)
        }

    }

    // A hidden panel is never draggable, so this returns false without hit-testing.
    private fun isViewUnder(ev: MotionEvent): Boolean {
        if (rushAnswerView.isVisible()) {
            return mViewDragHelper.isViewUnder(rushAnswerView, ev.x.toInt(), ev.y.toInt())
        }
        return false
    }

    val optionsNumber: Int
        get() = 1

    val typeMark: Int
        get() = 4

    inner class Callback: ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == rushAnswerView
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }


        /**
         * Keeps the panel inside the padded area, with paddingLeft used as the margin on both
         * sides. For example, a width of 1000, a panel of 300 and padding of 20 allow a left
         * between 20 and 680.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = paddingLeft
            val rightBound = width - child.width - leftBound
            val newLeft = Math.min(Math.max(left, leftBound), rightBound)
            return newLeft
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val bottomBound = height - child.height - topBound
            val newTop = Math.min(Math.max(top, topBound), bottomBound)
            return newTop
        }

        /**
         * A positive range lets the helper treat vertical motion as a drag; a panel as tall as
         * this layout gives 0.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }
        /**
         * Stores the dropped position as top and left margins with gravity cleared, so later
         * layout passes put the panel where it was dropped.
         */
        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            if (child == rushAnswerView) {
                val layoutParams = child.layoutParams as FrameLayout.LayoutParams
                layoutParams.gravity = Gravity.NO_GRAVITY
                layoutParams.topMargin = child.top
                layoutParams.leftMargin = child.left
                child.layoutParams = layoutParams

                // 更新布局
                postInvalidateOnAnimation()
            }
        }

    }
}
