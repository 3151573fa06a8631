/*
 * Runs a popup with two lists: preset quick replies loaded from a string array, and the
 * private-message conversation taken from the request data. Both lists use
 * SCPrivateMessageListAdapter. Messages typed in the edit box or picked from the presets go out
 * through mScInterface.sendPrivateMessage together with getEntityId(). initialize first builds the
 * views and adapters, then attaches the listeners, then loads the current data, and updateViewData
 * can be called again later to refresh the conversation.
 */
package com.dalvator.teacher.modules.live.panels.privatemessage

import android.util.Size
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestPrivateMessageData
import kotlinx.android.synthetic.main.popup_live_class_private_message_panel.view.*

/**
 *
 * @description 私信弹框
 *
 */
class SCPrivateMessagePanel(anchorView: View, popoverType: Int, allowedDirection: Int, requestData: SCPopoverRequestData?, entityID: Long, scInterface: SCPopoverInterface) : SCBasePopupWindowPanel(anchorView, popoverType, allowedDirection, requestData, entityID, scInterface, false) {

    // Created in initView, so updateViewData must not run before initialize, or this lateinit
    // access throws.
    private lateinit var mAdapter: SCPrivateMessageListAdapter
    private lateinit var mDefaultAdapter: SCPrivateMessageListAdapter


    override fun size(): Size {
        // The height is three quarters of the screen with integer division, for example 1920 px
        // gives 1440 px; the width is fixed at 320 dp converted to pixels.
        val h = DisplayUtils.getScreenHeightPixels(mContext) * 3 / 4
        val w = DisplayUtils.dp2px(mContext, 320f)

        return Size(w, h)
    }

    override fun layoutId(): Int {
        return R.layout.popup_live_class_private_message_panel
    }

    override fun initialize() {
        super.initialize()

        // initView must run first, because initListener and updateViewData both use the lateinit
        // adapters it creates.
        initView()
        initListener()

        updateViewData(mCurrentData)
    }

    private fun initView() {

        mView.defaultMessageRecyclerView.layoutManager = LinearLayoutManager(mContext)
        val dividerDecoration = DividerDecoration()
        mView.defaultMessageRecyclerView.addItemDecoration(dividerDecoration)

        mDefaultAdapter = SCPrivateMessageListAdapter(listOf(), mContext)
        mView.defaultMessageRecyclerView.adapter = mDefaultAdapter
        mDefaultAdapter.removeFooterView()

        mView.recyclerView.layoutManager = LinearLayoutManager(mContext)

        mView.recyclerView.addItemDecoration(DividerDecoration())

        mAdapter = SCPrivateMessageListAdapter(listOf(), mContext)
        mView.recyclerView.adapter = mAdapter
        mAdapter.removeFooterView()

        val defaultMessageArray = mContext.resources.getStringArray(R.array.live_message_default_message)
        // The preset adapter is filled only here, so it holds only String items and every row uses
        // the default layout.
        mDefaultAdapter.setData(defaultMessageArray.toList())
    }

    private fun initListener() {
        mView.sendEdiText.afterTextChanged {
            // Send stays enabled only while the box holds text, so an empty message can't be sent
            // from the button.
            mView.btnSend.isEnabled = !it.isNullOrEmpty()
        }

        mView.btnSend.setNoDoubleClickCallback {
            // The text is read before the box is cleared on the next line, so the typed message is
            // what gets sent.
            mScInterface.sendPrivateMessage(mView.sendEdiText.text.toString(), getEntityId())

            mView.sendEdiText.setText("")
            mView.sendEdiText.hideSoftInput()
        }

        mDefaultAdapter.setOnItemClickListener {
            // Only String items are sent; tapping a preset sends it at once and leaves the edit
            // box untouched.
            when (it) {
                is String -> {
                    mScInterface.sendPrivateMessage(it, getEntityId())

                    mView.sendEdiText.hideSoftInput()
                }
            }

        }
    }

    /**
     * 刷新数据
     */
    fun updateViewData(data: SCPopoverRequestData?) {
        mCurrentData = data

        mCurrentData?.let {
            // Assumes the request data is private-message data, and any other type throws
            // ClassCastException; null data leaves the list unchanged.
            val currentData = it as SCPopoverRequestPrivateMessageData
            mAdapter.setData(currentData.data)

            // Scrolls to the newest, last row, for example to position 4 of 5. The guard avoids
            // position -1 when the list is empty.
            if (mAdapter.itemCount > 0) {
                mView.recyclerView.smoothScrollToPosition(mAdapter.itemCount - 1)
            }
        }
    }

}
