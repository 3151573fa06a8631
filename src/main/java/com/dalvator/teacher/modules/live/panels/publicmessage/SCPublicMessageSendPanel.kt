/*
 * Shows a popup panel beside an anchor view where a message is typed and sent as a public message.
 * initialize runs the base setup, wires the list, close and send buttons, then loads data.
 * refreshData swaps in new request data and loads again. showWindow places the popup at a fixed
 * height, on the side of the anchor that has more screen room.
 */
package com.dalvator.teacher.modules.live.panels.publicmessage

import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestLiveBystanderData
import kotlinx.android.synthetic.main.popup_live_class_public_message_send_panel.view.*

class SCPublicMessageSendPanel(
    anchorView: View,
    popoverType: Int,
    allowedDirection: Int,
    requestData: SCPopoverRequestData?,
    entityID: Long,
    scInterface: SCPopoverInterface
) : SCBasePopupWindowPanel(anchorView, popoverType, allowedDirection, requestData, entityID, scInterface) {
    // Width is fixed at 280dp converted to pixels, and height is the inflated view's measured
    // height, which reads 0 until the view has been measured.
    override fun size(): Size {
        return Size(DisplayUtils.dp2px(mContext, 280f), mView.measuredHeight)
    }

    override fun initialize() {
        super.initialize()
        initView()
        setupData()
    }

    override fun layoutId(): Int {
        return R.layout.popup_live_class_public_message_send_panel
    }

    fun initView() {
        mView.recyclerView.layoutManager = LinearLayoutManager(mContext)
        val decoration = DividerDecoration(R.color.c_f2f2f2, 0.5f, false)
        mView.recyclerView.addItemDecoration(decoration)
        mView.closeButton.setNoDoubleClickCallback {
            dismiss()
        }
        mView.sendButton.setNoDoubleClickCallback {

        }
        // Passes the typed text and this panel's entity ID to the popover interface, then hides
        // the keyboard and clears the field so the next message starts empty.
        mView.sendButton.setNoDoubleClickCallback {
            val message = mView.inputEditText.text.toString()
            mScInterface.sendPublicMessage(message, getEntityId())
            mView.inputEditText.hideSoftInput()
            mView.inputEditText.setText("")
        }
    }

    private fun setupData() {

    }


    // Stores the new request data as the panel's current data, then reruns setupData so the view
    // follows it.
    fun refreshData(requestData: SCPopoverRequestLiveBystanderData) {
        mCurrentData = requestData
        setupData()
    }

    override fun showWindow() {
        showPopupWindowPanel()
    }

    private fun showPopupWindowPanel() {
        // ADJUST_PAN makes the window pan rather than resize when the soft keyboard opens, so the
        // input field stays in view.
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        // For each dimension, the code checks whether size() reports a positive value and gives
        // switch both that value and the view's measured value.
        val location = getWindowPanelLocation(
            (size().width > 0).switch(size().width, mView.measuredWidth),
            (size().height > 0).switch(size().height, mView.measuredHeight)
        )
        // With NO_GRAVITY, the computed x and y are offsets from the top-left of the anchor's
        // window.
        mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, location.first, location.second)
    }

    private fun getWindowPanelLocation(
        popupWidth: Int,
        popupHeight: Int
    ): Pair<Int, Int> {
        val location = IntArray(2)
        mAnchorView.getLocationInWindow(location)
        val margin = DisplayUtils.dp2px(mContext, 50f)
        //要显示到左边还是右边
        val x =
            if (location[0] <= DisplayUtils.getScreenWidthPixels(mContext) / 2 - mAnchorView.width / 2) {
                location[0] + mAnchorView.width + margin
            } else {
                // On the right half, the popup's right edge ends the margin short of the anchor's
                // left edge.
                location[0] - popupWidth - margin
            }
        // The vertical offset is a fixed 10dp wherever the anchor sits.
        val y = DisplayUtils.dp2px(mContext, 10f)
        return Pair(x, y)
    }

}
