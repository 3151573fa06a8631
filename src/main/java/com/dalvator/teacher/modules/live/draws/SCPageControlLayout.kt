/*
 * Shows a draggable cluster of four buttons over the live drawing area that turn pages left and
 * right or scroll the page up and down. Each tap first checks the drawing layout's touch and
 * page-turn state. It then queues an instruction on the draw manager, or posts a tip through the
 * data source. Buttons go fully opaque on use and fade back to half alpha 5000 ms later through
 * the shared runable, which is removed and reposted so only one fade is pending. ViewDragHelper
 * moves pageControlView within the padded bounds and pins it on release by turning its position
 * into margins. init must be called before any button is tapped.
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
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw
import kotlinx.android.synthetic.main.view_live_class_page_control.view.*
import kotlin.math.max
import kotlin.math.min

/**
 * 翻页控制按钮页面
 */
class SCPageControlLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * DELAY_MILLIS is the idle time in milliseconds after a tap or drag before the buttons fade
     * back to half alpha.
     */
    companion object {
        const val DELAY_MILLIS = 5000L
    }

    /**
     * mVisibleSize gives the width and height, scaled by zoom, that are sent with each up or down
     * scroll instruction.
     */
    private lateinit var mVisibleSize: Size
    private lateinit var mDrawManager: SCDrawManager

    /**
     * runable is posted after every action and removed before the next, so rapid taps restart the
     * fade countdown instead of stacking fades.
     */
    val runable: Runnable
    private lateinit var mViewDragHelper:ViewDragHelper

    /**
     * mDrawLayout reports whether drawing touches and page turns are currently allowed, together
     * with a tip to show when they are not.
     */
    private lateinit var mDrawLayout:SCDrawLayout

    init {
        // The layout is inflated before initialize runs because initialize reads the inflated
        // synthetic button views.
        LayoutInflater.from(context).inflate(R.layout.view_live_class_page_control, this)
        initialize()
        runable = Runnable {
            setViewAlpha()
        }
    }

    fun initialize() {
        // 初始化滑块
        initView()
        initListener()
            // 默认50%透明度
        setViewAlpha()
    }

    /**
     * The click handlers read these lateinit fields, so this must run before any button can be
     * tapped.
     */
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

    private fun setViewAlpha() {
        leftButton.alpha = 0.5f
        rightButton.alpha = 0.5f
        topButton.alpha = 0.5f
        bottomButton.alpha = 0.5f
    }

    private fun setViewNormal() {
        leftButton.alpha = 1f
        rightButton.alpha = 1f
        topButton.alpha = 1f
        bottomButton.alpha = 1f
    }

    private fun initListener() {

        // 左翻页
        leftButton.setNoDoubleClickCallback {
            val touchState = mDrawLayout.getDrawingTouchState()
            val turnPageState = mDrawLayout.getTurnPageState()
            // A non-empty page-turn tip replaces the touch tip, so when both are set only the
            // page-turn message is shown.
            var tip: String = touchState.second
            if (turnPageState.second.isNotEmpty()) {
                tip = turnPageState.second
            }
            if (touchState.first && turnPageState.first) {
                // A tap while the current shape is not a free-draw shape is ignored without a tip
                // and without resetting the fade timer.
                if (mDrawManager.mShape !is SCShapeFreeDraw) return@setNoDoubleClickCallback

                val pageToBe = mDrawManager.mPageNum - 1
                // Pages are zero-based, so a tap on page 0 gives -1 and shows the first-page tip
                // for 2000 ms instead of queuing a turn.
                if (pageToBe < 0) {
                    mDrawManager.mDataSource.notificationFromDrawing(context.getStringExt(R.string.live_first_page_tip),SCNotificationType.SCNOTIFY_INFO, 2000L)
                } else {
                    // The instruction carries the material, the current page, the target page and
                    // the user id.
                    mDrawManager.queueTurnPageInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum, pageToBe, LoginManager.userId.toLong())
                }
                // The timer is reset even when the boundary tip was shown instead of a turn.
                removeCallbacks(runable)
                setViewNormal()
                postDelayed(runable, DELAY_MILLIS)
            } else if (tip.isNotEmpty()) {
                mDrawManager.mDataSource.notificationFromDrawing(tip, SCNotificationType.SCNOTIFY_INFO, 1000L)
            }
        }

        // 右翻页
        rightButton.setNoDoubleClickCallback {
            val touchState = mDrawLayout.getDrawingTouchState()
            val turnPageState = mDrawLayout.getTurnPageState()
            var tip: String = touchState.second
            if (turnPageState.second.isNotEmpty()) {
                tip = turnPageState.second
            }
            if (touchState.first && turnPageState.first) {
                if (mDrawManager.mShape !is SCShapeFreeDraw) return@setNoDoubleClickCallback

                val pageToBe = mDrawManager.mPageNum + 1
                // With 10 pages, a tap on page 9 gives 10, which is not below the total, so the
                // last-page tip is shown.
                if (pageToBe >= mDrawManager.mDataSource.totalPagesInDataSource()) {
                    mDrawManager.mDataSource.notificationFromDrawing(context.getStringExt(R.string.live_last_page_tip),SCNotificationType.SCNOTIFY_INFO, 2000L)
                } else {
                    mDrawManager.queueTurnPageInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum, pageToBe, LoginManager.userId.toLong())
                }
                removeCallbacks(runable)
                setViewNormal()
                postDelayed(runable, DELAY_MILLIS)
            } else if (tip.isNotEmpty()) {
                mDrawManager.mDataSource.notificationFromDrawing(tip, SCNotificationType.SCNOTIFY_INFO, 1000L)
            }
        }
        // 上翻页
        topButton.setNoDoubleClickCallback {
            val touchState = mDrawLayout.getDrawingTouchState()
            val tip: String = touchState.second
            // Scrolling checks only the drawing touch state, not the page-turn state.
            if (!touchState.first) {
                if (tip.isNotEmpty()) {
                    mDrawManager.mDataSource.notificationFromDrawing(tip, SCNotificationType.SCNOTIFY_INFO, 1000L)
                }
                return@setNoDoubleClickCallback
            }
            if (mDrawManager.mShape !is SCShapeFreeDraw) return@setNoDoubleClickCallback
            // Unsaved strokes are discarded before the move so they are not carried into the
            // scrolled view.
            cleanRandomDrawBeforeMultiTouch()
            // Width 800 at zoom 1.5 becomes 1200 and is sent as 4800. The offset is
            // visibleDrawingHeight rounded down to a multiple of 4 (1001 becomes 1000) and negated
            // to move up.
            mDrawManager.queueMoveUpDownInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum,
                (mVisibleSize.width * mDrawManager.mZoomScale).toInt() * 4,
                (mVisibleSize.height * mDrawManager.mZoomScale).toInt() * 4,
                0, 0, 4, -(SCDrawingDefines.visibleDrawingHeight / 4 * 4),
                true, LoginManager.userId.toLong())
            // The scrolled state is saved right after the move under the current drawing path id.
            mDrawManager.queueSaveImageInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum,
                mDrawManager.mCurrentDrawingPathID, LoginManager.userId.toLong())
            removeCallbacks(runable)
            setViewNormal()
            postDelayed(runable, DELAY_MILLIS)
        }

        // 下翻页
        bottomButton.setNoDoubleClickCallback {
            val  touchState = mDrawLayout.getDrawingTouchState()
            val tip: String = touchState.second
            if (!touchState.first) {
                if (tip.isNotEmpty()) {
                    mDrawManager.mDataSource.notificationFromDrawing(tip, SCNotificationType.SCNOTIFY_INFO, 1000L)
                }
                return@setNoDoubleClickCallback
            }
            if (mDrawManager.mShape !is SCShapeFreeDraw) return@setNoDoubleClickCallback
            cleanRandomDrawBeforeMultiTouch()
            // The same move as the up button, but with a positive offset, so the page moves down
            // by the rounded visible height.
            mDrawManager.queueMoveUpDownInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum,
                (mVisibleSize.width * mDrawManager.mZoomScale).toInt() * 4,
                (mVisibleSize.height * mDrawManager.mZoomScale).toInt() * 4,
                0, 0, 4,
                SCDrawingDefines.visibleDrawingHeight / 4 * 4,
                true, LoginManager.userId.toLong())
            mDrawManager.queueSaveImageInstruction(mDrawManager.mMaterialID, mDrawManager.mPageNum,
                mDrawManager.mCurrentDrawingPathID, LoginManager.userId.toLong())
            removeCallbacks(runable)
            setViewNormal()
            postDelayed(runable, DELAY_MILLIS)
        }
    }

    private fun cleanRandomDrawBeforeMultiTouch() {
        // The restore and path-id reset run only when a free-draw path id is set, that is, when it
        // is non-zero.
        if (mDrawManager.mCurrentDrawingPathID != 0L) {
            // discard the paths drawn since the last save
            mDrawManager.restoreToLastSaved(true)
            mDrawManager.assignFreeDrawPathID(1)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Edge tracking is enabled on all four edges of this layout.
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    private fun initView() {
        // A sensitivity of 1.0 keeps ViewDragHelper's default touch slop.
        mViewDragHelper = ViewDragHelper.create(this, 1.0F, Callback())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // While the control is held, normal layout is skipped so the gravity in its layout params
        // does not snap it back in mid-drag.
        if (mViewDragHelper.getCapturedView() != null) {
            return
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun computeScroll() {
        // continueSettling advances any settle animation, and the frame is reposted until it
        // reports done.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only touches that land on the visible control are offered to the drag helper; all others
        // take FrameLayout's default path.
        return if (isViewUnder(ev)) {
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isViewUnder(event)) {
            // Exceptions from processTouchEvent are swallowed, and the event is still reported as
            // consumed.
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
        // A hidden control never counts as under the pointer, so it cannot be dragged.
        if (pageControlView.isVisible()) {
            if (mViewDragHelper.isViewUnder(pageControlView, ev.x.toInt(), ev.y.toInt())) {
                return true
            }
        }
        return false
    }

    inner class Callback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Grabbing the control cancels the pending fade and makes it opaque; no other child
            // can be captured.
            if (child == pageControlView) {
                setViewNormal()
                removeCallbacks(runable)
            }

            return child == pageControlView
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Left is held between paddingLeft and width minus child width minus paddingLeft; with
            // width 1000, child 200 and padding 20 the range is 20 to 780.
            val minLeft = paddingLeft
            val maxRight = width - child.width - minLeft
            return min(max(left, minLeft), maxRight)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Top is clamped in the same way, with paddingTop used on both sides.
            val minTop = paddingTop
            val maxBottom = height - child.height - minTop
            return min(max(top, minTop), maxBottom)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // A positive range lets the helper capture the child for vertical drags; the
            // horizontal range below does the same for sideways drags.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            // The drop point becomes top and left margins with NO_GRAVITY, so the next layout
            // keeps the control where it was dropped. The fade timer then starts again.
            if (child.id == com.dalvator.wuyiteacher.R.id.pageControlView) {
                val params = child.layoutParams as LayoutParams
                params.gravity = Gravity.NO_GRAVITY
                params.topMargin = child.top
                params.leftMargin = child.left
                child.layoutParams = params
                postInvalidateOnAnimation()

                postDelayed(runable, DELAY_MILLIS)
            }
        }
    }
}
