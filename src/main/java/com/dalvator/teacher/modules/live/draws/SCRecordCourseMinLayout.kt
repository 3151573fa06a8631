/*
 * Hosts a small floating panel, inflated from a layout, whose rootLayout child can be dragged
 * inside this view's padded bounds and tapped to send response code 81 with the logged-in user's
 * ID to the popover interface. Touches that land on a visible rootLayout go to a ViewDragHelper;
 * all other touches follow normal FrameLayout handling. When a drag ends, the drop position is
 * saved as margins so later layouts keep it. init must be called before rootLayout is tapped.
 */
package com.dalvator.teacher.modules.live.draws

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
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse
import kotlinx.android.synthetic.main.view_live_class_record_course_min.view.*

class SCRecordCourseMinLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var mVisibleSize: Size? = null
    // Set only by init; a tap on rootLayout before that throws, since the property is lateinit.
    private lateinit var mPopoverInterface: SCPopoverInterface

    private lateinit var mViewDragHelper: ViewDragHelper
    private lateinit var mDrawManager: SCDrawManager

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_record_course_min, this)
        // Runs during construction, so the drag helper exists before onFinishInflate and before
        // any touch or layout call reads it.
        initialize()
    }

    // Posted DELAY_MILLIS after each release of rootLayout and removed when a new drag captures
    // it, so at most the latest release has a pending post.
    val runable = Runnable {
    }

    fun init(scInterface: SCPopoverInterface) {
        mPopoverInterface = scInterface
    }

    fun show() {
        beVisible()
    }

    fun hide() {
        beGone()
    }

    // When a path ID is nonzero, rolls the draw manager back to its last saved state and then
    // assigns free-draw path ID 1.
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
        // Sensitivity 1.0f keeps the helper's standard touch slop.
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, Callback())
        defaultHeadIV.loadUserIcon(R.drawable.icon_women)
        rootLayout.setNoDoubleClickCallback {
            val response = SCPopoverResponse()
            response.mResponseCode = 81
            // A user ID that cannot be parsed is sent as 0.
            response.mResponseUserID = LoginManager.getUserId().myToLong(0L)
            mPopoverInterface.responseFromPopover(response, -1)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Dragging only offsets the child, so a layout pass during a drag would snap it back to
        // its gravity and margins.
        if (mViewDragHelper.capturedView != null) return
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun computeScroll() {
        if (mViewDragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only gestures that start over rootLayout can be taken for dragging, so other children
        // still get their touches.
        return if (isViewUnder(ev)) mViewDragHelper.shouldInterceptTouchEvent(ev) else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isViewUnder(event)) {
            try {
                mViewDragHelper.processTouchEvent(event)
            } catch (e: Exception) {
            }
            // Events over rootLayout are consumed even when the helper throws.
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * @return true if ev lies on the visible rootLayout
     */
    private fun isViewUnder(ev: MotionEvent): Boolean {
        if (rootLayout.isVisible()) {
            return mViewDragHelper.isViewUnder(rootLayout, ev.x.toInt(), ev.y.toInt())
        }
        return false
    }

    inner class Callback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            if (child == rootLayout) {
                removeCallbacks(runable)
            }
            return child == rootLayout
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }


        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = paddingLeft
            // The right limit reuses the left padding. For example, width 1000, child 200 and
            // paddingLeft 20 give a range of 20 to 780. If the child is too wide for this range,
            // the upper limit wins.
            val rightBound = width - child.width - leftBound
            return left.coerceAtLeast(leftBound).coerceAtMost(rightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val rBound = height - child.height - topBound
            return top.coerceAtLeast(topBound).coerceAtMost(rBound)
        }


        override fun getViewVerticalDragRange(child: View): Int {
            // A positive range tells the helper that the child can move on this axis, which is
            // needed for it to intercept drags.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            when (child.id) {
                R.id.rootLayout -> {
                    val lp =
                        child.layoutParams as LayoutParams
                    // With gravity cleared and the drop point stored as margins, the next layout
                    // places the child where it was dropped, not at its original gravity.
                    lp.gravity = Gravity.NO_GRAVITY
                    lp.topMargin = child.top
                    lp.leftMargin = child.left
                    child.layoutParams = lp
                    postInvalidateOnAnimation()
                    postDelayed(runable, DELAY_MILLIS)
                }
                else -> {
                }
            }
        }
    }


    private fun initListener() {

    }

    companion object {

        const val DELAY_MILLIS = 5000L

    }

    // Runs from the init block. Calling it again creates a new drag helper and sets the tap
    // callback again.
    fun initialize() {
        initView()
        initListener()
    }
}
