/*
 * Shows an inflated layout in a focusable PopupWindow placed next to an anchor view, and dims the
 * host activity while it is open. Subclasses supply the layout and size through layoutId() and
 * size(), and can set up views in initialize(). All three run from this constructor, before any
 * subclass property initializers, so they may only rely on base fields. showWindow() works out a
 * point above, below, left or right of the anchor, shows the window there and keeps that point in
 * mLocation for dispatchTouchEvent. On dismissal the host alpha is restored, then onDismiss()
 * runs, then the handler from setOnDimissHandler.
 */
package com.dalvator.teacher.common.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.core.base.BaseActivity

/**
 * mRequestData becomes the initial mCurrentData. mIsOutsideTouchable is read only once, in init,
 * so changing it later does not reach the window. padding is the gap in dp between the anchor and
 * the popup.
 */
abstract class BasePopupWindowPanel constructor(
    val mAnchorView: View,
    val mAllowedDirection: Int,
    val mRequestData: Any,
    var mIsOutsideTouchable: Boolean = true,
    val padding: Int = 10
) {
    protected var mCurrentData: Any? = mRequestData
    private var mCurrentIsOnline: Boolean = false
    protected var mContext: Context
    protected var mPopupWindow: PopupWindow
    private var mOnDismissHandler: (() -> Unit)? = null
    protected var mView: View
    abstract fun layoutId(): Int
    abstract fun size(): Size

    /**
     * Top-left point last passed to showAtLocation. It stays (0, 0) until the first show, so
     * dispatchTouchEvent tests against the origin before then.
     */
    private var mLocation = Pair(0, 0)

    init {
        mContext = mAnchorView.context
        mView = LayoutInflater.from(mContext).inflate(layoutId(), null)
        // Measuring with unspecified specs fills measuredWidth and measuredHeight, which
        // showPopupWindow uses when size() returns a non-positive dimension.
        mView.measure(0, 0)
        mPopupWindow = PopupWindow(mView, size().width, size().height)
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = mIsOutsideTouchable
        initialize()
        // Steps run in a fixed order: the dim is undone first, then the subclass hook, then the
        // external handler.
        mPopupWindow.setOnDismissListener {
            setBackgroundAlpha(1f)
            onDismiss()
            mOnDismissHandler?.invoke()
        }
    }

    open fun initialize() {

    }

    /**
     * Only a BaseActivity context is dimmed; any other context is left unchanged. It is called
     * with 0.5 on show and with 1 on dismiss.
     */
    open fun setBackgroundAlpha(bgAlpha: Float) {
        if (mContext is BaseActivity) {
            val lp: WindowManager.LayoutParams = (mContext as BaseActivity).window.attributes
            lp.alpha = bgAlpha //0.0-1.0
            (mContext as BaseActivity).window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            (mContext as BaseActivity).window.attributes = lp
        }
    }

    open fun onDismiss() {

    }


    /**
     * Tests raw event coordinates against the popup's stored rectangle. A touch inside is sent to
     * the content view as a copy shifted into popup-relative coordinates. Outside, only
     * ACTION_DOWN dismisses. It always returns true, so the caller sees every event as consumed.
     */
    fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.rawX >= mLocation.first && event.rawX <= (mLocation.first + mView.width)
            && event.rawY >= mLocation.second && event.rawY <= (mLocation.second + mView.height)
        ) {
            // The copy keeps only the action and a single pointer position, with fresh timestamps
            // and meta state 0.
            val e: MotionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                event.action,
                event.rawX - mLocation.first,
                event.rawY - mLocation.second,
                0
            )
            mPopupWindow.contentView.dispatchTouchEvent(e)
            try {
                e.recycle()
            } catch (e: Exception) {

            }

        } else {
            if (event.action == MotionEvent.ACTION_DOWN) {
                dismiss()
            }
        }
        return true
    }

    open fun showWindow() {
        if (!isShowing()) {
            showPopupWindow()
        }
    }


    fun setOnDimissHandler(handler: () -> Unit) {
        mOnDismissHandler = handler
    }


    fun isShowing(): Boolean {
        return mPopupWindow.isShowing
    }


    open fun dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss()
        }
    }

    /**
     * 获取当前窗口锚点控件
     */
    public fun getWindowAnchorView(): View {
        return mAnchorView
    }

    /**
     * 获取当前窗口的可展示方向
     */
    public fun getWindowAllowedDirection(): Int {
        return mAllowedDirection
    }


    /**
     * 显示弹窗
     */
    private fun showPopupWindow() {
        setBackgroundAlpha(0.5f)
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        //位置计算，方向为 8 或 4 时上下展示，否则左右展示
        val locationPair = if (mAllowedDirection == 8 || mAllowedDirection == 4) {
            getUpDownWindowLocation(
                if (size().width > 0) size().width else mView.measuredWidth,
                if (size().height > 0) size().height else mView.measuredHeight
            )
        } else {
            getWindowLocation(
                if (size().width > 0) size().width else mView.measuredWidth,
                if (size().height > 0) size().height else mView.measuredHeight
            )
        }
        mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, locationPair.first, locationPair.second)
        // The point is stored only after showing, so a window that is already showing keeps its
        // old rectangle.
        mLocation = locationPair
    }


    /**
     * 计算锚点理想的上下位置
     */
    private fun getUpDownWindowLocation(popupWidth: Int, popupHeight: Int): Pair<Int, Int> {
        val locationInt = IntArray(2)
        mAnchorView.getLocationInWindow(locationInt)
        val dp10 = DisplayUtils.dp2px(mContext, padding)
        val popupWidthGap = (popupWidth - mAnchorView.width) / 2
        val screenWidth = DisplayUtils.getScreenWidthPixels(mContext)
        var upOrDown = 0
        var leftOrRight = 0
        //计算上下
        if (locationInt[1] <= DisplayUtils.getScreenHeightPixels(mContext) / 2 - (mAnchorView.height / 2)) {
            upOrDown = locationInt[1] + mAnchorView.height + dp10
            leftOrRight = locationInt[0]
        } else {
            upOrDown = locationInt[1] - popupHeight - dp10
            leftOrRight = locationInt[0]
        }
        //字左边减
        leftOrRight -= popupWidthGap
        //限制在屏幕左右边距内
        if (leftOrRight <= DisplayUtils.dp2px(mContext, 10f)) {
            leftOrRight = DisplayUtils.dp2px(mContext, 10f)
        }
        if (leftOrRight + popupWidth >= DisplayUtils.getScreenWidthPixels(mContext)) {
            leftOrRight = screenWidth - popupWidth - DisplayUtils.dp2px(mContext, 10f)
        }
        return Pair(leftOrRight, upOrDown)
    }


    /**
     * 计算锚点理想的左右位置
     */
    private fun getWindowLocation(popupWidth: Int, popupHeight: Int): Pair<Int, Int> {
        val locationInt = IntArray(2)
        mAnchorView.getLocationInWindow(locationInt)
        val dp10 = DisplayUtils.dp2px(mContext, padding)
        // Here popupWidthGap holds half the height difference and is used to center the popup
        // vertically on the anchor.
        val popupWidthGap = (popupHeight - mAnchorView.height) / 2
        val screenHeight = DisplayUtils.getScreenHeightPixels(mContext)
        var upOrDown = 0
        var leftOrRight = 0
        //计算左右
        if (locationInt[0] <= DisplayUtils.getScreenWidthPixels(mContext) / 2 - (mAnchorView.width / 2)) {
            leftOrRight = locationInt[0] + mAnchorView.width + dp10
            upOrDown = locationInt[1]
        } else {
            leftOrRight = locationInt[0] - popupWidth - dp10
            upOrDown = locationInt[1]
        }
        //字上边减
        upOrDown -= popupWidthGap
        //限制在屏幕上下边距内
        if (upOrDown <= DisplayUtils.dp2px(mContext, 10f)) {
            upOrDown = DisplayUtils.dp2px(mContext, 10f)
        }
        if (upOrDown + popupHeight >= DisplayUtils.getScreenHeightPixels(mContext)) {
            upOrDown = screenHeight - popupHeight - DisplayUtils.dp2px(mContext, 10f)
        }
        return Pair(leftOrRight, upOrDown)
    }


}
