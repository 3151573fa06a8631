/*
 * Base for popover panels anchored to a view. The constructor inflates layoutId() and wraps it in
 * a focusable, transparent PopupWindow sized by size(), then calls initialize(). showWindow()
 * places the window beside, above or below mAnchorView depending on mAllowedDirection and keeps it
 * inside screen margins. It records where the window was placed in mLocation. dispatchTouchEvent
 * uses that location to forward touches that land inside the popup and to dismiss on a press
 * outside it. Each dismissal notifies mScInterface, then the onDismiss() hook, then any handler
 * set through setOnDimissHandler.
 */
package com.dalvator.teacher.modules.live.panels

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
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData

abstract class SCBasePopupWindowPanel(
    val mAnchorView: View,
    val mPopoverType: Int,
    val mAllowedDirection: Int,
    var mRequestData: SCPopoverRequestData?,
    val mEntityID: Long,
    val mScInterface: SCPopoverInterface,
    mIsOutsideTouchable: Boolean = true,
    val padding: Int = 10
) {

    protected var mContext: Context

    /**
     * Only subclasses set this; other code can only read it through getCurrentIsOnline().
     */
    private var mCurrentIsOnline: Boolean = false

    protected var mCurrentData: SCPopoverRequestData? = null

    private var mOnDismissHandler: (() -> Unit)? = null

    /**
     * Window coordinates of the popup's top-left corner from the last showPopupWindow(). It is (0,
     * 0) until the popup is first shown, and dispatchTouchEvent hit-tests against it.
     */
    private var mLocation = Pair(0, 0)

    protected var mView: View

    protected var mPopupWindow: PopupWindow

    /**
     * layoutId(), size() and initialize() run inside this constructor, so subclass overrides
     * execute before the subclass's own property initializers.
     */
    init {
        mContext = mAnchorView.context
        mCurrentData = mRequestData

        mView = LayoutInflater.from(mContext).inflate(layoutId(), null)
        // Measuring fills measuredWidth and measuredHeight, which showPopupWindow weighs against
        // size() when it places the window.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        mPopupWindow = PopupWindow(mView, size().width, size().height)
        mPopupWindow.also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Being focusable with INPUT_METHOD_NEEDED lets input fields inside the panel bring up
            // the soft keyboard.
            it.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            it.isFocusable = true
            it.isOutsideTouchable = mIsOutsideTouchable
        }
        abstract@initialize()

        try {
            Logger.d("xiaoming 当前打开的面板 " + javaClass.name)
        } catch (e: Exception) {
            Logger.d("xiaoming 获取类名异常")
        }

        // Fires on every dismissal, whether through dismiss() or the PopupWindow itself, in this
        // order: interface callback, subclass hook, external handler.
        mPopupWindow.setOnDismissListener {
            mScInterface.popoverGotHidden(mPopoverType)
            abstract@ onDismiss()
            mOnDismissHandler?.invoke()
        }
    }

    open fun initialize() {

    }

    open fun onDismiss() {

    }
    abstract fun layoutId(): Int

    abstract fun size(): Size

    protected fun setCurrentIsOnline(currentIsOnline: Boolean) {
        mCurrentIsOnline = currentIsOnline
    }

    fun getCurrentIsOnline(): Boolean {
        return mCurrentIsOnline
    }

    fun getWindowAllowedDirection(): Int {
        return mAllowedDirection
    }

    fun getEntityId(): Long {
        return mEntityID
    }

    fun getWindowAnchorView(): View {
        return mAnchorView
    }

    /**
     * Always returns true, so the caller treats every event as consumed. Example: with mLocation
     * (100, 200) and a 300x150 view, a raw touch at (150, 260) lies inside and reaches the content
     * view as (50, 60). A press outside dismisses the popup, while moves and lifts outside are
     * ignored.
     */
    fun dispatchTouchEvent(event: MotionEvent): Boolean {

        if (event.rawX >= mLocation.first && event.rawX <= mLocation.first + mView.width && event.rawY >= mLocation.second && event.rawY <= mLocation.second + mView.height) {
            // The copy gets fresh timestamps and popup-relative coordinates. It is recycled after
            // dispatch because obtain() takes it from a shared pool.
            val event2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), event.action, event.rawX - mLocation.first, event.rawY - mLocation.second, 0)
            mPopupWindow.contentView.dispatchTouchEvent(event2)
            try {
                event2.recycle()
            } catch (e: Exception) {
            }
        } else if (event.action == MotionEvent.ACTION_DOWN) {
            dismiss()
        }

        return true
    }

    /**
     * Does nothing while the popup is already showing, so repeated calls never place it twice.
     */
    open fun showWindow() {
        if (!this.isShowing()) {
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
        if (this.isShowing()) {
            mPopupWindow.dismiss()
        }
    }

    private fun showPopupWindow() {

        // Set before each show so the window pans rather than resizes when the keyboard appears.
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

        // Directions 4 and 8 place the popup above or below the anchor, others beside it
        if (mAllowedDirection == 8 || mAllowedDirection == 4) {
            // The condition size().width > 0 (and likewise for height) chooses between size() and
            // the measured dimension from the constructor.
            val result = getUpDownWindowLocation((size().width > 0).switch(size().width, mView.measuredWidth), (size().height > 0).switch(size().height, mView.measuredHeight))
            mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, result.first, result.second)
            mLocation = result
        } else {
            val result = getWindowLocation((size().width > 0).switch(size().width, mView.measuredWidth), (size().height > 0).switch(size().height, mView.measuredHeight))
            mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, result.first, result.second)
            mLocation = result
        }

    }

    /**
     * Puts the popup below or above the anchor, centres it horizontally on the anchor, then clamps
     * it to a 10-unit margin on the left and right.
     */
    private fun getUpDownWindowLocation(popupWidth: Int, popupHeight: Int): Pair<Int, Int> {
        var topX: Int
        var topY: Int

        val anchorLocation = IntArray(2)

        mAnchorView.getLocationInWindow(anchorLocation)

        val viewGap = DisplayUtils.dp2px(mContext, padding)

        // Half the width difference; subtracting it from the anchor's x centres the popup.
        // Example: anchor x 500, width 100, popup 300 gives 100, so topX becomes 400 and the popup
        // spans 400 to 700 around the anchor's centre at 550.
        val heightGap = (popupWidth - mAnchorView.width) / 2

        val screenWidth = DisplayUtils.getScreenWidthPixels(mContext)
        val screenHeight = DisplayUtils.getScreenHeightPixels(mContext)
        // True when the anchor's centre is at or above mid-screen, so the popup goes below the
        // anchor; otherwise it goes above. Either way viewGap separates the two.
        if (anchorLocation[1] <= screenHeight / 2 - mAnchorView.height / 2) {
            topX = anchorLocation[0]
            topY = anchorLocation[1] + mAnchorView.height + viewGap
        } else {
            topX = anchorLocation[0]
            topY = anchorLocation[1] - popupHeight - viewGap
        }

        topX -= heightGap

        // 是否会被屏幕左侧遮挡了
        if (topX <= DisplayUtils.dp2px(mContext, 10f)) {
            topX = DisplayUtils.dp2px(mContext, 10f)
        }

        // 是否会被屏幕右侧遮挡了
        if (topX + popupWidth >= DisplayUtils.getScreenWidthPixels(mContext)) {
            topX = screenWidth - popupWidth - DisplayUtils.dp2px(mContext, 10f)
        }

        return Pair(topX, topY)
    }

    /**
     * Mirror of getUpDownWindowLocation. It places the popup to the right of an anchor whose
     * centre is at or left of mid-screen, otherwise to its left. It then centres the popup
     * vertically and clamps it between the top and bottom margins, with the bottom check winning.
     */
    private fun getWindowLocation(popupWidth: Int, popupHeight: Int): Pair<Int, Int> {
        var topX: Int
        var topY: Int

        val anchorLocation = IntArray(2)

        mAnchorView.getLocationInWindow(anchorLocation)

        val viewGap = DisplayUtils.dp2px(mContext, padding)

        // Example: anchor y 400, height 80, popup 280 gives 100, so topY becomes 300 and the
        // popup's centre at 440 matches the anchor's.
        val heightGap = (popupHeight - mAnchorView.height) / 2

        val screenWidth = DisplayUtils.getScreenWidthPixels(mContext)
        val screenHeight = DisplayUtils.getScreenHeightPixels(mContext)

        if (anchorLocation[0] <= screenWidth / 2 - mAnchorView.width / 2) {
            topX = anchorLocation[0] + mAnchorView.width + viewGap
            topY = anchorLocation[1]
        } else {
            topX = anchorLocation[0] - popupWidth - viewGap
            topY = anchorLocation[1]
        }

        topY -= heightGap

        // 是否会被屏幕上侧遮挡了
        if (topY <= DisplayUtils.dp2px(mContext, 10f)) {
            topY = DisplayUtils.dp2px(mContext, 10f)
        }

        // 是否会被屏幕下侧遮挡了
        if (topY + popupHeight >= DisplayUtils.getScreenHeightPixels(mContext)) {
            topY = screenHeight - popupHeight - DisplayUtils.dp2px(mContext, 10f)
        }

        return Pair(topX, topY)
    }
}
