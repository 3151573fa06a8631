/*
 * Shows a draggable overlay for a live web course: the inflated layout holds an online viewer
 * count, a course-type label and a pageControlView child the user can drag. Touches that land on a
 * visible pageControlView go to a ViewDragHelper, whose Callback keeps the child inside the padded
 * bounds. On release, the final position is saved as margins so later layouts keep it. A Runnable
 * is cancelled when a drag starts and posted again five seconds after release.
 */
package com.dalvator.teacher.modules.live.littlefunction

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_live_class_web_course_user_mark.view.*
import kotlin.math.max
import kotlin.math.min

class SCWebCourseUserMarkLayout : FrameLayout {

    /**
     * Created in initView during construction, so onLayout and onFinishInflate can use it without
     * a null check.
     */
    private lateinit var mViewDragHelper: ViewDragHelper
    private var mOnlineUserNumTV: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with this as root attaches the layout's children directly, so initialize must
        // come after it to find them.
        LayoutInflater.from(context).inflate(R.layout.view_live_class_web_course_user_mark, this)
        initialize()
    }

    companion object {
        /**
         * Five seconds; the delay before runable is posted after a drag is released.
         */
        const val DELAY_MILLIS = 5 * 1000L
    }

    val runable = Runnable {

    }

    fun initialize() {
        initView()
    }

    /**
     * 显示
     */
    fun show() {
        beVisible()
    }

    /**
     * 隐藏
     */
    fun hide() {
        beGone()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        //设置可以拖动的区域
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)

    }


    private fun initView() {
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, Callback())
        mOnlineUserNumTV = findViewById(R.id.webCourseOnlineNumTV)
        // Shows a count of zero until a caller supplies the real number.
        updateOnlineUserNum(0)
    }

    fun updateOnlineUserNum(number: Int) {
        mOnlineUserNumTV?.text = "听课人次:" + number
    }

    /**
     * Only the values 3 and 4 change the label; null or any other value leaves the current text as
     * it is.
     */
    fun setCourseType(priceType: String?) {
        priceType?.let {
            when (priceType) {
                "3" -> {
                    courseType.text = "口令大班课"
                }
                "4" -> {
                    courseType.text = "微信大班课"
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // A layout pass would place the captured child by its layout params and undo the drag, so
        // layout is skipped until the child is released.
        if (mViewDragHelper.capturedView != null) {
            return
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun computeScroll() {
        // Keeps requesting frames while the helper is still settling a view, and stops once it
        // returns false.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only gestures over the draggable view go to the helper; others get default interception,
        // so other children keep their touches.
        return if (isViewUnder(ev)) {
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        } else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isViewUnder(event)) {
            try {
                mViewDragHelper.processTouchEvent(event)
            } catch (e: Exception) {
            }
            // Consuming the event keeps the later events of the same gesture coming to this
            // layout.
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * True only when pageControlView is visible and the touch point lies within its bounds, so a
     * hidden view never takes touches.
     */
    private fun isViewUnder(ev: MotionEvent): Boolean {
        if (pageControlView.isVisible()) {
            if (mViewDragHelper.isViewUnder(pageControlView, ev.x.toInt(), ev.y.toInt())) {
                return true
            }
        }

        return false
    }

    inner class Callback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only pageControlView can be captured, and starting a drag on it cancels any pending
            // runable.
            if (child == pageControlView) {
                removeCallbacks(runable)
            }
            return child == pageControlView
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound: Int = paddingLeft
            // Example: width 1000, child 200 and paddingLeft 10 give bounds 10 to 790, so left -5
            // returns 10 and left 900 returns 790.
            val rightBound: Int = width - child.width - leftBound
            //当前位置不能怼出left 与 width，保证view在容器内部
            return min(max(left, leftBound), rightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound: Int = paddingTop
            val bottomBound: Int = height - child.height - topBound
            return min(max(top, topBound), bottomBound)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // A range above zero lets the helper treat the child as draggable on this axis when
            // deciding whether to intercept.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            if (child.id == com.dalvator.wuyiteacher.R.id.pageControlView) {
                // Saving the dropped position as margins and clearing gravity makes the next
                // layout put the view where it was left, not where gravity would place it.
                val layoutParams = child.layoutParams as FrameLayout.LayoutParams
                layoutParams.gravity = Gravity.NO_GRAVITY
                layoutParams.topMargin = child.top
                layoutParams.leftMargin = child.left
                child.layoutParams = layoutParams
                postInvalidateOnAnimation()
                postDelayed(runable, DELAY_MILLIS)
            }
        }
    }

}
