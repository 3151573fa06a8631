/*
 * Turns app, student and public chat events into feedback on the live class screen. It stores
 * messages in the ongoing course's message manager, selects the menu's message icon and slides the
 * menu list in. It also shows one reusable SCNotificationLayout, created lazily and kept in the
 * property service, on screenLayout. Tapping that bubble closes the writing tools and the teaching
 * plan and opens the message popover, anchored to the menu's message view. The popover uses the
 * course's mShowMessageType and mPublicMessageAllowed. In record courses no tap handler is set.
 */
package com.dalvator.teacher.modules.live.panels.message

import android.util.Size
import android.view.View
import android.widget.RelativeLayout
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.broadcast.SCBroadCastPropertyService
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.panels.teachingplan.SCTeachingPlanLayout
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestMessageData
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

class SCNotificationUtils(
        private val mActivity: SCLiveBroadCastActivity,
        private val mPropertyService: SCBroadCastPropertyService) {
    companion object {
        //消息显示时长
        const val MESSAGE_SHOW_DURATION = 2000L
    }


    /**
     * Sets mShowMessageType to 3 before storing. If no course is ongoing, both course steps are
     * skipped, but the red dot, the bubble and the menu animation still happen.
     */
    fun addAppMessage(notifyString: String, showDuration: Long) {
        showRedDot()
        SCDataModelBean.mOngoingCourse?.mShowMessageType = 3
        SCDataModelBean.mOngoingCourse?.mMessageManager?.addAppMessage(notifyString, TimeUtils.getCurrentTime())
        showNotification(notifyString, showDuration)
        showMenuList()
    }

    /**
     * Every student message is stored, marks the red dot, may slide the menu in and refreshes the
     * popover. Only types 4 and 5 also raise a bubble, with the sender's name in front of fixed
     * text.
     */
    fun addStudentMessage(userId: Long, userName: String, message: String, messageType: Int, messageTime: Long) {
        showRedDot()
        SCDataModelBean.mOngoingCourse?.mShowMessageType = 2
        SCDataModelBean.mOngoingCourse?.mMessageManager?.addStudentMessage(userId, userName, message, messageType, messageTime)
        when {
            // Type 4 shows "<name> raised a hand", and type 5 shows "<name> sent a private
            // message". Both show for MESSAGE_SHOW_DURATION.
            messageType == 4 -> {
                showNotification(userName + "发起举手", MESSAGE_SHOW_DURATION)
            }
            messageType == 5 -> {
                showNotification(userName + "发来一条私信", MESSAGE_SHOW_DURATION)
            }
        }

        showMenuList()
        updatePopoverData()
    }

    /**
     * The list and the unread count are refreshed even when there are no messages. Only a
     * non-empty list puts its last entry on the desktop layout, prefixed with "Latest message:".
     */
    fun addPublicMessage() {
        mActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mPublicMessageLayout.updateMessage()
        mActivity.findViewById<SCUserListLayout>(R.id.userListLayout).updateUnreadMessageCount()
        if (SCDataModelBean.mOngoingCourse?.mArrayOfPublicMessages.isNullOrEmpty()) return
        val message = SCDataModelBean.mOngoingCourse!!.mArrayOfPublicMessages.last()
        mActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateNewMessage("最新消息：" + message.mMessageBody)
    }


    private fun showMenuList() {
        // When the menu is already visible, or the user list animation flag is false, the call
        // does nothing.
        if (mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).visibility != View.VISIBLE && SCDrawingDefines.mIsUserListAnimationCompleted) {
            mPropertyService.mAnimationManager.showMenuListAnimation()
        }
    }

    private fun showRedDot() {
        mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setMessageIconIsSelect(true)
    }

    private fun showNotification(notifyString: String, showDuration: Long) {
        // Creating and attaching views must happen on the UI thread, so the whole sequence is
        // posted there whatever thread the caller is on.
        mActivity.runOnUiThread {
            // The bubble is built once. init reads the menu's message view for its top margin, so
            // later calls keep that first margin.
            if (mPropertyService.mNotificationTextView == null) {
                mPropertyService.mNotificationTextView = SCNotificationLayout(mActivity).apply {
                    init(mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).getMessageView())
                }
            }
            // The bubble is removed before it is re-added. addView throws for a view that already
            // has a parent, and re-adding places the bubble last, above its siblings.
            if (mActivity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mPropertyService.mNotificationTextView!!) != -1) {
                mActivity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mPropertyService.mNotificationTextView!!)
            }
            mActivity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mNotificationTextView)
            mPropertyService.mNotificationTextView!!.show(mActivity.findViewById<RelativeLayout>(R.id.screenLayout), notifyString, showDuration)
            setNotificationViewClick()
        }
    }

    private fun setNotificationViewClick() {
        if (SCDataModelBean.isRecordCourse()) return
        mPropertyService.mNotificationTextView?.setNoDoubleClickCallback { showMessagePanel() }
    }

    private fun updatePopoverData() {
        val type = SCDataModelBean.mOngoingCourse?.mShowMessageType
                ?: 2
        val publicMessageAllowed = SCDataModelBean.mOngoingCourse?.mPublicMessageAllowed ?: return
        mPropertyService.mLivePopoverManager.sendMessageToPopover(
                2,
                -1L,
                SCPopoverRequestMessageData(type, publicMessageAllowed)
        )
    }

    private fun showMessagePanel() {
        // Needs an ongoing course, because the !! throws if mOngoingCourse is null when the bubble
        // is tapped.
        val popoverData = SCPopoverRequestMessageData(SCDataModelBean.mOngoingCourse!!.mShowMessageType, SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed)
        hideOtherDisplayPanel(mActivity)
        // Anchored to the same menu message view that the bubble's top margin was copied from.
        mPropertyService.mLivePopoverManager.showPopoverWindow(
                2,
                mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).getMessageView(),
                1,
                Size(100, 100),
                LoginManager.getUserId().toLong(),
                popoverData,
                null
        )
    }

    private fun hideOtherDisplayPanel(mActivity: SCLiveBroadCastActivity) {
        //隐藏书写工具
        mPropertyService.mStubManager.hideWritingToolsPanel()

        //隐藏教案
        mActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).hideNoAnimation()
    }
}
