/*
 * A RelativeLayout panel that lists the ongoing course's public chat messages in a RecyclerView
 * and lets the teacher switch student posting on or off. Every constructor inflates the same
 * layout and then wires the list and the button. The SCUserListInterface must be supplied through
 * initWithInterface before any click arrives, because it is lateinit. The allowed flag and the
 * message list are read from SCDataModelBean.mOngoingCourse, and toggle, row and send actions are
 * forwarded to the interface. setIsOnDesktop switches the colours of both the empty view and the
 * rows.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import kotlinx.android.synthetic.main.view_live_class_public_message_layout.view.*

/**
 * 聊天
 */
class SCPublicMessageLayout : RelativeLayout {


    var mIsSelected = false
    var mIsOnDesktop = false
    // Set only by initWithInterface; a click handled before that throws
    // UninitializedPropertyAccessException.
    private lateinit var mIseListInterface: SCUserListInterface


    private lateinit var mAdapter: SCPublicMessageListAdapter

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_public_message_layout, this)
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_public_message_layout, this)
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_public_message_layout, this)
        initView()
        initListener()
    }

    fun initWithInterface(useListInterface: SCUserListInterface) {
        mIseListInterface = useListInterface
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts with an empty list; messages are handed over later by updateMessage.
        mAdapter =
            SCPublicMessageListAdapter(
                emptyList(),
                context
            )
        recyclerView.adapter = mAdapter
        mAdapter.removeFooterView()
        // the text colour argument is left at its default
        mAdapter.showEmptyView(null, "暂无内容", R.color.color_black4, R.color.transparent)

        // onBindVH invokes this handler with the row's SCInClassMessage, so only the sender ID is
        // passed on; any other item type is ignored.
        mAdapter.setOnItemChildClickListener { view, any ->
            if (any is SCInClassMessage) {
                mIseListInterface.studentIconClicked(view, any.mFromUserID)
            }
        }
    }

    private fun initListener() {
        voiceControlButton.setNoDoubleClickCallback {
            // The interface receives the current flag, true while students are allowed to post; it
            // decides what to do with it.
            if (SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed) {
                mIseListInterface.clickPublicMessageControlIcon(true)
            } else {
                mIseListInterface.clickPublicMessageControlIcon(false)
            }

            // The label is re-read from mOngoingCourse right after the callback, so it changes
            // here only if the flag changed before the callback returned.
            updateVoiceControlButtonState()
        }
    }


    fun setIsOnDesktop(isOnDesktop: Boolean) {
        mIsOnDesktop = isOnDesktop
        if (isOnDesktop) {
            dividerView.beVisible()
            val messageList = SCDataModelBean.mOngoingCourse?.mArrayOfPublicMessages
            // The empty view is restyled only when there are no messages: white text on desktop,
            // color_black4 otherwise.
            if (messageList.isNullOrEmpty()) {
                mAdapter.showEmptyView(null, "暂无内容", R.color.white, R.color.transparent)
            }
        } else {
            dividerView.beGone()
            val messageList = SCDataModelBean.mOngoingCourse?.mArrayOfPublicMessages
            if (messageList.isNullOrEmpty()) {
                mAdapter.showEmptyView(null, "暂无内容", R.color.color_black4, R.color.transparent)
            }
        }
        // updateState rebinds every row, so row colours follow the new mode straight away.
        mAdapter.updateState(mIsOnDesktop)
    }


    fun updateMessage() {
        // If the adapter holds exactly one item and the course has messages, the course list is
        // passed to setData. In every other case the current data is only rebound. For example,
        // adapter size 1 with 3 course messages calls setData, while adapter size 0 only calls
        // notifyDataSetChanged.
        if (mAdapter.data?.size == 1 && !SCDataModelBean.mOngoingCourse?.mArrayOfPublicMessages.isNullOrEmpty()) {
            mAdapter.setData(SCDataModelBean.mOngoingCourse?.mArrayOfPublicMessages)
        } else {
            mAdapter.notifyDataSetChanged()
        }
    }


    private fun updateVoiceControlButtonState() {
        // The !! throws when no course is ongoing; the label text depends only on
        // mPublicMessageAllowed.
        if (SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed) {
            mPublicMessageControlTextView.text = "全体学生禁言"
        } else {
            mPublicMessageControlTextView.text = "允许学生发言"
        }
    }


    fun show() {
        beVisible()
        updateVoiceControlButtonState()
    }

    fun hide() {
        beGone()
    }

    fun setSelect(isSelected: Boolean) {
        // The label is refreshed only when the panel becomes selected, not when it is deselected.
        mIsSelected = isSelected
        if (isSelected) {
            updateVoiceControlButtonState()
        }
    }

    // Hides the posting toggle and shows the text input with its send button instead.
    fun switchToWebMode() {
        voiceControlButton.beGone()
        sendMsgLayout.beVisible()
        sendMsgLayout.findViewById<Button>(R.id.sendButton).setNoDoubleClickCallback {
            val inputStr = sendMsgLayout.findViewById<EditText>(R.id.inputEditText).text.toString()
            // Blank input, including input made only of spaces, shows a toast and is not sent.
            if (inputStr.isNullOrBlank()) {
                ToastUtils.showToast("不能发送空消息")
            }else{
                mIseListInterface.sendWebMsg(inputStr)
                sendMsgLayout.findViewById<EditText>(R.id.inputEditText).hideSoftInput()
            }
            // The input is cleared and the cursor reset whether or not a message was sent.
            sendMsgLayout.findViewById<EditText>(R.id.inputEditText).setText("")
            sendMsgLayout.findViewById<EditText>(R.id.inputEditText).setSelection(0)
        }
    }

}
