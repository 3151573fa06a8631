/*
 * Hosts a floating control panel for stepping through slide animations: previous, next and a loop
 * toggle, plus a loading overlay. The play-status listener registered during construction switches
 * between the loading overlay and the controls, then refreshes button states from the shared
 * player manager. The user can drag the panel around this layout using a ViewDragHelper. Touches
 * are routed to the helper only when they land on the visible panel. When the panel is released,
 * its position is written into its layout params so later layout passes keep it there.
 */
package com.dalvator.teacher.modules.live.pptplayer

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_live_class_page_anim_control.view.*
import kotlin.math.max
import kotlin.math.min

class SCPageAnimControlLayout : FrameLayout {

    companion object {
        const val DELAY_MILLIS = 5000L
    }

    /**
     * Created in initView during construction, so it exists before any touch, layout or
     * onFinishInflate call reads it.
     */
    private lateinit var mViewDragHelper: ViewDragHelper

    private lateinit var mDrawLayout: SCDrawLayout

    private lateinit var mDrawManager: SCDrawManager

    /**
     * These fields are set only by init; reading them before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mVisibleSize: Size

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.view_live_class_page_anim_control,
            this
        )
        initialize()
    }

    fun initialize() {
        // Status -1 shows the animated loading overlay and hides the controls; 0 restores the
        // controls and re-reads the previous/next availability; 1 and 2 disable both arrows; any
        // other value is ignored.
        SCLivePPTPlayerManager.instance.setPlayStatusChangeListener { type ->
            when (type) {
                -1 -> {
                    loadingLayout.beVisible()
                    loadingIV.loadGif(R.drawable.loading)
                    controlLayout.beGone()
                }
                0 -> {
                    loadingLayout.beGone()
                    controlLayout.beVisible()
                    checkPlayEnable(true)
                }
                1,
                2 -> {
                    checkPlayEnable(false)
                }
            }
        }
        initView()
        initListener()
    }

    fun init(drawLayout: SCDrawLayout, visibleSize: Size) {
        mDrawLayout = drawLayout
        mDrawManager = drawLayout.mDrawManager
        mVisibleSize = visibleSize
    }

    fun show() {
        beVisible()
    }

    fun hide() {
        beGone()
    }

    private fun initListener() {
        leftIV.setNoDoubleClickCallback {
            SCLivePPTPlayerManager.instance.playPrevious()
        }
        rightIV.setNoDoubleClickCallback {
            SCLivePPTPlayerManager.instance.playNext()
        }
        loopIV.setNoDoubleClickCallback {
            // switchLoopCurrent returns the new loop state, and the icon is set to match it: pause
            // while looping, start otherwise.
            if (SCLivePPTPlayerManager.instance.switchLoopCurrent()) {
                loopIV.setImageResource(R.drawable.ic_ppt_anim_loop_pause)
            } else {
                loopIV.setImageResource(R.drawable.ic_ppt_anim_loop_start)
            }
        }
    }

    private fun cleanRandomDrawBeforeMultiTouch() {
        if (mDrawManager.mCurrentDrawingPathID != 0L) {
            mDrawManager.restoreToLastSaved(true)
            mDrawManager.assignFreeDrawPathID(1)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    private fun initView() {
        // Sensitivity 1.0 keeps the helper's default touch slop.
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, Callback())
        checkPlayEnable(true)
    }

    /**
     * isSelected temporarily holds whether each direction is available and is then copied into
     * isEnabled, which picks the icon. For example, if a previous fragment exists but no next one,
     * leftIV is enabled with the normal icon and rightIV is disabled with the gray one. With
     * false, both arrows go gray whatever the manager reports.
     */
    private fun checkPlayEnable(isAllEnable: Boolean) {
        if (isAllEnable) {
            leftIV.isSelected = SCLivePPTPlayerManager.instance.isHavePreviousFragment()
            rightIV.isSelected = SCLivePPTPlayerManager.instance.isHaveNextFragment()
        } else {
            leftIV.isSelected = false
            rightIV.isSelected = false
        }
        leftIV.isEnabled = leftIV.isSelected
        if (leftIV.isEnabled) {
            leftIV.setImageResource(R.drawable.live_class_ppt_anim_previous)
        } else {
            leftIV.setImageResource(R.drawable.ic_ppt_anim_previous_gray)
        }
        rightIV.isEnabled = rightIV.isSelected
        if (rightIV.isEnabled) {
            rightIV.setImageResource(R.drawable.live_class_ppt_anim_next)
        } else {
            rightIV.setImageResource(R.drawable.ic_ppt_anim_next_gray)
        }
        // The loop icon is always re-read from the manager, even when the arrows are forced off.
        if (SCLivePPTPlayerManager.instance.isLoopPlayCurrent()) {
            loopIV.setImageResource(R.drawable.ic_ppt_anim_loop_pause)
        } else {
            loopIV.setImageResource(R.drawable.ic_ppt_anim_loop_start)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // While the panel is held, the normal FrameLayout layout is skipped so it does not snap
        // the dragged child back to the position given by its layout params.
        if (mViewDragHelper.capturedView == null) {
            super.onLayout(changed, left, top, right, bottom)
        }
    }

    override fun computeScroll() {
        // Keeps posting animation frames until the helper reports that settling has finished.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isViewUnder(ev)) {
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches over the panel are consumed here (true) even if the helper throws, so they never
        // reach views underneath; other touches get the default FrameLayout handling.
        return if (isViewUnder(event)) {
            try {
                mViewDragHelper.processTouchEvent(event)
            } catch (e: Exception) {
            }

            true
        } else {
            super.onTouchEvent(event)
        }
    }

    private fun isViewUnder(ev: MotionEvent): Boolean {
        // A hidden panel never counts as hit, so drag handling is off while it is gone.
        if (pageControlView.isVisible()) {
            if (mViewDragHelper.isViewUnder(
                    pageControlView,
                    ev.x.toInt(),
                    ev.y.toInt()
                )
            ) {
                return true
            }
        }
        return false
    }

    val runable = Runnable {
    }

    inner class Callback : ViewDragHelper.Callback() {
        /**
         * Only pageControlView can be dragged, and grabbing it cancels any pending runable post
         * scheduled by a previous release.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            if (child == pageControlView) {
                removeCallbacks(runable)
            }
            return child == pageControlView
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }

        /**
         * Keeps the child inside the parent, using paddingLeft as the margin on both sides.
         * Example: width 1000, child 200, paddingLeft 10 gives a range of 10..790, so a requested
         * left of 900 becomes 790.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = paddingLeft
            val rightBound =
                width - child.width - leftBound
            return min(max(left, leftBound), rightBound)
        }

        /**
         * Same clamp vertically, with paddingTop as the margin at both top and bottom.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val bottomBound = height - child.height - topBound
            return min(max(top, topBound), bottomBound)
        }

        /**
         * A positive range lets the helper accept drags on this axis even when the child handles
         * clicks itself.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            if (child.id == com.dalvator.wuyiteacher.R.id.pageControlView) {
                val layoutParamsTmp = child.layoutParams as FrameLayout.LayoutParams
                // Clearing gravity and storing the current top/left as margins pins the panel
                // where it was dropped, since onLayout resumes normal layout once nothing is
                // captured.
                layoutParamsTmp.gravity = Gravity.NO_GRAVITY
                layoutParamsTmp.topMargin = child.top
                layoutParamsTmp.leftMargin = child.left
                child.layoutParams = layoutParamsTmp
                postInvalidateOnAnimation()
                postDelayed(runable, DELAY_MILLIS)
            }
        }
    }
}
