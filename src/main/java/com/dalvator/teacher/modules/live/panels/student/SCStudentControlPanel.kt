/*
 * Builds a popup panel that lets the teacher inspect and control one student during a live class.
 * The request data, cast to SCPopoverRequestDataStudentIcon, decides which sections, buttons and
 * switch states appear, and updateData refreshes them while the popup is showing. Each control
 * turns a click or switch change into an SCPopoverResponse holding the popover type, an action
 * code and the student id, and passes it to the SCPopoverInterface given at construction. Many
 * actions are refused with a toast while the ongoing course in SCDataModelBean has the teacher
 * video in full screen.
 */
package com.dalvator.teacher.modules.live.panels.student

import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestDataStudentIcon
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse

/**
 * All constructor arguments go unchanged to SCBasePopupWindowPanel. mView, mCurrentData,
 * mPopoverType, mScInterface and mContext are used below but not declared here, so they come from
 * that base class.
 */
class SCStudentControlPanel(anchorView: View,
                            popoverType : Int,
                            allowedDirection : Int,
                            requestData: SCPopoverRequestData?,
                            entityID : Long,
                            scInterface : SCPopoverInterface)
    : SCBasePopupWindowPanel(anchorView, popoverType, allowedDirection, requestData, entityID, scInterface) {
    /**
     * Width always follows the measured content. Height is the fixed offlineWindowHeight() only
     * when the request data is a student icon whose mIsOnline is false, since updateViewData then
     * shows just the offline text. Null data or any other request type uses the measured height.
     */
    override fun size(): Size {
        return if (mRequestData != null && mRequestData  is SCPopoverRequestDataStudentIcon && !(mRequestData as SCPopoverRequestDataStudentIcon).mIsOnline) {
            Size(mView.measuredWidth, offlineWindowHeight())
        } else {
            Size(mView.measuredWidth, mView.measuredHeight)
        }
    }

    /**
     * Returns 150 dp converted to pixels by DisplayUtils.dp2px, using the application context, so
     * it does not depend on the panel's own context.
     */
    private fun offlineWindowHeight(): Int {
        return DisplayUtils.dp2px(DalvaTorApplication.appContext, 150.0f)
    }

    /**
     * Every view id looked up in this class is expected to exist in this layout.
     */
    override fun layoutId(): Int {
        return R.layout.popup_live_class_student_control
    }

    /**
     * The base setup runs before mView is touched. Listeners are attached next, and only then are
     * the views filled from mCurrentData. If mCurrentData is null, the views keep their layout
     * defaults.
     */
    override fun initialize() {
        super.initialize()
        initListener()
        updateViewData(mCurrentData)
    }

    /**
     * Hides the flower and like reward entries, and nothing in this class makes them visible
     * again. Every handler that reads mCurrentData casts it to SCPopoverRequestDataStudentIcon, so
     * any other request type throws ClassCastException there.
     */
    private fun initListener() {
        mView.findViewById<TextView>(R.id.awardFlowerTextView).beGone()
        mView.findViewById<TextView>(R.id.awardZanTextView).beGone()
        // Sends the new audio state, with the response code taken from isOpen.switch(1,0)
        // converted to Int. Unlike the video and writing switches, this switch has no full-screen
        // check. With null mCurrentData the response is still sent, but mResponseUserID is never
        // assigned.
        mView.findViewById<MySwitchButton>(R.id.voiceSwitchButton).setOnCheckedChangeListener {
            _,isOpen ->
                Logger.d("学生面板点击开关学生音频 isOpen=$isOpen userId=${getEntityId()} ")
                val response = SCPopoverResponse()
                response.mPopoverType = mPopoverType
                response.mResponseCode = (isOpen.switch(1,0)).toInt()
                mCurrentData?.let {
                    response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
                }
                mScInterface.responseFromPopover(response,mPopoverType)
        }
        mView.findViewById<MySwitchButton>(R.id.videoSwitchButton).setOnCheckedChangeListener {
            _,isOpen ->
            // These course types don't allow student video: report it and reset the switch
            if(SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true || SCDataModelBean.mOngoingCourse?.isOnlyTeacherRtmHeadImageCourse() == true){
                // In this case the response carries RESPONSE_LOW_PRICE_NOTE_CANNOT_USE_CAMERA
                // instead of a toggle code. The switch is then forced off, and the handler returns
                // before any toggle code is sent.
                val response = SCPopoverResponse()
                response.mPopoverType = mPopoverType
                response.mResponseCode = SCPopoverResponse.RESPONSE_LOW_PRICE_NOTE_CANNOT_USE_CAMERA
                mCurrentData?.let {
                    response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
                }
                mScInterface.responseFromPopover(response,mPopoverType)

                mView.findViewById<MySwitchButton>(R.id.videoSwitchButton).setChecked(false)
                return@setOnCheckedChangeListener
            }
            // While the teacher video is full screen, the switch is set to the opposite of its
            // isOpened state and the tip is shown. No response is sent.
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                mView.findViewById<MySwitchButton>(R.id.videoSwitchButton).setChecked(!mView.findViewById<MySwitchButton>(R.id.videoSwitchButton).isOpened)
                mContext.toast(R.string.on_full_screen_tip)
                return@setOnCheckedChangeListener
            }
            Logger.d("学生面板点击开关学生视频 isOpen=$isOpen userId=${getEntityId()} ")
            val response = SCPopoverResponse()
            response.mPopoverType = mPopoverType
            // The toggle code comes from isOpen.switch(3, 2). This line is reached only when
            // neither check above returned.
            response.mResponseCode = (isOpen.switch(3, 2)).toInt()
            mCurrentData?.let {
                response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
            }
            mScInterface.responseFromPopover(response,mPopoverType)
        }
        // Uses a no-double-click callback, so repeated taps go through that extension's filtering
        // rather than firing the handler straight away. The full-screen check runs before the
        // stage request is made.
        mView.findViewById<TextView>(R.id.onstageButton).setNoDoubleClickCallback {
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                mContext.toast(R.string.on_full_screen_tip)
                return@setNoDoubleClickCallback
            }
            Logger.d("学生面板点击学生上讲台 userId=${getEntityId()} ")
            setMoveToStage(true)
        }
        // Both move requests are sent without any full-screen check, unlike the stage button.
        mView.findViewById<TextView>(R.id.listenAreaButton).setNoDoubleClickCallback {
            Logger.d("学生面板点击学生到听课区 userId=${getEntityId()} ")
            setMoveToListenArea()
        }
        mView.findViewById<TextView>(R.id.interactiveAreaButton).setNoDoubleClickCallback {
            Logger.d("学生面板点击学生到互动区 userId=${getEntityId()} ")
            setIntoVideoRoom()
        }
        // Requests the black room move directly through setMoveToBlackRoom, with no full-screen
        // check.
        mView.findViewById<TextView>(R.id.toBlackRoomButton).setNoDoubleClickCallback {
            Logger.d("学生面板点击学生到黑屋 userId=${getEntityId()} ")
            setMoveToBlackRoom()
        }
        // Follows the same full-screen pattern as the video switch. Otherwise it sends
        // isOpen.switch(6, 7) as the code.
        mView.findViewById<MySwitchButton>(R.id.writingSwitchButton).setOnCheckedChangeListener { _, isOpen ->
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                mView.findViewById<MySwitchButton>(R.id.writingSwitchButton).setChecked(!mView.findViewById<MySwitchButton>(R.id.writingSwitchButton).isOpened)
                mContext.toast(R.string.on_full_screen_tip)
                return@setOnCheckedChangeListener
            }
            Logger.d("学生面板学生写板书开关 isOpen=$isOpen userId=${getEntityId()} ")
            val response = SCPopoverResponse()
            response.mPopoverType = mPopoverType
            response.mResponseCode = (isOpen.switch(6, 7)).toInt()
            mCurrentData?.let {
                response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
            }
            mScInterface.responseFromPopover(response,mPopoverType)
        }
        // Unlike the other actions, the response here is built and sent only when mCurrentData is
        // not null. A panel without data therefore sends nothing.
        mView.findViewById<TextView>(R.id.takePhotosTextView).setNoDoubleClickCallback {
            Logger.d("学生面板点击拍照，userId=${getEntityId()}")
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                mContext.toast(R.string.on_full_screen_tip)
                return@setNoDoubleClickCallback
            }
            mCurrentData?.let {
                val studentIcon = it as SCPopoverRequestDataStudentIcon
                val response = SCPopoverResponse()
                response.mPopoverType = mPopoverType
                response.mResponseCode = SCPopoverResponse.RESPONSE_POST_PHOTO
                response.mResponseUserID = studentIcon.mStudentId
                mScInterface.responseFromPopover(response,mPopoverType)
            }
        }
        // Calls privateMessageIconClicked with the anchor view and entity id instead of sending a
        // response, then closes the panel. Nothing happens if mCurrentData is null.
        mView.findViewById<TextView>(R.id.privateMessageTextView).setNoDoubleClickCallback {
            Logger.d("学生面板点击私信，userId=${getEntityId()}")
            mCurrentData?.let {
                mScInterface.privateMessageIconClicked(getWindowAnchorView(), getEntityId())
                dismiss()
            }
        }

        // Sends RESPONSE_SEND_REWARD_ROCKET for the student, but is blocked while the teacher
        // video is full screen.
        mView.findViewById<TextView>(R.id.awardTextView).setNoDoubleClickCallback {
            Logger.d("学生面板点击奖励，userId=${getEntityId()}")
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                mContext.toast(R.string.on_full_screen_tip)
                return@setNoDoubleClickCallback
            }
            val response = SCPopoverResponse()
            response.mPopoverType = mPopoverType
            response.mResponseCode = SCPopoverResponse.RESPONSE_SEND_REWARD_ROCKET
            mCurrentData?.let {
                response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
            }
            mScInterface.responseFromPopover(response,mPopoverType)
        }

        // This handler is attached even though the view was hidden above, so it runs only if other
        // code shows awardFlowerTextView.
        mView.findViewById<TextView>(R.id.awardFlowerTextView).setNoDoubleClickCallback {
            Logger.d("学生面板点击花，userId=${getEntityId()}")
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                mContext.toast(R.string.on_full_screen_tip)
                return@setNoDoubleClickCallback
            }
            val response = SCPopoverResponse()
            response.mPopoverType = mPopoverType
            response.mResponseCode = SCPopoverResponse.RESPONSE_SEND_REWARD_FLOWER
            mCurrentData?.let {
                response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
            }
            mScInterface.responseFromPopover(response,mPopoverType)
        }
        // Like the flower handler, this runs only if something else makes awardZanTextView visible
        // again.
        mView.findViewById<TextView>(R.id.awardZanTextView).setNoDoubleClickCallback {
            Logger.d("学生面板点击赞，userId=${getEntityId()}")
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoFullScreen == true) {
                mContext.toast(R.string.on_full_screen_tip)
                return@setNoDoubleClickCallback
            }
            val response = SCPopoverResponse()
            response.mPopoverType = mPopoverType
            response.mResponseCode = SCPopoverResponse.RESPONSE_SEND_REWARD_ZAN
            mCurrentData?.let {
                response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
            }
            mScInterface.responseFromPopover(response,mPopoverType)
        }
    }

    /**
     * Each of the four move helpers builds the same response shape and differs only in the code.
     * The student id is left unset when mCurrentData is null.
     */
    private fun setMoveToListenArea() {
        val response = SCPopoverResponse()
        response.mPopoverType = mPopoverType
        response.mResponseCode = SCPopoverResponse.RESPONSE_MOVE_TO_LISTEN_AREA
        mCurrentData?.let {
            response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
        }
        mScInterface.responseFromPopover(response,mPopoverType)
    }

    /**
     * The code is isOnStage.switch(11,12). The only caller in this class passes true.
     */
    private fun setMoveToStage(isOnStage: Boolean) {
        val response = SCPopoverResponse()
        response.mPopoverType = mPopoverType
        response.mResponseCode = (isOnStage.switch(11,12)).toInt()
        mCurrentData?.let {
            response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
        }
        mScInterface.responseFromPopover(response,mPopoverType)
    }

    /**
     * Sends RESPONSE_LOCKIN_OPR for the student shown in the panel.
     */
    private fun setMoveToBlackRoom() {
        val response = SCPopoverResponse()
        response.mPopoverType = mPopoverType
        response.mResponseCode = SCPopoverResponse.RESPONSE_LOCKIN_OPR
        mCurrentData?.let {
            response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
        }
        mScInterface.responseFromPopover(response,mPopoverType)
    }

    /**
     * Sends RESPONSE_PARTICIPANT_ONLINE, used by the interactive area button.
     */
    private fun setIntoVideoRoom(){
        val response = SCPopoverResponse()
        response.mPopoverType = mPopoverType
        response.mResponseCode = SCPopoverResponse.RESPONSE_PARTICIPANT_ONLINE
        mCurrentData?.let {
            response.mResponseUserID = (it as SCPopoverRequestDataStudentIcon).mStudentId
        }
        mScInterface.responseFromPopover(response,mPopoverType)
    }

    /**
     * Fills the panel from a student icon, and null data changes nothing. An offline student gets
     * only the offline text. For an online student, the overlay, name, phone, move buttons,
     * switches, status icons, counters, version text and balance are all refreshed.
     * setCurrentIsOnline is called first, whatever the online state.
     */
    private fun updateViewData(currentData: SCPopoverRequestData?) {
        currentData?.let {
            val studentIcon = it as SCPopoverRequestDataStudentIcon
            setCurrentIsOnline(studentIcon.mIsOnline)
            if (!studentIcon.mIsOnline) {
                mView.findViewById<TextView>(R.id.offlineTextView).beVisible()
                mView.findViewById<RelativeLayout>(R.id.onlineContainerLinearLayout).beGone()
            } else {
                // Background types 0, 1 and 2 show the overlay, and any other value hides it.
                if (studentIcon.mInBackgroundType == 0L || studentIcon.mInBackgroundType == 1L || studentIcon.mInBackgroundType == 2L) {
                    mView.findViewById<TextView>(R.id.mStudentInBackgroundLayout).beVisible()
                    // Swallow touches so the overlay blocks the controls beneath it
                    mView.findViewById<TextView>(R.id.mStudentInBackgroundLayout).setOnTouchListener { _, _ -> true }
                } else {
                    mView.findViewById<TextView>(R.id.mStudentInBackgroundLayout).beGone()
                }
                mView.findViewById<TextView>(R.id.offlineTextView).beGone()
                mView.findViewById<RelativeLayout>(R.id.onlineContainerLinearLayout).beVisible()
                mView.findViewById<TextView>(R.id.studentNameTextView).text = studentIcon.mStudentName
                // The phone number is written and shown only when mIsShowPhone is true. Otherwise
                // the view is hidden and keeps whatever text it had.
                if (studentIcon.mIsShowPhone) {
                    mView.findViewById<TextView>(R.id.studentPhoneTextView).text = studentIcon.mPhoneNumber
                    mView.findViewById<TextView>(R.id.studentPhoneTextView).beVisible()
                } else {
                    mView.findViewById<TextView>(R.id.studentPhoneTextView).beGone()
                }
                // All four move buttons are reset to visible before exactly one is hidden below. A
                // refresh after the student moves therefore never keeps an earlier button hidden.
                mView.findViewById<TextView>(R.id.onstageButton).beVisible()
                mView.findViewById<TextView>(R.id.listenAreaButton).beVisible()
                mView.findViewById<TextView>(R.id.toBlackRoomButton).beVisible()
                mView.findViewById<TextView>(R.id.interactiveAreaButton).beVisible()

                // The switches are offered only when the student is in the video room or on stage.
                if (studentIcon.mIsInVideoRoom || studentIcon.mIsOnStage){
                    mView.findViewById<LinearLayout>(R.id.switchButtonContainer).beVisible()
                } else{
                    mView.findViewById<LinearLayout>(R.id.switchButtonContainer).beGone()
                }
                // Traces to one hidden button. In the video room and on stage hides the stage
                // button. In the video room but not on stage hides the interactive button.
                // Otherwise, in the black room hides the black room button. Any remaining case
                // hides the listen area button. For example, a student in neither room loses only
                // listenAreaButton.
                if (studentIcon.mIsInVideoRoom){
                    if (studentIcon.mIsOnStage) {
                        mView.findViewById<TextView>(R.id.onstageButton).beGone()
                    } else{
                        mView.findViewById<TextView>(R.id.interactiveAreaButton).beGone()
                    }
                } else if (studentIcon.mIsInBlackRoom){
                    mView.findViewById<TextView>(R.id.toBlackRoomButton).beGone()
                } else{
                    mView.findViewById<TextView>(R.id.listenAreaButton).beGone()
                }

                // Writing follows its flag directly, while video and voice show as on when the
                // matching muted flag is false.
                mView.findViewById<MySwitchButton>(R.id.writingSwitchButton).setChecked(studentIcon.mIsWritingEnabled)
                mView.findViewById<MySwitchButton>(R.id.videoSwitchButton).setChecked(!studentIcon.mIsVideoMuted)
                mView.findViewById<MySwitchButton>(R.id.voiceSwitchButton).setChecked(!studentIcon.mIsVoiceMuted)

                // Statuses 2, 3, 5 and 0 each pick their own icon. Any other value, for example 1
                // or 4, falls to the bad icon.
                val networkStatus = studentIcon.mOverNetworkStats.mNetworkStatus
                val networkIconRes = when (networkStatus) {
                    2 -> R.drawable.live_class_network_excellent
                    3 -> R.drawable.live_class_network_ok
                    5 -> R.drawable.live_class_network_poor
                    0-> R.drawable.live_class_network_unknown
                    else -> R.drawable.live_class_network_bad
                }
                mView.findViewById<ImageView>(R.id.networkStateImageView).loadFromUrl(networkIconRes)
                mView.findViewById<TextView>(R.id.networkStateTextView).text = studentIcon.mOverNetworkStats.mNetworkString

                val audioStatus = studentIcon.mOverNetworkStats.mAudioStatus
                // Statuses 1, 2, 3, 5 and 6 each map to an icon. Anything else, including 0 and 4,
                // shows the muted icon.
                val audioIconRes = when (audioStatus) {
                    1-> R.drawable.live_class_audio_frozen
                    2 -> R.drawable.live_class_audio_excellent
                    3 -> R.drawable.live_class_audio_ok
                    5 -> R.drawable.live_class_audio_poor
                    6 -> R.drawable.live_class_audio_bad
                    else -> R.drawable.live_class_audio_muted
                }
                mView.findViewById<ImageView>(R.id.audioStateImageView).loadFromUrl(audioIconRes)
                mView.findViewById<TextView>(R.id.audioStateTextView).text = studentIcon.mOverNetworkStats.mAudioString

                val videoStatus = studentIcon.mOverNetworkStats.mVideoStatus
                // Only statuses 1 and 2 get their own icons, and every other value shows the muted
                // video icon.
                val videoIconRes = when (videoStatus) {
                    1-> R.drawable.live_class_video_frozen
                    2 -> R.drawable.live_class_video_unmuted
                    else -> R.drawable.live_class_video_muted
                }
                mView.findViewById<ImageView>(R.id.videoStateImageView).loadFromUrl(videoIconRes)
                mView.findViewById<TextView>(R.id.videoStateTextView).text = studentIcon.mOverNetworkStats.mVideoString

                // The three counters come straight from the icon data, with hand picks shown as
                // stage count and gold as reward count.
                mView.findViewById<TextView>(R.id.handCountTextView).text = "举手次数:${studentIcon.mNumOfHandRaised}次"
                mView.findViewById<TextView>(R.id.onstageCountTextView).text = "上讲台次数:${studentIcon.mNumOfHandPicked}次"
                mView.findViewById<TextView>(R.id.rewardCountTextView).text = "奖励次数:${studentIcon.mNumOfGold}次"
                // Only versionNeedsUpdate decides which of the two fixed texts is shown.
                if (studentIcon.versionNeedsUpdate) {
                    mView.findViewById<TextView>(R.id.versionTextView).text = "学生APP不是最新版"
                } else {
                    mView.findViewById<TextView>(R.id.versionTextView).text = "学生APP已是最新版"
                }
                // The balance line is shown only when isPayForCommuniaction is false.
                if(studentIcon.isPayForCommuniaction){
                    mView.findViewById<TextView>(R.id.balanceTextView).beGone()
                }else {
                    mView.findViewById<TextView>(R.id.balanceTextView).beVisible()
                    // mStudentBalance divided by 60 gives the minutes shown, so a balance of 3600
                    // shows 60.
                    val m = studentIcon.mStudentBalance / 60
                    mView.findViewById<TextView>(R.id.balanceTextView).text = "可用时长：${m}分钟"
                }
            }
        }
    }

    /**
     * Refreshes only while the popup is showing. A call while hidden is dropped entirely, and
     * mCurrentData keeps the earlier data.
     */
    fun updateData(requestData: SCPopoverRequestData) {
        if (isShowing()){
            mCurrentData = requestData
            updateViewData(requestData)
        }
    }

}
