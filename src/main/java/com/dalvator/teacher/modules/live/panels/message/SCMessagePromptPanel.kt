package com.dalvator.teacher.modules.live.panels.message

import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestMessageData
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse

/**
 * The class message popover, opened from the menu's message icon. It lists either the students'
 * messages (raised hands and private messages) or the app's notices, as kept by the ongoing
 * course's SCMessageManager, and holds the switch that lets students post in the public
 * discussion. The request data is an SCPopoverRequestMessageData.
 */
class SCMessagePromptPanel(anchorView: View, popoverType: Int, allowedDirection: Int, requestData: SCPopoverRequestData?, entityID: Long, scInterface: SCPopoverInterface) : SCBasePopupWindowPanel(anchorView, popoverType, allowedDirection, requestData, entityID, scInterface) {

    private lateinit var mAdapter: SCMessageListAdapter

    // Set by updateViewData; the switch's own change is not reported while it is set from data.
    private var mIsUpdatingSwitch = false

    override fun size(): Size {
        return Size(DisplayUtils.dp2px(mContext, 280f), DisplayUtils.getScreenHeightPixels(mContext) * 3 / 4)
    }

    override fun layoutId(): Int {
        return R.layout.popup_live_class_message_prompt_panel
    }

    override fun initialize() {
        super.initialize()
        initView()
        updateViewData(mCurrentData)
    }

    private fun initView() {
        val recyclerView = mView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter = SCMessageListAdapter(listOf(), mContext)
        recyclerView.adapter = mAdapter
        mAdapter.removeFooterView()
        // A raised hand opens the student's panel, a private message the talk with the student.
        mAdapter.setOnItemClickListener {
            if (it is SCStudentMessage) {
                if (it.messageType == SCMessageManager.STUDENT_MESSAGE_TYPE_RAISE_HAND) {
                    mScInterface.userRaiseHandClicked(it.userId)
                } else {
                    mScInterface.userPrivateMessageClicked(it.userId)
                }
            }
        }
        mView.findViewById<TextView>(R.id.studentMessageButton).setNoDoubleClickCallback {
            showMessages(SCMessageManager.MESSAGE_TYPE_STUDENT_MESSAGE)
        }
        mView.findViewById<TextView>(R.id.appMessageButton).setNoDoubleClickCallback {
            showMessages(SCMessageManager.MESSAGE_TYPE_APP_MESSAGE)
        }
        mView.findViewById<MySwitchButton>(R.id.publicMessageSwitchButton).setOnCheckedChangeListener { _, isChecked ->
            if (mIsUpdatingSwitch) return@setOnCheckedChangeListener
            val response = SCPopoverResponse()
            response.mPopoverType = mPopoverType
            response.mResponseCode = if (isChecked) SCPopoverResponse.RESPONSE_PUBLIC_MESSAGE_UNMUTE_All else SCPopoverResponse.RESPONSE_PUBLIC_MESSAGE_MUTE_ALL
            mScInterface.responseFromPopover(response, mPopoverType)
        }
    }

    /**
     * Shows the list of the given message type (2 students, 3 app) and keeps it as the course's
     * shown type, so the next opening starts there.
     */
    private fun showMessages(messageType: Int) {
        SCDataModelBean.mOngoingCourse?.mShowMessageType = messageType
        val messageManager = SCDataModelBean.mOngoingCourse?.mMessageManager
        val messages: List<Any> = if (messageType == SCMessageManager.MESSAGE_TYPE_APP_MESSAGE) {
            messageManager?.mPromptMessage ?: listOf()
        } else {
            messageManager?.mStudentMessage ?: listOf()
        }
        mView.findViewById<TextView>(R.id.studentMessageButton).isSelected = messageType != SCMessageManager.MESSAGE_TYPE_APP_MESSAGE
        mView.findViewById<TextView>(R.id.appMessageButton).isSelected = messageType == SCMessageManager.MESSAGE_TYPE_APP_MESSAGE
        mAdapter.setData(messages)
        if (messages.isEmpty()) {
            mView.findViewById<TextView>(R.id.emptyTextView).beVisible()
        } else {
            mView.findViewById<TextView>(R.id.emptyTextView).beGone()
            mView.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(messages.size - 1)
        }
    }

    /**
     * Null data leaves the panel as it is; other data must be SCPopoverRequestMessageData.
     */
    fun updateViewData(requestData: SCPopoverRequestData?) {
        mCurrentData = requestData
        val data = requestData as? SCPopoverRequestMessageData ?: return
        mIsUpdatingSwitch = true
        mView.findViewById<MySwitchButton>(R.id.publicMessageSwitchButton).setChecked(data.mPublicMessageAllowed)
        mIsUpdatingSwitch = false
        showMessages(data.messageType)
    }
}
