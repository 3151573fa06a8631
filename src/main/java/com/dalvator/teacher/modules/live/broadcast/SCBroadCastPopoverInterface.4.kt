package com.dalvator.teacher.modules.live.broadcast

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.toFile
import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.util.MediaCodecUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.LiveConfigEntity
import com.dalvator.teacher.common.remoteconfig.LiveConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPrivateMessageAction
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestPrivateMessageData
import com.dalvator.teacher.modules.live.userlist.SCClassRotateSettingDialog
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface
import com.dalvator.teacher.modules.live.videoprocess.extra.SCPreviewListenTextureView
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.api.widget.Widget
import java.lang.ref.WeakReference

class SCBroadCastPopoverInterface(internal val mMethodService:SCLiveBroadCastActivity.SCBroadCastMethodService,
                                  internal val mPropertyService:SCBroadCastPropertyService) : SCPopoverInterface, SCCameraStateInterface {

    var mSettingDialog:SCClassRotateSettingDialog? = null

    override fun sendPrivateMessage(message:String,userId:Long) {
        val activity = mMethodService.broadcastActivity
        // Whitespace is stripped only to test for emptiness; the message sent is the original
        // text, spaces included, so a message of only spaces, tabs or newlines is dropped without
        // notice.
        val temp = message.replace("\\s".toRegex(), "")
        if (temp.isNotEmpty()) {
            val messageAction = SCPrivateMessageAction.privateMessageFromString(message, LoginManager.getUserId().toLong())
            if (messageAction != null) {
                //找到对应的Participant
                val targetStudent = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
                // If the course has no participant with this id, the method returns before
                // anything is enqueued, so nothing is sent and no history is kept.
                if (targetStudent == null) {
                    return
                }
                messageAction.mReceiptID = userId
                mPropertyService.mRealTimeManager.enqueuePrivateMessageForSending(messageAction as SCAction)
                val inClassMessage = messageAction.mPrivateMessage
                inClassMessage.mFromUserName = activity.getStringExt(R.string.teacher)
                targetStudent.mArrayOfPrivateMessages.add(inClassMessage)
                // The popover gets the student's whole private-message list, not only the new
                // message.
                mPropertyService.mLivePopoverManager.sendMessageToPopover(4, userId,
                        SCPopoverRequestPrivateMessageData(targetStudent.mArrayOfPrivateMessages) as SCPopoverRequestData)
            }
        }
    }

    override fun teacherHeadSetCallBack(type: Int,showImageUrl:String?) {
        val activity = mMethodService.broadcastActivity
        when (type) {
            30 -> { // 打开摄像头
                // While recording on a device without a MediaCodec encoder the camera stays off;
                // this branch reports the permission status itself because returning skips the
                // call at the end.
                if(mPropertyService.mIsRecording && !MediaCodecUtils.mCanUseMediaCodecEncoder){
                    SingleButtonDialog(activity as Activity, "","由于设备限制，录制视频期间无法开启摄像头，请关闭录制后尝试", " 知道了", false,null)
                    mMethodService.sendPermissionStatus(true)
                    return
                }
                mPropertyService.mViewModel.updateLiveConfig(1)
                LiveConfig.updateLiveConfig("1")
                SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = false
                SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl = null
                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                mPropertyService.mRealTimeManager.enableLocalVideo(true)
                activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(true)
                mPropertyService.mCameraView.setIsNeedPushToAgora(true)
                // Pushing is first enabled, then turned off again when the player cannot push
                // camera data, so the net result follows canPushCameraData.
                if (!activity.mLivePlayerViewInterface!!.canPushCameraData()) {
                    mPropertyService.mCameraView.setIsNeedPushToAgora(false)
                }
                if (null !=mPropertyService.mLivePlayerView){
                    mPropertyService.mCameraView.addOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
                    mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(true)
                }
            }
            31,32,33 -> {// 关闭摄像头，展示头像
                val liveConfig:LiveConfigEntity? = LiveConfig.getLiveConfig()
                // The view model is moved to camera-off only while the stored config still says
                // the camera is on; the stored config and the image url are always updated.
                liveConfig?.takeIf { it.isCameraOn }?.apply {
                    mPropertyService.mViewModel.updateLiveConfig(0)
                }
                LiveConfig.updateLiveConfig("0",showImageUrl)
                mPropertyService.mViewModel.updateLiveConfig(url = showImageUrl)

                SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = true
                SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl = showImageUrl
                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                // Local video and pushing are stopped only when the player can push camera data;
                // otherwise they are left as they are.
                if (activity.mLivePlayerViewInterface!!.canPushCameraData()) {
                    mPropertyService.mRealTimeManager.enableLocalVideo(false)
                    val runnable = Runnable {
                        activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(false)
                    }
                    // The record layout switches to the camera-off state 1500 ms later on the main
                    // thread, not immediately.
                    Handler(Looper.getMainLooper()).postDelayed(runnable, 1500)
                    mPropertyService.mCameraView.setIsNeedPushToAgora(false)
                }
                if (null !=mPropertyService.mLivePlayerView){
                    mPropertyService.mCameraView.removeOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
                    mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(false)
                }
            }
            34 -> {    // 选择一张图片并上传
                Album.image(activity as Activity)
                        .singleChoice()
                        .columnCount(4)
                        .camera(true)
                        .widget(
                                Widget.newLightBuilder(activity)
                                        .title(activity.getString(R.string.item_pick_album))    // 设置标题栏文字
                                        .statusBarColor(Color.WHITE)    // 设置状态栏颜色
                                        .toolBarColor(Color.WHITE)      // 设置Toolbar颜色
                                        .build()
                        )
                        .onResult {
                            if (it.isNotEmpty()) {
                                mPropertyService.mFileViewModel.uploadLiveImageFile(it[0].path.toFile())
                            }
                        }
                        .start()
            }
        }
        // Runs for every type, including unknown ones, except the recording case above, which
        // sends it before returning.
        mMethodService.sendPermissionStatus(true)
    }


    override fun switchShieldAnEye(isOpen: Boolean) {
        val activity = mMethodService.broadcastActivity
        KV.set("key_eye_protection_mode", isOpen)
        if (isOpen) {
            activity.openEye()
        } else {
            activity.closeEye()
        }
    }


    override fun changeBrush(brushOption: SCBrushOpt) {
        mPropertyService.mStubManager.saveBrush(brushOption)
    }

    override fun studentIconClicked(userId: Long) {
        val activity = mMethodService.broadcastActivity
        mMethodService.commonStudentIconClicked(activity.findViewById(R.id.userListLayout),userId)
    }

    override fun teacherPopoverDisplay(view: SCPreviewListenTextureView, isDismiss: Boolean) {
        // Dismiss undoes what showing did: detach the draw listener and stop rendering. When
        // teacher video is muted the preview is paused again, pairing with the restart done on
        // show.
        if (isDismiss) {
            // videoOnDrawCompleteListener must be non-null on both show and dismiss, or this
            // throws.
            view.removeTextureListenerFromFilterGroup(mPropertyService.mCameraView.videoOnDrawCompleteListener!!)
            view.onStop()   //停止渲染
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == true) {//已经摄像头暂停后需要暂停
                mPropertyService.mCameraView.pausePreview()
            }
        } else {
            view.onStart()
            view.setShareContext(mPropertyService.mCameraView.videoShareContext)   //设置输出的GL上下文，即当前的texture
            view.addTextureListenrToFilterGroup(mPropertyService.mCameraView.videoOnDrawCompleteListener!!)
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == true) {//已经摄像头暂停后需要恢复
                mPropertyService.mCameraView.restartPreview()
            }
        }
    }

    override fun teacherHeadCameraDisplay(subscribe: SCCameraImageProvider.CameraImageSubscribeInterface, isDismiss: Boolean) {
        // Same pairing as the texture popover: a subscriber added on show is removed on dismiss,
        // and a muted preview restarted on show is paused again.
        if (isDismiss) {
            mPropertyService.mCameraView.removeCameraSubscriber(subscribe)
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == true) {//已经摄像头暂停后需要暂停
                mPropertyService.mCameraView.pausePreview()
            }
        } else {
            mPropertyService.mCameraView.addCameraSubscriber(subscribe)
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == true) {//已经摄像头暂停后需要恢复
                mPropertyService.mCameraView.restartPreview()
            }
        }
    }

    override fun userClickRotateSettingIcon(anchorView: View) {
        val activity = mMethodService.broadcastActivity
        // Open popovers are released before the settings dialog is handled.
        mPropertyService.mLivePopoverManager.release()
        // A new dialog is built only when none exists or the last one is hidden; clicks while one
        // is showing change nothing.
        if (mSettingDialog == null || mSettingDialog!!.isShowing == false) {
            mSettingDialog = SCClassRotateSettingDialog(activity as Activity)
            val closeClick: (() -> Unit) = {
                mSettingDialog!!.dismiss()
            }
            // The three settings are written to the course before the user list is refreshed, so
            // the refresh sees the new values.
            val commitClick: ((Int, Int, Boolean) -> Unit) = { maxNumberStudent, rotateSeconds,
                                                               isOpenRotate ->
                mSettingDialog!!.dismiss()
                SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents = maxNumberStudent
                SCDataModelBean.mOngoingCourse!!.mRotateSeconds = rotateSeconds
                SCDataModelBean.mOngoingCourse!!.mIsOpenRotate = isOpenRotate
                refreshUserList()
                Logger.d("LiveBroadcast: 互动设置 mMaxNumOfStudents =$maxNumberStudent  mRotateSeconds=$rotateSeconds  mIsOpenRotate=$isOpenRotate ")
            }
            // The previous rotate seconds are stored whenever the dialog reports them, apart from
            // commit.
            val updatePreviousSecondHandler: ((Int) -> Unit) = { previousSeconds ->
                SCDataModelBean.mOngoingCourse!!.mPreviousRotateSeconds = previousSeconds
            }
            mSettingDialog!!.setActionListener(closeClick,
                    commitClick, updatePreviousSecondHandler)
            // The dialog is pre-filled from the current course values, including the previous
            // rotate seconds.
            mSettingDialog!!.refresh(SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents,
                    SCDataModelBean.mOngoingCourse!!.mRotateSeconds,
                    SCDataModelBean.mOngoingCourse!!.mIsOpenRotate,
                    SCDataModelBean.mOngoingCourse!!.mPreviousRotateSeconds)
        }
    }




}
