package com.dalvator.teacher.modules.live.broadcast

import kotlinx.android.synthetic.main.activity_live_broadcast.*
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.SingleImageDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadCircularImg
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toFile
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.util.MediaCodecUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.LiveConfigEntity
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.bean.Role
import com.dalvator.teacher.common.remoteconfig.LiveConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.billing.SCCountdownTimeSlidingChoiceView
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlMuteVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectExit
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectIDsAndRolls
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectPick
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectSetUp
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlSendMedal
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlSilence
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStartOnsiteWork
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlTeacherOnStage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlUnMuteAll
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlUnSilence
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlUnmuteVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPrivateMessageAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPublicMessageAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCPageControlLayout
import com.dalvator.teacher.modules.live.draws.SCRecordCourseMinLayout
import com.dalvator.teacher.modules.live.draws.SCRecordCourseTimeLayout
import com.dalvator.teacher.modules.live.draws.cropimage.SCLiveClipImageContainerLayout
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCAnswerQuestionUserBean
import com.dalvator.teacher.modules.live.exercises.choicequestion.multiple.SCChoiceQuestionDialog
import com.dalvator.teacher.modules.live.exercises.choicequestion.multiple.SCChoiceQuestionLayout
import com.dalvator.teacher.modules.live.exercises.choicequestion.single.SCSingleChoiceQuestionDialog
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCOnsiteHomeworkLayout
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCSingleOnsiteData
import com.dalvator.teacher.modules.live.exercises.randomselect.SCLiveRandomSelectStudent
import com.dalvator.teacher.modules.live.exercises.randomselect.SCRandomSelectInterface
import com.dalvator.teacher.modules.live.exercises.rushanswer.SCRushAnswerInterface
import com.dalvator.teacher.modules.live.exercises.rushanswer.SCRushAnswerLayout
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInBean
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInLayout
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInSettingDialog
import com.dalvator.teacher.modules.live.exercises.uploadphoto.SCTakePictureLayout
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.liverecord.SCLiveSnapShotAnimaton
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.networkbean.CourseScheduleFeedbackBean
import com.dalvator.teacher.modules.live.panels.award.SCAwardLayout
import com.dalvator.teacher.modules.live.panels.award.SCRewardLayout
import com.dalvator.teacher.modules.live.panels.countdown.SCCountdownTimerData
import com.dalvator.teacher.modules.live.panels.countdown.SCCountdownTimerLayout
import com.dalvator.teacher.modules.live.panels.fullscreenvideo.SCFullScreenVideoLayout
import com.dalvator.teacher.modules.live.panels.message.SCNotificationUtils
import com.dalvator.teacher.modules.live.panels.selectvideo.SCSelectVideoMaterialLayout
import com.dalvator.teacher.modules.live.panels.shape.SCShapeLayout
import com.dalvator.teacher.modules.live.panels.shape.SCShapeType
import com.dalvator.teacher.modules.live.popovers.SCLivePopoverManager
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestBlackRoomData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestPrivateMessageData
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse
import com.dalvator.teacher.modules.live.userlist.SCClassRotateSettingDialog
import com.dalvator.teacher.modules.live.userlist.SCClassSearchStudentLayout
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import com.dalvator.teacher.modules.live.userlist.SCSlideView
import com.dalvator.teacher.modules.live.userlist.SCUserHeadImageRender
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface
import com.dalvator.teacher.modules.live.videoprocess.extra.SCPreviewListenTextureView
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.api.widget.Widget
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

// Popover and user-list handling of the broadcast screen, such as private messages,
// hand-raise clicks and popover dismissal.
class SCBroadCastPopoverInterface(val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService, val mPropertyService: SCBroadCastPropertyService):SCPopoverInterface,
    SCCameraStateInterface {
    /**
     * Kept so that userClickRotateSettingIcon builds a new dialog only when none exists or the
     * last one is no longer showing; the dialog's own callbacks dereference this field with !!, so
     * it must stay set while the dialog is open.
     */
    var mSettingDialog: SCClassRotateSettingDialog? = null
    /**
     * Set to true by switchCamera and cleared in onCameraSwitchPosition; while it is true,
     * setTeacherExitFullScreenVideo returns at once, so the teacher cannot leave full screen in
     * the middle of a camera switch.
     */
    private var mIsSwitchCamera = false //是否有切换相机
    /**
     * The full-screen image source used for head-image courses (the isUserHeadImageCourse branch
     * of setTeacherExitFullScreenVideo); stopFullScreenCamera and the exit callback set it back to
     * null.
     */
    var mImageCameraProvider:SCCameraImageProvider? = null  //图像渲染器对象
    /**
     * Set to true only when full screen is left through setTeacherExitFullScreenVideo, and set to
     * false by stopFullScreenCamera; onCameraStopSuccess restarts the live preview only while it
     * is true, so a plain stop does not bring the preview back.
     */
    private var mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false //是否需要退出全屏摄像机后，需要重新启用直播摄像机
    /**
     * A non-null value marks the full-screen camera as running: setTeacherFullScreenVideo returns
     * at once while it is set, and the exit path stops it and clears it in the relocation
     * callback.
     */
    var mFullScreenCameraPlayer: SCCameraPlayer? = null
    /**
     * Paired with mImageCameraProvider on the head-image path; setTeacherExitFullScreenVideo
     * passes it with !! to relocatedCameraImagePlayer, so it must be set whenever
     * mImageCameraProvider is, and it is cleared in the same callback.
     */
    var mFullScreenImageRender: SCUserHeadImageRender? = null
    /**
     * Guard for the search-student panel: set when the panel is added and reset by the panel's
     * close action, so a second RESPONSE_SEARCH_STUDENT while it is open adds nothing.
     */
    private var mIsShowSearchStudentView = false
    /**
     * Guard for the snapshot-manage panel in onClickSnapshotManage, reset by the panel's close
     * callback; while true, repeated taps do nothing.
     */
    private var mIsShowCropManageView = false
    /**
     * A full-size ImageView that startRandomSelect adds to screenLayout just before the
     * random-select panel, so it lies beneath the panel and over everything else; both close paths
     * remove it and set it back to null.
     */
    private var mRandomSelectCoverView: ImageView? = null
    /**
     * Unlike privateMessageIconClicked called from an icon, this anchors the private-message
     * popover to the whole user-list layout and then takes the same path.
     */
    override fun userPrivateMessageClicked(userId: Long) {
        val mActivity = mMethodService.broadcastActivity
        val mUserListLayout=mActivity.findViewById<SCUserListLayout>(R.id.userListLayout)
        privateMessageIconClicked(mUserListLayout, userId)
    }

    /**
     * Looks the raiser up in the course; an unknown ID is only logged. A student with
     * mClassJoinedInData gets the same student panel as a tap on the icon, anyone else gets the
     * offline dialog.
     */
    override fun userRaiseHandClicked(userId: Long) {
        val mActivity = mMethodService.broadcastActivity
        // mOngoingCourse is dereferenced with !!, so a hand-raise callback after the course is
        // cleared throws instead of returning.
        val mParticipantBean =
            SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
        if (mParticipantBean == null) {
            Logger.d("点击学生举手消息 findParticipant = null reutrn userId=$userId")
            return
        }
        // mClassJoinedInData is the online test here; a participant who is known but has left the
        // class falls to the offline dialog.
        if (mParticipantBean.mClassJoinedInData) {
            Logger.d("点击学生举手消息 弹出学生面板 userId=$userId")
            val mUserListLayout=mActivity.findViewById<SCUserListLayout>(R.id.userListLayout)
            mMethodService.commonStudentIconClicked(mUserListLayout, userId)
        } else {
            Logger.d("点击学生举手消息学生已离线 userId=$userId")
            SingleButtonDialog(
                mActivity,
                "",
                "该学生已离线",
                mActivity.getStringExt(R.string.i_know)
            )
        }
    }

    /**
     * Resets the menu button that belongs to the popover that just closed, so it is not left
     * highlighted: type 2 clears the message icon, 3 the classroom-tools view, 6 the
     * classroom-setting view; any other type changes nothing.
     */
    override fun popoverGotHidden(popoverType: Int) {
        val mActivity = mMethodService.broadcastActivity
        when (popoverType) {
            2 -> {
                mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setMessageIconIsSelect(false)
            }
            3 -> {
                mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setClassroomToolsView(false)
            }
            6 -> {
                mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setClassroomSettingView(false)
            }
        }
    }


    /**
     * Opens the private-message popover for one participant; an unknown ID is logged and ignored,
     * so no popover opens for it.
     */
    override fun privateMessageIconClicked(anchorView: View, entityId: Long) {
        val mParticipantBean =
            SCDataModelBean.mOngoingCourse!!.findParticipant(entityId)
        if (mParticipantBean == null) {
            Logger.d("点击学生的私信消息，findParticipant =null return  userId=$entityId")
            return
        }
        mMethodService.broadcastActivity
        // The unread flag is cleared before the popover opens, so the new-message mark on the
        // student is gone once the teacher has looked.
        if (mParticipantBean.mHasNewPrivateMessages) {
            mParticipantBean.mHasNewPrivateMessages = false
        }
        Logger.d("点击学生的私信消息，弹出私信面板  userId=$entityId")
        // entityID is the student's ID; sendPrivateMessage later addresses the same popover with
        // sendMessageToPopover using POPOVER_PRIVATE_MESSAGE and that ID to push the updated
        // message list.
        mPropertyService.mLivePopoverManager?.showPopoverWindow(
            popoverType = SCLivePopoverManager.POPOVER_PRIVATE_MESSAGE,
            sourceView = anchorView,
            allowedDirection = 2,
            contentSize = Size(0,0),
            entityID = entityId,
            requestData = SCPopoverRequestPrivateMessageData(mParticipantBean.mArrayOfPrivateMessages),
            parentView = null
        )
    }

    // ---- members from SCBroadCastPopoverInterface.2.kt ----



    override fun responseFromPopover(response: SCPopoverResponse, popoverType: Int) {

        // Each branch keys on mResponseCode; for audio, video, stage and head-image codes,
        // mResponseUserID equal to the logged-in teacher's ID selects the teacher's own devices,
        // and any other ID is treated as a student. Some branches use return, which ends the whole
        // method.
        Logger.d("LiveBroadcast: responseFromPopover ${response.mResponseCode} from ${response.mResponseUserID}")

        // Null for the teacher's own ID and for unknown IDs; the student branches use
        // theStudent?.let, so they do nothing at all when no participant matches.
        val theStudent = SCDataModelBean.mOngoingCourse!!.findParticipant(response.mResponseUserID) // 要对其操作的source

        val activity = mMethodService.broadcastActivity

        when (response.mResponseCode) {
            // Teacher unmute: the model flag is written first, then updateTeacherVideoSession
            // (which takes no arguments) redraws the teacher tile, then local audio capture is
            // enabled.
            SCPopoverResponse.RESPONSE_VOICE_UNMUTE -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 打开老师音频")
                    SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    mPropertyService.mRealTimeManager.enableLocalAudio(true)
                } else theStudent?.let {
                    Logger.d("LiveBroadcast: responseFromPopover 打开 userid=" + response.mResponseUserID + " 音频")

                    // For a student only the wanted state mShouldAudioOn is set locally; the
                    // actual change is requested from the student by the queued
                    // SCControlUnSilence.
                    it.mShouldAudioOn = true

                    // 更新界面
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

                    // 发送打开指令
                    val cm = SCControlUnSilence()
                    // Target and receipt are both the student, as in every single-student audio
                    // and video control in this method.
                    cm.mTargetUserID = response.mResponseUserID
                    cm.mReceiptID = cm.mTargetUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                }
            }
            SCPopoverResponse.RESPONSE_VOICE_MUTE -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 关闭老师音频")
                    SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = true
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    // 关闭麦克风
                    if (mPropertyService.mLivePlayerView == null && mPropertyService.mAudioPlayLayout == null) {
                        mPropertyService.mRealTimeManager.enableLocalAudio(false)
                    }
                } else theStudent?.let {
                    Logger.d("LiveBroadcast: responseFromPopover 关闭 userid=" + response.mResponseUserID + " 音频")

                    it.mShouldAudioOn = false

                    // 更新界面
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

                    // 发送关闭指令
                    val cm = SCControlSilence()
                    cm.mTargetUserID = response.mResponseUserID
                    cm.mReceiptID = cm.mTargetUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                }
            }
            SCPopoverResponse.RESPONSE_VIDEO_UNMUTE -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 打开老师视频")
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = false
                    // Both the teacher video on and off branches write reason 3 next to the mute
                    // flag.
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMutedReason = 3
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    mPropertyService.mRealTimeManager.enableLocalVideo(true)
                    activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(true)
                } else theStudent?.let{
                    Logger.d("LiveBroadcast: responseFromPopover 打开学生video userId = " + response.mResponseUserID)
                    it.mShouldVideoOn = true

                    // 更新界面
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

                    // 发送打开指令
                    val cm = SCControlUnmuteVideo()
                    cm.mTargetUserID = response.mResponseUserID
                    cm.mReceiptID = cm.mTargetUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                }
            }
            SCPopoverResponse.RESPONSE_VIDEO_MUTE -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击关闭video")
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = true
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMutedReason = 3
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    mPropertyService.mRealTimeManager.enableLocalVideo(false)
                    // Turning the teacher's video off disables local video at once and runs
                    // ResponseFromPopoverTask on the main looper 1500 ms later, while the unmute
                    // branch updates the record layout immediately.
                    val delayRunnable = ResponseFromPopoverTask(activity)
                    val delayHandler = Handler(Looper.getMainLooper())
                    delayHandler.postDelayed(delayRunnable, 1500)
                } else theStudent?.let{
                    Logger.d("LiveBroadcast: responseFromPopover 关闭学生video userId = " + response.mResponseUserID)

                    // 学生视频状态变化了
                    it.mShouldVideoOn = false

                    // 更新界面
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

                    // 发送关闭指令
                    val cm = SCControlMuteVideo()
                    cm.mTargetUserID = response.mResponseUserID
                    cm.mReceiptID = cm.mTargetUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                }
            }
            SCPopoverResponse.RESPONSE_PUBLIC_MESSAGE_UNMUTE_All -> {
                Logger.d("LiveBroadcast: responseFromPopover 公共讨论区取消全部禁言")
                // Public chat switches only change the course model and bump mFastPushCourseInfo;
                // no control action is queued in either branch.
                SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed = true
                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
            }
            SCPopoverResponse.RESPONSE_PUBLIC_MESSAGE_MUTE_ALL -> {
                Logger.d("LiveBroadcast: responseFromPopover 公共讨论区全部禁言")
                SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed = false

                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
            }
            // Only the teacher's own ID does anything here: the teacher view leaves the user list
            // and is placed into the drawing layout, its bottom menu shows, the minimized record
            // layout hides and the camera preview restarts.
            SCPopoverResponse.RESPONSE_RECORD_HEAD_IMAGE_OPEN -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击打开")
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).relocatedTeacherView(false)
                    activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateTeacherView(
                        true,
                        activity.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
                    )
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherView?.isShowBottomMenuLayout(true)
                    activity.findViewById<SCRecordCourseMinLayout>(R.id.recordCourseMinLayout).beGone()
                    mPropertyService.mCameraView.restartPreview()
                }
            }
            SCPopoverResponse.RESPONSE_RECORD_HEAD_IMAGE_CLOSE -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击关闭")
                    // Close reverses open in the opposite order: the drawing layout gives the
                    // teacher view back first, the user list takes it, the minimized record layout
                    // shows and the preview pauses.
                    activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateTeacherView(
                        false,
                        null
                    )
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).relocatedTeacherView(true)

                    val recordCourseMinLayout = activity.findViewById<SCRecordCourseMinLayout>(R.id.recordCourseMinLayout)
                    recordCourseMinLayout.beVisible()
                    mPropertyService.mCameraView.pausePreview()
                }
                // The popover is released here for any user ID, while the open branch does not
                // release it.
                mPropertyService.mLivePopoverManager.release()
            }
            // 给学生发奖励
            SCPopoverResponse.RESPONSE_SEND_REWARD_ROCKET, SCPopoverResponse.RESPONSE_SEND_REWARD_FLOWER, SCPopoverResponse.RESPONSE_SEND_REWARD_ZAN -> {
                // All three reward codes share one handler, which turns the response code into the
                // medal type and picks the animation.
                sendRewardToStudent(response.mResponseUserID, response.mResponseCode)
            }
            // 极速课和特别大班课不能使用此功能
            SCPopoverResponse.RESPONSE_LOW_PRICE_NOTE -> {
                // A course that is both low-price and teacher-head-image-only shows only the first
                // dialog because of the return; a course that is neither shows nothing.
                if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true) {
                    SingleButtonDialog(activity, "", "这是一堂极速课，不能使用此功能。", "我知道了")
                    return
                }
                if (SCDataModelBean.mOngoingCourse?.isOnlyTeacherRtmHeadImageCourse() == true) {
                    SingleButtonDialog(activity, "", "这是一堂特别大班课，不能使用此功能。", "我知道了")
                }
            }
            // 极速课和特别大班课上课期间不能使用摄像头
            SCPopoverResponse.RESPONSE_LOW_PRICE_NOTE_CANNOT_USE_CAMERA -> {
                if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true) {
                    SingleButtonDialog(activity, "", "极速模式下，上课期间无法使用摄像头", "我知道了")
                    return
                }
                if (SCDataModelBean.mOngoingCourse?.isOnlyTeacherRtmHeadImageCourse() == true) {
                    SingleButtonDialog(activity, "", "这是一堂特别大班课，上课期间无法使用摄像头", "我知道了")
                }
            }
            // Teacher on stage: the record layout, the model flag and the view placement change
            // first, then SCControlTeacherOnStage is queued with only a target ID, audio is forced
            // on, the counter rises by 2 and the stage start time is stored before event 4002.
            SCPopoverResponse.RESPONSE_UP_STAGE -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击上台")
                    activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).setTeacherIsOnStage(true)
                    SCDataModelBean.mOngoingCourse!!.mTeacherPickedForTalk = true
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).relocatedTeacherView(false)
                    activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateTeacherView(
                        true,
                        activity.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
                    )
                    val cm = SCControlTeacherOnStage()
                    cm.mTargetUserID = response.mResponseUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherView?.isShowBottomMenuLayout(true)
                    // 更新音频状态，老师默认打开
                    SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    mPropertyService.mRealTimeManager.enableLocalAudio(true)
                    // Stage changes raise mFastPushCourseInfo by 2, while most other changes in
                    // this class raise it by 1.
                    SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2
                    mPropertyService.mLivePopoverManager.release()
                    val nowTime = System.currentTimeMillis()
                    SCEventFeedBackModel.getTeacherSession().startOnStageTime = nowTime
                    SCEventFeedBackModel.eventTeacher(4002)
                    // Returns from responseFromPopover so the student path below runs only for
                    // other IDs.
                    return
                }
                Logger.d("LiveBroadcast: responseFromPopover 点击学生上台  userid= " + response.mResponseUserID)
                moveStudentToStage(response.mResponseUserID)
            }
            // The teacher leaves through letTeacherOffStage, a known student through
            // sendStudentOffstage; an unknown student ID still raises the counter and releases the
            // popover.
            SCPopoverResponse.RESPONSE_DOWN_STAGE -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击下台")
                    letTeacherOffStage()
                }else theStudent?.let{
                    Logger.d("LiveBroadcast: responseFromPopover 学生点击下台 userId=${response.mResponseUserID}")
                    mMethodService.sendStudentOffstage(response.mResponseUserID)
                }

                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2
                mPropertyService.mLivePopoverManager.release()
            }
            SCPopoverResponse.RESPONSE_PARTICIPANT_ONLINE -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击学生上互动区 userId=${response.mResponseUserID}")
                moveStudentToVideoRoom(response.mResponseUserID)
            }
            // 学生去听课区
            SCPopoverResponse.RESPONSE_MOVE_TO_LISTEN_AREA -> {
                moveStudentToListenArea(response.mResponseUserID)
            }
            // 学生去小黑屋
            SCPopoverResponse.RESPONSE_LOCKIN_OPR -> {
                moveStudentToBlackRoom(response.mResponseUserID)
            }
            // Ends free talk: each participant's wanted audio is reset to mPickedForTalk, so only
            // students on stage keep audio; for example a student in the video room but not on
            // stage goes from on to off. No control action is queued in this branch.
            SCPopoverResponse.RESPONSE_FREE_TALK_CLOSE -> {
                Logger.d("LiveBroadcast: responseFromPopover 自由发言关闭")

                SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = false

                // 恢复每个人的发声状态
                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2

                if (SCDataModelBean.mOngoingCourse!!.participants != null) {
                    for (oneOfParticipant in SCDataModelBean.mOngoingCourse!!.participants!!) {
                        oneOfParticipant.mShouldAudioOn = oneOfParticipant.mPickedForTalk
                    }
                }
            }
            // Starts free talk: all participants are marked audio-on in the model, and one
            // SCControlUnMuteAll is queued with -1 as both receipt and target, the receipt value
            // sendPublicMessage also uses.
            SCPopoverResponse.RESPONSE_FREE_TALK_OPEN -> {
                Logger.d("LiveBroadcast: responseFromPopover 自由发言打开")

                // 自由发言就全员打开
                SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = true

                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                SCDataModelBean.mOngoingCourse!!.allParticipantsAudioOn(true)

                val cm = SCControlUnMuteAll()
                cm.mReceiptID = -1
                cm.mTargetUserID = -1
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
            }
            // checkCommDuration(true) returns a pair whose second value is the image resource
            // shown in the dialog; the clipboard copy happens before the dialog appears.
            SCPopoverResponse.RECHARGE_AT_ONCE -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击立即充值")
                val info = SCDataModelBean.mOngoingCourse!!.checkCommDuration(true)
                ClipboardUtils.copy51TeacherWXCode()
                SingleImageDialog(activity).setImageRes(info.second).setSingleButtonClickListener("确定", DialogConfirmNoOp).show()
            }
            // The popover is released before the check, so it closes whether or not full screen
            // starts; full screen is refused while recording when MediaCodecUtils reports that its
            // encoder cannot be used.
            SCPopoverResponse.RESPONSE_FULL_SCREEN_VIDEO -> {
                mPropertyService.mLivePopoverManager.release()
                if (mPropertyService.mIsRecording && !MediaCodecUtils.mCanUseMediaCodecEncoder) {
                    Logger.d("LiveBroadcast: responseFromPopover 由于设备限制，录制视频期间无法开启全屏模式，请关闭录制后尝试 ")
                    SingleButtonDialog(activity, "", "由于设备限制，录制视频期间无法开启全屏模式，请关闭录制后尝试", " 知道了", false, null)
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 老师打开全屏视频模式")
                    setTeacherFullScreenVideo()
                }
            }
            SCPopoverResponse.RESPONSE_EXIT_FULL_SCREEN_VIDEO -> {
                Logger.d("LiveBroadcast: responseFromPopover 老师退出全屏视频模式")
                setTeacherExitFullScreenVideo()
            }
            // 切换前后摄像头
            SCPopoverResponse.RESPONSE_ROTATE_TEACHER_CAMERA -> {
                // The camera switches only when a course is loaded and the teacher's video is not
                // muted; the user-list manager and the camera view are both switched so they stay
                // in step.
                mPropertyService.mLivePopoverManager.release()
                val ongoingCourse = SCDataModelBean.mOngoingCourse
                if (ongoingCourse != null && !ongoingCourse.mTeacherVideoMuted) {
                    mMethodService.broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.switchCamera()
                    mPropertyService.mCameraView.switchImageCamera()
                }
            }
            // Three outcomes: a running tool only shows a toast, at least one formal student
            // online opens the setup dialog whose four results go to MultipleChoiceAnswerHandler,
            // and otherwise a no-students dialog is shown.
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_CHOICE_QUESTION -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击多项选择题")
                // isDoingExercises returns (busy, message); the message is shown as is, so it
                // names whichever tool was found first.
                val s = isDoingExercises()
                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover 已经有答题器在工作了return ")
                    activity.toast(s.second)
                } else if (SCDataModelBean.mOngoingCourse!!.hasFormalStudentOnline()) {  // 至少有一个学生在线
                    // The handler is built once per dialog and closes over this instance and the
                    // activity, so the answer it receives is applied here.
                    val answerHandler = MultipleChoiceAnswerHandler(this, activity)
                    SCChoiceQuestionDialog(activity) { first, second, third, fourth ->
                        answerHandler(first, second, third, fourth)
                    }
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 选择题没有学生在线return")
                    SingleButtonDialog(activity,"",activity.getStringExt(R.string.class_on_site_no_students),
                        activity.getStringExt(R.string.class_on_site_no_student_confirm),false,DialogConfirmNoOp)
                }
            }
            // Same three-way check as the multiple-choice branch, with a three-value result passed
            // to SingleChoiceAnswerHandler.
            SCPopoverResponse.RESPONSE_SINGLE_CHOICE_QUESTION -> {
                Logger.d("LiveBroadcast: responseFromPop  over 点击单项选择题")
                val s = isDoingExercises()
                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover 已经有答题器在工作了return ")
                    activity.toast(s.second)
                } else if (SCDataModelBean.mOngoingCourse!!.hasFormalStudentOnline()) {   // 至少有一个学生在线
                    val answerHandler = SingleChoiceAnswerHandler(this, activity)
                    SCSingleChoiceQuestionDialog(activity) { first, second, third ->
                        answerHandler(first, second, third)
                    }
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 单项选择没有学生在线return")
                    SingleButtonDialog(activity,"",activity.getStringExt(R.string.class_on_site_no_students),
                        activity.getStringExt(R.string.class_on_site_no_student_confirm),false,DialogConfirmNoOp)
                }
            }
            // Photo answering needs a map of the students who have joined the class, keyed by user
            // ID; an empty map shows the no-students dialog instead of starting.
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_PICTURE_THE_ANSWER -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了拍照答题")

                val s = isDoingExercises()

                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover 拍照答题已经有答题器在工作了 return")
                    activity.toast(s.second)
                } else {
                    // A HashMap keyed by user ID, so two participants with the same ID leave only
                    // the later entry.
                    val mapOfFormalStudent = HashMap<Long, SCSingleOnsiteData>()

                    SCDataModelBean.mOngoingCourse?.participants?.let { participants ->
                        participants
                            .filter { it.mClassJoinedInData } // 已在听课里的学生
                            .filter {
                                // Only numeric participantUserId values pass, which keeps the
                                // toLong call below from throwing.
                                it.participantUserId.toLongOrNull() != null
                            }
                            .forEach {
                                val data = SCSingleOnsiteData()
                                data.mUserID = it.participantUserId.toLong()
                                data.mUserName = it.getUserRemarkName()
                                mapOfFormalStudent[data.mUserID] = data
                            }
                    }

                    // When saveAndRevokeWriting(4) returns true, a shade is shown for 2000 ms and
                    // the start is delayed by the same 2000 ms; otherwise homework starts at once.
                    if (mapOfFormalStudent.isNotEmpty()) {
                        if (mMethodService.saveAndRevokeWriting(4)) {
                            activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.enableDrawingShade(true, 3, "暂时收回学生写板书的权限", 2000)
                            // The delayed start runs on the main looper, since
                            // startHomeworkImmediate adds views to the screen layout.
                            val delayHandler = Handler(Looper.getMainLooper())
                            delayHandler.postDelayed({
                                startHomeworkImmediate(mapOfFormalStudent)
                            }, 2000)
                        } else {
                            startHomeworkImmediate(mapOfFormalStudent)
                        }
                    } else {
                        Logger.d("LiveBroadcast: responseFromPopover 拍照答题没有学生在线")
                        SingleButtonDialog(activity,"",activity.getStringExt(R.string.class_on_site_no_students),
                            activity.getStringExt(R.string.class_on_site_no_student_confirm),false,DialogConfirmNoOp)

                    }
                }
            }
            // 随机选人
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_RANDOM_SELECTION -> {
                // Every guard and setup step for random selection is inside startRandomSelect.
                startRandomSelect()
            }
            // The five tool codes share one SCShapeLayout, created and attached on first use and
            // kept in mPropertyService; each code only passes its own shape type to show.
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_MATH -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开数学工具")
                // Created only once, so later tool codes reuse the same view and interface instead
                // of adding another copy to screenLayout.
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_MATH)
            }
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_PHYSICS -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开物理工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_PHYSICS)
            }
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_CHEMISTRY -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开化学工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_CHEMISTRY)
            }
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_BASIC -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开基础图形工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_BASIC)
            }
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_MUSIC -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开音乐工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_MUSIC)
            }
            // The whole capture, footer and save flow is in snapshotDrawLayout.
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_SNAPSHOT -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了截图")
                snapshotDrawLayout()
            }
            // The snapshot-manage panel is guarded by mIsShowCropManageView inside
            // onClickSnapshotManage.
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_SNAPSHOT_MANAGE -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了截图管理")
                onClickSnapshotManage()
            }
            // 倒计时设置
            SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_COUNTDOWN_TIME -> {
                // countdownTimeSetting refuses to open while a countdown view already exists.
                countdownTimeSetting()
            }
            // Takes a fresh entity ID from getNextEntityID(true) so the copied content gets its
            // own ID, then passes it with shape code 100 to changeShape.
            SCPopoverResponse.RESPONSE_CLASSROOM_COPY_CONTENT -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击复制内容")
                val broadcastActivity = mMethodService.broadcastActivity
                val description = SCShapeDescription(SCDataModelBean.getNextEntityID(true))
                broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.changeShape(100, description)
            }
            // Copying a page inserts the first background image below the existing drawing, then
            // queues a move instruction and a save instruction for the current page.
            SCPopoverResponse.RESPONSE_CLASSROOM_COPY_PAGE -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击复制本页")
                val broadcastActivity = mMethodService.broadcastActivity
                // The lowest drawn y offset decides where the copied image is inserted and how far
                // the page is moved.
                val maxDrawingYOffset = broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.getMaxDrawingYOffset()
                // 把第一张背景图片插入到已有内容的下方，插入失败就不再复制
                for (element in broadcastActivity.mDrawingDataSource.reservoirBackgroundElements()) {
                    // Only elements of type 0 are tried, and the break below means at most one is
                    // inserted.
                    if (element.mElementType != 0) {
                        continue
                    }
                    val image = SCHomeworkImage.createCutImage(element.mFileUrl, element.mWidth, element.mHeight)
                    // Images 2 pixels wide or less are skipped without inserting; a failed
                    // insertion of a larger image returns from the method, so no move or save is
                    // queued.
                    if (image.mImageSize.width > 2
                        && !broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.insertUnderlyImage(image, maxDrawingYOffset, false)) {
                        return
                    }
                    break
                }
                val mDrawManager = broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
                // Sizes are the visible drawing size times the zoom scale, truncated and then
                // multiplied by 4; the y value is the max drawing offset minus 30 dp, kept at 0 or
                // above, times 4. For example, an offset of 500 px with 30 dp equal to 90 px gives
                // (500 - 90) * 4 = 1640. The ongoing material and its materialId are dereferenced
                // with !!.
                mDrawManager.queueMoveUpDownInstruction(
                    SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.materialId!!.toLong(),
                    SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.lastVisitedPageNum,
                    (SCDrawingDefines.visibleDrawingWidth * broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mZoomScale).toInt() * 4,
                    (SCDrawingDefines.visibleDrawingHeight * broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mZoomScale).toInt() * 4,
                    Math.max(0, maxDrawingYOffset - DisplayUtils.dp2px(broadcastActivity, 30f)) * 4,
                    0,
                    0,
                    0,
                    false,
                    LoginManager.userId.toLong()
                )
                // The save instruction uses the draw manager's current material ID and page
                // number, with the teacher's user ID.
                broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.queueSaveImageInstruction(
                    broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mMaterialID,
                    broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mPageNum,
                    0L,
                    LoginManager.userId.toLong()
                )
            }
            // A toggle: the first tap builds the video-material panel, binds the activity's view
            // model and listener and attaches it; a second tap removes it and clears the field.
            SCPopoverResponse.RESPONSE_CLASSROOM_SELECT_VIDEO_MATERIAL -> {
                Logger.d("LiveBroadcast: responseFromPopover 标准视频")
                val broadcastActivity = mMethodService.broadcastActivity
                if (mPropertyService.mSelectVideoLayout == null) {
                    val layout = SCSelectVideoMaterialLayout(broadcastActivity)
                    layout.bindViewModel(broadcastActivity.mMaterialListViewModel)
                    layout.initWithListener(broadcastActivity.mSelectVideoMaterialsInterface)
                    layout.addedToTheParentView(broadcastActivity.findViewById<RelativeLayout>(R.id.screenLayout))
                    mPropertyService.mSelectVideoLayout = layout
                } else {
                    // The field is cleared after removal so the next tap builds a fresh panel.
                    mPropertyService.mSelectVideoLayout!!.removeSelfFromParentView()
                    mPropertyService.mSelectVideoLayout = null
                }
            }
            // 学生拍照上传
            SCPopoverResponse.RESPONSE_WRITING_ENABLED -> {
                // Granting and revoking board-writing rights is left to the method service;
                // revokeWriting is called with 0 as its first argument here, as in the other
                // teardown paths.
                Logger.d("LiveBroadcast: responseFromPopover 打开userid=" + response.mResponseUserID + " 写板书权限")
                mMethodService.assignWritingRight(response.mResponseUserID)
            }
            SCPopoverResponse.RESPONSE_WRITING_DISABLED -> {
                Logger.d("LiveBroadcast: responseFromPopover 关闭userid=" + response.mResponseUserID + " 写板书权限")
                mMethodService.revokeWriting(0, response.mResponseUserID)
            }
            // Photo posting is refused while any tool runs; that return also skips the popover
            // release at the end of the branch.
            SCPopoverResponse.RESPONSE_POST_PHOTO -> {
                val s = isDoingExercises()
                if (s.first) {
                    activity.toast(s.second)
                    return
                }
                // Nothing starts for an unknown student or one without userBriefInfo, yet the
                // popover is still released.
                theStudent?.let {
                    if (it.userBriefInfo != null) {
                        // Same pattern as photo answering with revoke code 5: a true result shows
                        // a 2000 ms shade and delays the start by 2000 ms.
                        if (mMethodService.saveAndRevokeWriting(5)) {
                            activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.enableDrawingShade(true, 3, "暂时收回学生写板书的权限", 2000)
                            val delayHandler = Handler(Looper.getMainLooper())
                            delayHandler.postDelayed({
                                startPostPhoto(it, response.mResponseUserID)
                            }, 2000)
                        } else {
                            startPostPhoto(it, response.mResponseUserID);
                        }
                    }
                }
                // Released after the start is scheduled, so the popover closes even while the
                // delayed start is still pending.
                mPropertyService.mLivePopoverManager.release()
            }
            // Sign-in uses the same busy and online checks as the choice questions, with its own
            // no-students texts.
            SCPopoverResponse.RESPONSE_CLASSROOM_SIGN_IN -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击签到")
                val s = isDoingExercises()
                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover " + s.second)
                    activity.toast(s.second)
                } else if (SCDataModelBean.mOngoingCourse!!.hasFormalStudentOnline()) {   // 至少有一个学生在线
                    // The dialog's callback gets the countdown value the teacher chose; all setup
                    // below runs only after that choice.
                    SCSignInSettingDialog(activity) { mCountDownValue ->
                        Logger.d("LiveBroadcast: responseFromPopover  打开签到")

                        // Shadows the outer activity with the same object taken again from
                        // mMethodService.
                        val activity = mMethodService.broadcastActivity

                        // The desktop layout is hidden for the sign-in and its answer count and
                        // title are reset, the same steps startChoiceQuestion takes before a
                        // choice question.
                        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout)
                            .temporarilyHideView()

                        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout)
                            .updateAnswerCountOfStudent(0)
                        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout)
                            .updateHomeworkTitle(1)

                        // Students who have joined the class are listed; a missing remark name
                        // becomes "" and a missing user ID becomes 0.
                        val mStudentListToSignIn = ArrayList<SCSignInBean>()
                        // participants is dereferenced with !!, so sign-in needs a loaded
                        // participant list.
                        SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                            if (it.mClassJoinedInData) {
                                mStudentListToSignIn.add(
                                    SCSignInBean(
                                        it.getUserRemarkName() ?: "",
                                        it.userBriefInfo?.userId?.toLong() ?: 0L,
                                        null
                                    )
                                )
                            }
                        }

                        //  签到
                        val newEntityID = SCDataModelBean.getNextEntityID(true)
                        // The sign-in layout is created once and reused; a non-null field is what
                        // isDoingExercises reports as a running sign-in.
                        if (mPropertyService.mSignInLayout == null) {
                            mPropertyService.mSignInLayout = SCSignInLayout(activity)
                            activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mSignInLayout)
                        }

                        // The layout is initialized before startTimer and show, so the timer runs
                        // with this student list, countdown value and the fresh entity ID.
                        mPropertyService.mSignInLayout!!.initialize(
                            activity.mSignInPanelCallBack,
                            mStudentListToSignIn,
                            mCountDownValue,
                            newEntityID
                        )
                        // Page turning is blocked only after the panel is visible, and the counter
                        // rises by 1 at the end.
                        mPropertyService.mSignInLayout!!.startTimer()
                        // 显示签到窗口
                        mPropertyService.mSignInLayout!!.show()
                        // 禁止翻页
                        activity.findViewById<SCDrawLayout>(R.id.drawingLayout).enableTurnPage(
                            false,
                            "正在签到禁止翻页"
                        )
                        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                    }
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 签到 没有学生在线return")
                    SingleButtonDialog(activity,"",activity.getStringExt(R.string.class_on_site_no_students_sign_in),
                        activity.getStringExt(R.string.class_on_site_no_student_confirm_sign_in),false,DialogConfirmNoOp)
                }
            }
            // The rush-answer layout is built only when the field is null; since isDoingExercises
            // already reports a non-null rush-answer layout as busy, each accepted tap builds a
            // new one.
            SCPopoverResponse.RESPONSE_CLASSROOM_RUSH_ANSWER -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了签到")
                val s = isDoingExercises()
                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover " + s.second)
                    activity.toast(s.second)
                } else if (SCDataModelBean.mOngoingCourse!!.hasFormalStudentOnline()) {   // 至少有一个学生在线
                    // A fresh entity ID is drawn for each new rush-answer round, before the layout
                    // exists.
                    if (mPropertyService.mRushAnswerLayout == null) {
                        val mRushEntityId = SCDataModelBean.getNextEntityID(true)
                        mPropertyService.mRushAnswerLayout = SCRushAnswerLayout(activity)
                        activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mRushAnswerLayout)
                        // onStart and onStop only bump the counter; onClose detaches and clears
                        // the layout; onSelectUser sends the chosen student to the stage.
                        mPropertyService.mRushAnswerLayout!!.initWithInterface(mRushEntityId, object :
                            SCRushAnswerInterface {
                            override fun onStart() {
                                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                            }

                            override fun onStop() {
                                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                            }

                            override fun onClose() {
                                // Removal is guarded by indexOfChild so a layout that is already
                                // detached is not removed again; the field is cleared either way.
                                if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mPropertyService.mRushAnswerLayout!!) != -1) {
                                    activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mPropertyService.mRushAnswerLayout!!)
                                }
                                mPropertyService.mRushAnswerLayout = null
                                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                            }

                            override fun onSelectUser(studentId: Long) {
                                moveStudentToStage(studentId)
                            }
                        })
                    }
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 抢答 没有学生在线return")
                    SingleButtonDialog(activity,"",activity.getStringExt(R.string.class_on_site_no_students_rush_answer),
                        activity.getStringExt(R.string.class_on_site_no_student_confirm_rush_answer),false,DialogConfirmNoOp)
                }
            }
            // Each filter code writes the same code string to the view model and to LiveConfig,
            // then switches the teacher preview filter only when that preview view exists.
            SCPopoverResponse.RESPONSE_FILTER_COOL -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了滤镜设置 清凉")
                mPropertyService.mViewModel.updateLiveConfig(
                    null,
                    null,
                    "1"
                )
                LiveConfig.updateLiveConfig(
                    null,
                    null,
                    "1"
                )

                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherCameraPreviewView?.let {
                    it.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineTypeCool)
                }
            }
            // Same three steps as the cool filter, with its own code string and filter constant.
            SCPopoverResponse.RESPONSE_FILTER_MORNING -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了滤镜设置 清晨")
                mPropertyService.mViewModel.updateLiveConfig(
                    null,
                    null,
                    "6"
                )
                LiveConfig.updateLiveConfig(
                    null,
                    null,
                    "6"
                )
                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherCameraPreviewView?.let {
                    it.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineMorning)
                }
            }
            // Same three steps as the cool filter, with its own code string and filter constant.
            SCPopoverResponse.RESPONSE_FILTER_THROB -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了滤镜设置 悸动")
                mPropertyService.mViewModel.updateLiveConfig(
                    null,
                    null,
                    "4"
                )
                LiveConfig.updateLiveConfig(
                    null,
                    null,
                    "4"
                )
                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherCameraPreviewView?.let {
                    it.switchFilter(
                        SCCustomFilterDefine.SCCustomFilterDefineInciting
                    )
                }
            }
            // Same three steps as the cool filter, with its own code string and filter constant.
            SCPopoverResponse.RESPONSE_FILTER_GREY -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了滤镜设置 亚灰")
                mPropertyService.mViewModel.updateLiveConfig(
                    null,
                    null,
                    "9"
                )
                LiveConfig.updateLiveConfig(
                    null,
                    null,
                    "9"
                )

                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherCameraPreviewView?.let {
                    it.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineTypeSubash)
                }
            }
            // Same three steps as the cool filter, with its own code string and filter constant.
            SCPopoverResponse.RESPONSE_FILTER_NORMAL -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了滤镜设置 原画")
                mPropertyService.mViewModel.updateLiveConfig(
                    null,
                    null,
                    "0"
                )
                LiveConfig.updateLiveConfig(
                    null,
                    null,
                    "0"
                )
                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherCameraPreviewView?.let {
                    it.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineTypeNormal)
                }
            }
            // 开始录制
            SCPopoverResponse.RESPONSE_START_RECORD -> {
                // startRecord toggles between starting and stopping on the current mIsRecording
                // value.
                startRecord()
            }
            // 打开搜索学生的面板
            SCPopoverResponse.RESPONSE_SEARCH_STUDENT -> {
                // The popover is released before the guard, so a second tap closes the popover
                // even while the panel is already open.
                mPropertyService.mLivePopoverManager.release()
                if (mIsShowSearchStudentView){
                    return
                }
                mIsShowSearchStudentView = true
                // The user list is collapsed before the search panel appears above the content.
                activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).pickupUserList()
                val searchStudentLayout = SCClassSearchStudentLayout(activity)
                // The first callback closes the panel, resetting the guard and removing the view
                // only if it is still attached; the second passes the chosen student and type to
                // commonStudentIconClicked.
                searchStudentLayout.setActionListener({
                    mIsShowSearchStudentView = false
                    if (activity.findViewById<RelativeLayout>(R.id.mTopContainerView).indexOfChild(searchStudentLayout) != -1){
                        activity.findViewById<RelativeLayout>(R.id.mTopContainerView).removeView(searchStudentLayout)
                    }
                },{ student, type ->
                    mMethodService.commonStudentIconClicked(student,type)
                })
                val searchStudentLayoutParams = RelativeLayout.LayoutParams(DisplayUtils.dp2px(activity, 299f), RelativeLayout.LayoutParams.WRAP_CONTENT)
                searchStudentLayout.layoutParams = searchStudentLayoutParams
                val searchStudentViewMarginTop = DisplayUtils.dp2px(activity, 70f)
                // Centers the 299 dp panel over the drawing layout; for example, with a drawing
                // width of 2000 px and 299 dp equal to 897 px, the left margin is (2000 - 897) / 2
                // = 551. A drawing layout narrower than the panel gives a negative margin.
                val searchStudentViewMarginLeft = (activity.findViewById<SCDrawLayout>(R.id.drawingLayout).width - DisplayUtils.dp2px(activity, 299f)) / 2
                searchStudentLayout.setMarginLeft(searchStudentViewMarginLeft)
                searchStudentLayout.setMarginTop(searchStudentViewMarginTop)
                activity.findViewById<RelativeLayout>(R.id.mTopContainerView).addView(searchStudentLayout)
                // A null participant list shows an empty panel instead of throwing.
                searchStudentLayout.refreshData(SCDataModelBean.mOngoingCourse!!.participants ?: arrayListOf())
            }

        }
    }


    // ---- members from SCBroadCastPopoverInterface.3.kt ----


    fun startRecord() {
        // Toggles recording on mIsRecording; both directions update the settings popover button,
        // the play image and the user-list record mark timer together.
        val activity = mMethodService!!.broadcastActivity

        // Stopping always goes ahead; the flag is cleared only after stop() has been called.
        if (mPropertyService.mIsRecording) {
            // stop recording
            Logger.d("LiveBroadcast: responseFromPopover 点击了结束录屏")
            activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).stop()
            mPropertyService.mIsRecording = false
            mPropertyService.mLivePopoverManager.getClassroomSettingPopover()?.updateRecordButtonText(mPropertyService.mIsRecording)
            activity.findViewById<SCRecordCourseTimeLayout>(R.id.recordCourseTimeLayout).updatePlayImage(mPropertyService.mIsRecording)

            activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.stopSingleRecordMarkTime()

        } else {
            // start recording
            val isRecordSuccess: Boolean = activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).start()
            // Starting changes state only when start() returns true; a failed start leaves
            // mIsRecording false and the button text unchanged.
            if (isRecordSuccess) {
                Logger.d("LiveBroadcast: responseFromPopover 点击了开始录屏")
                mPropertyService.mIsRecording = true
                mPropertyService.mLivePopoverManager.getClassroomSettingPopover()?.updateRecordButtonText(mPropertyService.mIsRecording)
                activity.findViewById<SCRecordCourseTimeLayout>(R.id.recordCourseTimeLayout).updatePlayImage(mPropertyService.mIsRecording)

                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.startSingleRecordMarkTime()
            }
        }

    }

    /**
     * The countdown view is checked twice, before the picker opens and again inside its callback,
     * so a timer created while the picker was open is not replaced.
     */
    private fun countdownTimeSetting() {
        val activity = mMethodService!!.broadcastActivity
        if (mPropertyService.mCountdownTimerView == null) {

            val title = "倒计时"
            val slidingChoiceView = SCCountdownTimeSlidingChoiceView()
            // The picker opens at the default pair (5, 0); its callback gets both display strings
            // and both selected indexes.
            slidingChoiceView.show(title, activity, SCCountdownTimerData.minutes, SCCountdownTimerData.seconds, Pair(5, 0), { minutesString, secondsString, minuteIndex, secondIndex ->
                if (mPropertyService.mCountdownTimerView == null) {
                    // Both values start at 0 and change only when the minute string contains "分";
                    // strings without it leave 0 and 0, which shows the zero-time dialog.
                    var minuteOrigin = 0
                    var secondsOrigin = 0
                    var minutesString = minutesString
                    var secondsString = secondsString

                    // The unit suffixes are stripped before parsing, e.g. "3分" and "30秒" become 3
                    // and 30.
                    if (minutesString.contains("分")) {
                        minutesString = minutesString.replace("分", "")
                        secondsString = secondsString.replace("秒", "")

                        // A value that still is not numeric ends the callback with no timer and no
                        // message.
                        val minuteTemp = minutesString.toIntOrNull()
                        if (minuteTemp != null) minuteOrigin = minutesString.toInt() else return@show

                        val secondsTemp = secondsString.toIntOrNull()
                        if (secondsTemp != null) secondsOrigin = secondsString.toInt() else return@show

                    }

                    // A zero total is refused with a dialog, so the picker's choice must add up to
                    // at least one second.
                    if (minuteOrigin == 0 && secondsOrigin == 0) {
                        val sureTitle = activity.getStringExt(R.string.i_know)
                        SingleButtonDialog(activity, "", "你设置的倒计时时间为0请重新设置", sureTitle)
                    } else {
                        mPropertyService.mCountdownTimerView = SCCountdownTimerLayout(activity)
                        // Total seconds are minutes times 60 plus seconds, e.g. 3 and 30 give 210;
                        // the indexes go along so the view can show the same choice again.
                        val totalSecond = minuteOrigin * 60 + secondsOrigin
                        mPropertyService.mCountdownTimerView!!.initData(secondIndex, totalSecond, minuteIndex, { stateOfCountDownTimer(it) })

                        // The timer sits in canvasAreaPanelContainer, which is where
                        // clickOnEndOfCountdownTimer looks when removing it.
                        activity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).addView(mPropertyService.mCountdownTimerView)

                        //快推
                        ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo

                    }
                } else {
                    activity.toast("已经有倒计时在工作了")
                }
            })

        } else {
            activity.toast("已经有倒计时在工作了")
        }
    }

    /**
     * Reacts to state codes reported by the countdown view: 2, 3 and 4 only bump the counter; 5
     * removes the current timer and opens the setting picker again; 6 collapses the timer; 7
     * removes it; other codes change nothing.
     */
    internal fun stateOfCountDownTimer(state: Int) {
        val activity = mMethodService!!.broadcastActivity
        when (state) {
            // These states only bump mFastPushCourseInfo.
            2, 3, 4 -> //快推
                ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
            // The timer is removed first so that countdownTimeSetting finds the field null and
            // opens the picker.
            5 -> {
                clickOnEndOfCountdownTimer()
                countdownTimeSetting()
            }
            // Collapsing shows the desktop layout and its countdown button, then 200 ms later
            // animates the timer view toward the desktop layout's countdown control.
            6 -> if (mPropertyService.mCountdownTimerView != null) {
                activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()
                activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).showCountdownTimerButton()
                val runnable = Runnable { mPropertyService.mAnimationManager.hideExercisesLayoutAnimation(mPropertyService.mCountdownTimerView!!, activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).getCountdownTimerControlView()) }
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(runnable, 200)
            }
            // State 7 only removes the timer, without opening the picker.
            7 -> clickOnEndOfCountdownTimer()
        }
    }

    /**
     * Removes the countdown view only while it is still a child of canvasAreaPanelContainer; the
     * field is cleared and the counter bumped only together with that removal.
     */
    private fun clickOnEndOfCountdownTimer() {
        val activity = mMethodService!!.broadcastActivity
        if (mPropertyService.mCountdownTimerView != null) {
            val canvasAreaPanelContainer = activity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer)
            if (canvasAreaPanelContainer.indexOfChild(mPropertyService.mCountdownTimerView!!) != -1) {
                activity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).removeView(mPropertyService.mCountdownTimerView!!)
                mPropertyService.mCountdownTimerView = null
                ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
            }
        }
    }


    /**
     * Rewards go only to a participant found in the current course; for an unknown ID nothing is
     * sent and no animation plays.
     */
    fun sendRewardToStudent(userId: Long, type: Int) {
        //根据userId判断是否在教室，不在教室，不允许发送奖励
        val participant = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
        if (participant != null) {
            Logger.d("LiveBroadcast: responseFromPopover 向 userid="+userId+" 发送奖励")
            val activity = mMethodService!!.broadcastActivity

            // The student popover is released before the reward is sent and animated.
            mPropertyService.mLivePopoverManager.release()

            // medal type sent with the control action
            val medalType = if (type == SCPopoverResponse.RESPONSE_SEND_REWARD_ROCKET) 1 else if (type == SCPopoverResponse.RESPONSE_SEND_REWARD_FLOWER) 2 else if (type == SCPopoverResponse.RESPONSE_SEND_REWARD_ZAN)
                3
            else
                1


            // The medal type is 1 for rocket, 2 for flower, 3 for zan and 1 for any other code; it
            // is the only reward detail carried in SCControlSendMedal.
            val controlAction = SCControlSendMedal()
            controlAction.mAwardType = medalType
            controlAction.mTargetUserID = userId
            mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlAction)

            // A null goldCupNum starts at 1, otherwise it rises by 1; every reward type counts
            // toward it.
            if (participant.goldCupNum == null) {
                participant.goldCupNum = 1
            } else {
                val goldCupNum = participant.goldCupNum
                participant.goldCupNum = goldCupNum!!.plus(1)
            }
            //发送反馈
            val drawingLayout = activity.findViewById<SCDrawLayout>(R.id.drawingLayout)
            // The elapsed time is whole seconds since mTimeStampClassStart, e.g. 125,400 ms gives
            // "125"; material and page come from the draw manager at the moment of the reward.
            val bean = CourseScheduleFeedbackBean(
                mPropertyService.mCourseId,
                mPropertyService.mCourseScheduleId,
                drawingLayout.mDrawManager.mMaterialID.toString(),
                drawingLayout.mDrawManager.mPageNum.toString(),
                userId.toString(),
                1,
                "NoFeedbackString",
                ((System.currentTimeMillis() - mPropertyService.mTimeStampClassStart) / 1000).toString(),
                "0")
            mPropertyService.mViewModel.sendFeedbackToServer(bean)

            // Redraws the student tiles after the reward.
            val smallVideo = activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager
            smallVideo.updateStudentVideoSession(false)
            // A missing user name becomes an empty string for the animations.
            var studentName =participant.userBriefInfo?.userName
            if (studentName == null) studentName = ""

            val screenLayout = activity.findViewById<RelativeLayout>(R.id.screenLayout)
            when (type) {
                SCPopoverResponse.RESPONSE_SEND_REWARD_ROCKET -> {
                    val awardLayout = SCAwardLayout(activity)
                    screenLayout.addView(awardLayout)

                    val imageUrl = participant.userBriefInfo?.imageFileAddr ?: ""

                    awardLayout.startAward(studentName, imageUrl, screenLayout)

                    // The rocket award starts at once and sendAward runs 700 ms later on the main
                    // looper; the award view is added to screenLayout before it starts.
                    val runnable = Runnable {
                        awardLayout.sendAward()

                        Logger.d("SCLiveBroadCastActivity activity" + java.lang.Long.toString(userId))
                    }
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(runnable, 700)
                }
                SCPopoverResponse.RESPONSE_SEND_REWARD_FLOWER, SCPopoverResponse.RESPONSE_SEND_REWARD_ZAN -> {
                    // Older SCRewardLayout views are removed from screenLayout before a new one is
                    // added.
                    if (screenLayout.childCount > 0) {
                        for (i in 0 until screenLayout.childCount) {
                            if (screenLayout.getChildAt(i) is SCRewardLayout) {
                                screenLayout.removeView(screenLayout.getChildAt(i))
                            }
                        }
                    }

                    // The new reward layout fills screenLayout and removes itself through the
                    // callback passed to show.
                    val rewardLayout = SCRewardLayout(activity)
                    rewardLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    screenLayout.addView(rewardLayout)

                    // Award type 3 for zan and 2 for flower, the same values as medalType for
                    // these codes.
                    val awardType = if (type == SCPopoverResponse.RESPONSE_SEND_REWARD_ZAN) 3 else 2
                    rewardLayout.show(awardType, studentName, { activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(rewardLayout) })

                }

            }

        }
    }


    /**
     * Whitespace-only text is dropped: all whitespace is removed for the test only, e.g. "  \n"
     * leaves an empty string, while the text that is sent keeps its spaces.
     */
    override fun sendPublicMessage(message: String, entityId: Long) {
        val activity = mMethodService!!.broadcastActivity

        if (message.replace("\\s".toRegex(), "").length > 0) {
            val senderUserID = LoginManager.getUserId().toLong()
            // publicMessageFromString can return null, in which case nothing is sent or stored.
            val publicMessage = SCPublicMessageAction.publicMessageFromString(message, senderUserID, activity.getStringExt(R.string.teacher))
            if (publicMessage != null) {
                // -1 as receipt, while private messages use the student's ID.
                publicMessage.mReceiptID = -1L
                mPropertyService.mRealTimeManager.enqueuePublicMessageForSending(publicMessage)
                // Only the first entry of mArrayOfPublicMessages is given the teacher name and
                // added to the course store.
                val publicMessageInList = publicMessage.mArrayOfPublicMessages[0]
                publicMessageInList.mFromUserName = activity.getStringExt(R.string.teacher)
                SCDataModelBean.mOngoingCourse!!.addPublicMessageToStore(publicMessageInList)

                //self message that has been sent out
                SCNotificationUtils(activity, mPropertyService).addPublicMessage()
            }
        }
    }



    // ---- members from SCBroadCastPopoverInterface.4.kt ----



    override fun sendPrivateMessage(message:String,userId:Long) {
        // Private messages follow the public-message whitespace rule, then need a known
        // participant; the message is queued for sending, appended to that participant's list, and
        // the open popover for that ID is refreshed.
        val activity = mMethodService.broadcastActivity
        val temp = message.replace("\\s".toRegex(), "")
        if (temp.isNotEmpty()) {
            // The action is built before the participant check, so for an unknown user ID it is
            // discarded without being sent.
            val messageAction = SCPrivateMessageAction.privateMessageFromString(message, LoginManager.getUserId().toLong())
            if (messageAction != null) {
                //找到对应的Participant
                val targetStudent = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
                if (targetStudent == null) {
                    return
                }
                // The student is the receipt, so the message is addressed to that one user.
                messageAction.mReceiptID = userId
                mPropertyService.mRealTimeManager.enqueuePrivateMessageForSending(messageAction)
                val inClassMessage = messageAction.mPrivateMessage
                inClassMessage.mFromUserName = activity.getStringExt(R.string.teacher)
                targetStudent.mArrayOfPrivateMessages.add(inClassMessage)
                mPropertyService.mLivePopoverManager.sendMessageToPopover(SCLivePopoverManager.POPOVER_PRIVATE_MESSAGE, userId,
                        SCPopoverRequestPrivateMessageData(targetStudent.mArrayOfPrivateMessages))
            }
        }
    }

    /**
     * Type 30 turns the teacher camera on, 31 to 33 turn it off and show the head image at
     * showImageUrl, 34 lets the teacher pick and upload an image; sendPermissionStatus(true) runs
     * once for every call, including the refused camera start and unknown types.
     */
    override fun teacherHeadSetCallBack(type: Int,showImageUrl:String?) {
        val activity = mMethodService.broadcastActivity
        when (type) {
            30 -> { // 打开摄像头
                // While recording without a usable MediaCodec encoder the camera stays off; the
                // return skips the shared sendPermissionStatus call at the end, so it is called
                // here first.
                if(mPropertyService.mIsRecording && !MediaCodecUtils.mCanUseMediaCodecEncoder){
                    SingleButtonDialog(activity, "","由于设备限制，录制视频期间无法开启摄像头，请关闭录制后尝试", " 知道了", false,null)
                    mMethodService.sendPermissionStatus(true)
                    return
                }
                // The camera state goes to both the view model and LiveConfig, and the head image
                // URL is cleared before the user list redraws the teacher tile.
                mPropertyService.mViewModel.updateLiveConfig(1)
                LiveConfig.updateLiveConfig("1")
                SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = false
                SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl = null
                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                mPropertyService.mRealTimeManager.enableLocalVideo(true)
                activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(true)
                // Pushing is set on and then off again when canPushCameraData is false, so the
                // final value equals canPushCameraData; mLivePlayerViewInterface is dereferenced
                // with !!.
                mPropertyService.mCameraView.setIsNeedPushToAgora(true)
                if (!activity.mLivePlayerViewInterface!!.canPushCameraData()) {
                    mPropertyService.mCameraView.setIsNeedPushToAgora(false)
                }
                // With a live player view, camera frames are also delivered to it through a
                // WeakReference and its preview camera is switched on.
                if (null !=mPropertyService.mLivePlayerView){
                    mPropertyService.mCameraView.addOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
                    mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(true)
                }
            }
            // The view model is told the camera is off only when the current LiveConfig shows it
            // on, while LiveConfig itself is always updated with "0" and the image URL.
            31,32,33 -> {// 关闭摄像头，展示头像
                val liveConfig:LiveConfigEntity? = LiveConfig.getLiveConfig()
                liveConfig?.takeIf { it.isCameraOn() }?.apply {
                    mPropertyService.mViewModel.updateLiveConfig(0)
                }
                LiveConfig.updateLiveConfig("0",showImageUrl)
                mPropertyService.mViewModel.updateLiveConfig(liveProfileUrl = showImageUrl)

                SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = true
                SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl = showImageUrl
                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                // Local video stops only when camera data can be pushed; the record layout
                // switches to no-video 1500 ms later, the same delay the popover mute uses.
                if (activity.mLivePlayerViewInterface!!.canPushCameraData()) {
                    mPropertyService.mRealTimeManager.enableLocalVideo(false)
                    val runnable = Runnable {
                        activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(false)
                    }
                    Handler(Looper.getMainLooper()).postDelayed(runnable, 1500)
                    mPropertyService.mCameraView.setIsNeedPushToAgora(false)
                }
                if (null !=mPropertyService.mLivePlayerView){
                    mPropertyService.mCameraView.removeOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
                    mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(false)
                }
            }
            // Album opens a single-choice picker with 4 columns and the camera allowed; only the
            // first result's path is uploaded, and an empty result uploads nothing.
            34 -> {    // 选择一张图片并上传
                Album.image(activity)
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
        mMethodService.sendPermissionStatus(true)
    }


    /**
     * The eye-protection choice is stored under "key_eye_protection_mode" before it is applied to
     * the activity.
     */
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
        // The chosen brush is handed to the stub manager to keep.
        mPropertyService.mStubManager.saveBrush(brushOption)
    }

    override fun studentIconClicked(userId: Long) {
        val activity = mMethodService.broadcastActivity
        // Same path as a hand-raise from an online student, anchored to the user-list layout.
        mMethodService.commonStudentIconClicked(activity.findViewById(R.id.userListLayout),userId)
    }

    /**
     * Attaches or detaches a preview texture that shows the teacher camera inside a popover; when
     * the teacher's video is muted the camera preview is restarted for the popover and paused
     * again when it closes.
     */
    override fun teacherPopoverDisplay(view: SCPreviewListenTextureView, isDismiss: Boolean) {
        if (isDismiss) {
            // getVideoOnDrawCompleteListener is dereferenced with !!, so the camera view must have
            // a listener in both directions.
            view.removeTextureListenerFromFilterGroup(mPropertyService.mCameraView.getVideoOnDrawCompleteListener()!!)
            view.onStop()   //停止渲染
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == true) {//已经摄像头暂停后需要暂停
                mPropertyService.mCameraView.pausePreview()
            }
        } else {
            // The view is started and given the camera view's share context before the listener is
            // added, so its rendering is set up before the first frame arrives.
            view.onStart()
            view.setShareContext(mPropertyService.mCameraView.getVideoShareContext())   //设置输出的GL上下文，即当前的texture
            view.addTextureListenrToFilterGroup(mPropertyService.mCameraView.getVideoOnDrawCompleteListener()!!)
            if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == true) {//已经摄像头暂停后需要恢复
                mPropertyService.mCameraView.restartPreview()
            }
        }
    }

    /**
     * The same pairing as teacherPopoverDisplay for a camera-image subscriber: subscribe and
     * resume for a muted teacher on show, unsubscribe and pause on dismiss.
     */
    override fun teacherHeadCameraDisplay(subscribe: SCCameraImageProvider.CameraImageSubscribeInterface, isDismiss: Boolean) {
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

    /**
     * Opens the rotation settings, seeded with the current max student count, rotate seconds,
     * rotate switch and previous seconds; commit writes the first three back to the course and
     * rebalances the user list.
     */
    override fun userClickRotateSettingIcon(anchorView: View) {
        val activity = mMethodService.broadcastActivity
        // Released before the check, so the popover closes even when a dialog is already showing.
        mPropertyService.mLivePopoverManager.release()
        if (mSettingDialog == null || mSettingDialog!!.isShowing() == false) {
            mSettingDialog = SCClassRotateSettingDialog(activity)
            val closeClick: (() -> Unit) = {
                mSettingDialog!!.dismiss()
            }
            // The dialog is dismissed before the new values are written, and refreshUserList then
            // moves students to match the new maximum.
            val commitClick: ((Int, Int, Boolean) -> Unit) = { maxNumberStudent, rotateSeconds,
                                                               isOpenRotate ->
                mSettingDialog!!.dismiss()
                SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents = maxNumberStudent
                SCDataModelBean.mOngoingCourse!!.mRotateSeconds = rotateSeconds
                SCDataModelBean.mOngoingCourse!!.mIsOpenRotate = isOpenRotate
                refreshUserList()
                Logger.d("LiveBroadcast: 互动设置 mMaxNumOfStudents =$maxNumberStudent  mRotateSeconds=$rotateSeconds  mIsOpenRotate=$isOpenRotate ")
            }
            // The previous rotate seconds are stored on their own, outside commit, so the value is
            // kept even when the teacher closes without committing.
            val updatePreviousSecondHandler: ((Int) -> Unit) = { previousSeconds ->
                SCDataModelBean.mOngoingCourse!!.mPreviousRotateSeconds = previousSeconds
            }
            mSettingDialog!!.setActionListener(closeClick,
                    commitClick, updatePreviousSecondHandler)
            mSettingDialog!!.refresh(SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents,
                    SCDataModelBean.mOngoingCourse!!.mRotateSeconds,
                    SCDataModelBean.mOngoingCourse!!.mIsOpenRotate,
                    SCDataModelBean.mOngoingCourse!!.mPreviousRotateSeconds)
        }
    }






    // ---- members from SCBroadCastPopoverInterface.5.kt ----



    override fun blackRoomIconClicked(anchorView: View) {
        // Shows the students held in the black room; the participant list is sorted in place
        // first, so the new order also holds for every other reader of participants.
        Logger.d("LiveBroadcast: responseFromPopover 老师点击了黑屋学生")
        mPropertyService.mLivePopoverManager.let {
            it.release()
            var activity = mMethodService.broadcastActivity
            val participantArray = arrayListOf<ParticipantBean>()
            SCDataModelBean.mOngoingCourse?.participants?.sortWith(ClassJoinedDescComparator())
            SCDataModelBean.mOngoingCourse?.participants?.forEach {
                if (it.mInsideBlackroom) {
                    participantArray.add(it)
                }
            }
            // isOrgCanEdit decides whether the black-room popover allows edits; with no course it
            // is false.
            val boolCanEdit: Boolean = SCDataModelBean.mOngoingCourse?.isOrgCanEdit() ?: false
            val popoverRequestData = SCPopoverRequestBlackRoomData(
                SCDataModelBean.mOngoingCourse!!.courseCategoryType ?: "", participantArray,
                boolCanEdit)
            // An empty black room only shows a toast; otherwise the popover opens at anchorView
            // with the teacher's ID as entity.
            if (participantArray.isEmpty()) {
                activity.toast("没有学生在黑屋")
            } else {
                it.showPopoverWindow(SCLivePopoverManager.POPOVER_IN_BLACK_ROOM_STUDENT, anchorView, 3, Size(0, 0), LoginManager.userId.toLong(), popoverRequestData, null)
            }
        }
    }

    /**
     * Brings the number of student videos in the user list to mMaxNumOfStudents, moving extra
     * students to the listen area or pulling eligible ones up; the counter rises only when the
     * count differed, but the refresh flag is always set.
     */
    private fun refreshUserList() {
        var activity = mMethodService.broadcastActivity
        val videoNum = activity.userListLayout.mUserListManager.numOfInUserListStudents()
        if (videoNum != SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
            // Too many videos: the surplus is moved down. For example, 6 videos with a maximum of
            // 4 move 2 students.
            if (videoNum > SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                // 视频数量大于可显示视频数量，需要压回下面
                val numToMoveDown = videoNum - SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents
                val studentIdList = activity.userListLayout.mUserListManager.listOfVideoViewsOlderthan(0)
                // True when the candidate list holds no more IDs than must move, in which case
                // every listed student moves, including those on stage; otherwise students on
                // stage are skipped.
                val sectiToMoveAll = (studentIdList.size <= numToMoveDown)
                var idx: Int = 0
                for (studentId in studentIdList) {
                    if (sectiToMoveAll) {
                        // Goes through activity.mPopoverInterface instead of this instance.
                        activity.mPopoverInterface.moveStudentToListenAreForce(studentId)
                        idx += 1
                    } else {
                        val student = SCDataModelBean.mOngoingCourse!!.findParticipant(studentId)
                        if (student != null && !student.mPickedForTalk) {
                            activity.mPopoverInterface.moveStudentToListenAreForce(studentId)
                            idx += 1
                        }
                    }
                    // Stops as soon as enough students have moved; if the list runs out first,
                    // fewer move than needed.
                    if (idx == numToMoveDown)
                        break
                }
            } else if (videoNum < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                // 视频数量小于可显示视频数量，
                // 按排序依次把符合条件的学生视频显示出来，直到达到上限
                if (SCDataModelBean.mOngoingCourse!!.participants != null) {
                    // Participants are sorted in place with ClassJoinedDescComparator2 and walked
                    // in that order.
                    SCDataModelBean.mOngoingCourse?.participants?.sortWith(ClassJoinedDescComparator2())
                    val participantArray = SCDataModelBean.mOngoingCourse!!.participants!!
                    for (participant in participantArray) {
                        // Only students with user info who joined, are not in the video room, not
                        // in the black room and not on stage can be pulled up.
                        if (participant.userBriefInfo != null
                                && !participant.mSelectedToVideoRoom && participant.mClassJoinedInData
                                && !participant.mInsideBlackroom && !participant.mPickedForTalk) {
                            // The video-room count is read anew on each pass instead of once
                            // before the loop, and the loop stops at the first eligible student
                            // once it reaches the maximum.
                            val numOfVideoStudents = activity.userListLayout.mUserListManager.numOfInVideoRoomStudents()
                            if (numOfVideoStudents < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                                activity.userListLayout.mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, participant.userBriefInfo!!.userId.toLong(), participant.getUserRemarkName())
                                // A newly shown student's audio follows free-talk mode.
                                participant.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                            } else {
                                break
                            }
                        }
                    }
                }
            }
            // Bumped once per rebalance, however many students moved.
            SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1
        }
        mPropertyService.mIsNeedRefreshUserInfoList = true
    }

    /**
     * Recomputes the student's popover parameters and pushes them to the open student-icon popover
     * for that ID; an unknown ID sends nothing.
     */
    fun sendStudentStatusToPopover(studentID: Long) {
        val student = SCDataModelBean.mOngoingCourse!!.findParticipant(studentID)
        student?.let {
            // calculatePopoverRequestParams gets true, true and the course's isPayForCommuniaction
            // value, and the class type is filled in afterwards, with "" when null.
            val popoverData = student.calculatePopoverRequestParams(true, true, SCDataModelBean.mOngoingCourse!!.isPayForCommuniaction())
            popoverData.mClassType = SCDataModelBean.mOngoingCourse!!.courseCategoryType ?: ""
            mPropertyService.mLivePopoverManager.sendMessageToPopover(SCLivePopoverManager.POPOVER_STUDENT_ICON, studentID, popoverData)
        }
    }

    /**
     * Starts onsite homework for the given students: desktop counters reset, page turning blocked,
     * a new homework layout fills screenLayout, and a start action is queued.
     */
    private fun startHomeworkImmediate(mapOfFormalStudent: HashMap<Long, SCSingleOnsiteData>) {
        Logger.d("LiveBroadcast: responseFromPopover 打开拍照答题答题器")
        val activity = mMethodService.broadcastActivity
        activity.mDesktopLayout.updateAnswerCountOfStudent(0)
        activity.mDesktopLayout.updateHomeworkTitle(2)
        activity.drawingLayout.enableTurnPage(false, "拍照答题中禁止翻页")

        // The layout is created anew each time and overwrites the field, which isDoingExercises
        // then reports as busy.
        mPropertyService.mOnsiteHomeworkLayout = SCOnsiteHomeworkLayout(activity.screenLayout.context)
        // The rect is screenLayout's left, top, right and bottom, so the homework layout covers
        // the same area as the screen layout.
        mPropertyService.mOnsiteHomeworkLayout!!.initWithRect(Rect(activity.screenLayout.left, activity.screenLayout.top,
            activity.screenLayout.right, activity.screenLayout.bottom), activity.mOnSiteHomeworkInterface,
            SCDataModelBean.getNextEntityID(true), mapOfFormalStudent)
        activity.screenLayout.addView(mPropertyService.mOnsiteHomeworkLayout)

        // Redraws the student tiles for the homework state.
        activity.userListLayout.mUserListManager.updateStudentVideoSession(true)

        val controlAction = SCControlStartOnsiteWork()
        // The action carries the current material and page, a duration of 100 and the homework ID
        // read from the layout, so it must be built after initWithRect.
        controlAction.mMaterialID = activity.drawingLayout.mDrawManager.mMaterialID
        controlAction.mPageNum = activity.drawingLayout.mDrawManager.mPageNum
        controlAction.mDurationTime = 100
        controlAction.mOnsiteHomeworkID = mPropertyService.mOnsiteHomeworkLayout!!.mHomeworkID
        mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlAction)
    }

    /**
     * Opens the choice-question panel for all students who have joined; the panel is created once
     * and reused, then initialized with the question settings and a fresh entity ID, timed and
     * shown.
     */
    internal fun startChoiceQuestion(mChoiceQuestionType: Int, rightAnswers: List<String>, optionNumbers: Int, durationTime: Int, isPromptAnswerNumber: Boolean) {
        Logger.d("LiveBroadcast: responseFromPopover 打开选择题答题器")
        val activity = mMethodService.broadcastActivity
        activity.mDesktopLayout.temporarilyHideView()
        activity.mDesktopLayout.updateAnswerCountOfStudent(0)
        activity.mDesktopLayout.updateHomeworkTitle(1)
        val mapOfStudent = ArrayList<SCAnswerQuestionUserBean>()
        // A missing user ID becomes 0 in the student list.
        SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
            if (it.mClassJoinedInData) {
                val student = SCAnswerQuestionUserBean(it.getUserRemarkName(), it.userBriefInfo?.userId?.toLong()?:0L, null)
                mapOfStudent.add(student)
            }
        }
        var mChoiceQuestionID = SCDataModelBean.getNextEntityID(true)
        if (mPropertyService.mChoiceQuestionLayout == null) {
            mPropertyService.mChoiceQuestionLayout = SCChoiceQuestionLayout(activity)
            activity.screenLayout.addView(mPropertyService.mChoiceQuestionLayout)
        }
        mPropertyService.mChoiceQuestionLayout!!.initialize(mChoiceQuestionType, activity.mChoiceQuestionInterface,
            mapOfStudent, rightAnswers, optionNumbers, durationTime, isPromptAnswerNumber, mChoiceQuestionID)
        // initialize runs before startTimer and show so the timer uses the new duration.
        mPropertyService.mChoiceQuestionLayout!!.startTimer()
        mPropertyService.mChoiceQuestionLayout!!.show()

        activity.drawingLayout.enableTurnPage(false, "正在做选择题禁止翻页")

        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1

        // Records status 2 with the current time for all online participants in
        // mStudentStatusCollector; nothing is recorded when the collector is null.
        SCDataModelBean.mOngoingCourse?.mStudentStatusCollector?.put(SCDataModelBean.mOngoingCourse!!.getCurrentAllOnlineParticipants()
            , 2, System.currentTimeMillis())
    }



    // ---- members from SCBroadCastPopoverInterface.6.kt ----


	private fun startPostPhoto(theStudent: ParticipantBean, userID: Long) {
		// Prepares the board for one student's photo: zoom is turned off, the slide view hidden
		// and drawing touch disabled before the take-picture layout appears.
		Logger.d("LiveBroadcast: responseFromPopover userid=$userID 拍照")
		val broadcastingController = mMethodService.broadcastActivity

		mPropertyService.mAnimationManager.setPageIsZoom(false)

		broadcastingController.findViewById<SCSlideView>(R.id.slideView).beVisibleIf(false)

		broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).enableDrawingTouch(false, "等待照片")

		mPropertyService.mTakePictureLayout = SCTakePictureLayout(broadcastingController.findViewById<RelativeLayout>(R.id.screenLayout).context)
		// The layout sits just right of the user list: left is userListWidth + 2, and its width
		// and height are the visible drawing size. For example, userListWidth 300 and a 1200 by
		// 800 area give Rect(302, 0, 1502, 800).
		mPropertyService.mTakePictureLayout!!.initWithRect(Rect(SCDrawingDefines.userListWidth + 2, 0, SCDrawingDefines.userListWidth + 2 + SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight),
				broadcastingController.mPictureTakingInterface,
				SCDataModelBean.getNextEntityID(true),
				userID,
				theStudent.getUserRemarkName())
		// Added to screenLayout after init; the non-null field then blocks other tools through
		// isDoingExercises.
		broadcastingController.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mTakePictureLayout)

		//LiveFastLog,发起拍照+2
		SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2
	}

	/**
	 * Returns (true, message) for the first running tool in this fixed order: choice question,
	 * onsite homework, take picture, sign-in, rush answer; the countdown timer and random select
	 * are not checked here.
	 */
	private fun isDoingExercises(): Pair<Boolean, String> {

		if (mPropertyService.mChoiceQuestionLayout != null) {
			Logger.d("选择题答题器已经打开")
			return Pair(true, "已经有答题器在工作了")
		}

		if (mPropertyService.mOnsiteHomeworkLayout != null) {
			Logger.d("拍照答题答题器已经打开")
			return Pair(true, "已经有答题器在工作了")
		}

		if (mPropertyService.mTakePictureLayout != null) {
			Logger.d("拍照答题器已经打开")
			return Pair(true, "已经有答题器在工作了")
		}

		if (mPropertyService.mSignInLayout != null) {
			// Sign-in and rush answer have their own messages; the first three tools share one
			// message.
			return Pair(true, "正在进行签到")
		}

		if (mPropertyService.mRushAnswerLayout != null) {
			return Pair(true, "已经有抢答器在工作了")
		}

		// The empty message goes with false and is not shown by any caller here.
		return Pair(false, "")
	}


	/**
	 * Takes the teacher off stage: the record layout is told first, then the method service, then
	 * the teacher's bottom menu hides, the camera switches to position 0 and events 4003 and 4004
	 * are sent.
	 */
	fun letTeacherOffStage() {
		val broadcastingController = mMethodService.broadcastActivity

		//老师下台

		broadcastingController.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).setTeacherIsOnStage(false)
		mMethodService.letTeacherOffStage()

		broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherView?.isShowBottomMenuLayout(false) //隐藏控制层


		mPropertyService.mCameraView.switchCamera(0)
		SCEventFeedBackModel.eventTeacher(4003)
		SCEventFeedBackModel.eventTeacher(4004)

	}

	/**
	 * Puts a student on stage, pulling them into the video room first when needed; every path that
	 * reaches the end, including an unknown student or a missing view, raises the counter by 2,
	 * releases the popover and flags the user list for refresh.
	 */
	fun moveStudentToStage(userId: Long) {
		Logger.d("LiveBroadcast: responseFromPopover 准备将学生userId=$userId 移动讲台  ")
		val broadcastingController = mMethodService.broadcastActivity

		val student = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
		if (student != null) {
			// A student already on stage only gets a toast, and the return also skips the popover
			// release at the end.
			if (student.mPickedForTalk) {
				broadcastingController.toast("此学生已经在讲台了")
				Logger.d("LiveBroadcast: responseFromPopover 准备将学生userId=$userId 此学生已经在讲台了 return  ")
				return
			}

			// A student outside the video room cannot go on stage while the maximum video count is
			// 0; one already in the video room can.
			if (!student.mSelectedToVideoRoom && SCDataModelBean.mOngoingCourse?.mMaxNumOfStudents == 0) {
				Logger.d("LiveBroadcast: responseFromPopover userId=$userId 不能上台，因为互动区人数设置为0弹对话框提示 return  ")
				SingleButtonDialog(broadcastingController,"",broadcastingController.getString(R.string.in_interactive_are_student_count_zero),broadcastingController.getStringExt(R.string.i_know))
				return
			}


			// With no tile in the user list, the student is first added to the video room, which
			// may swap out the oldest video when the room is full.
			if (broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).getStudentLayout(userId) == null) {
				Logger.d("LiveBroadcast: responseFromPopover userId=$userId 学生没有在互动区，先拉到互动区  ")
				addStudentToVideoRoom(student, userId)
			}

			// Looked up again after the possible add, so a student who was just pulled in is
			// found.
			val studentView = broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).getStudentLayout(userId)
			if (studentView != null) {
				val previousSpeakerStudentView = broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.getOnStageStudentView()
				// When the on-stage view already belongs to this student nothing changes, and the
				// return skips the counter and the release.
				if (previousSpeakerStudentView?.mUserID == userId) {
					Logger.d("LiveBroadcast: responseFromPopover userId=$userId 学生已经在台上 return  ")
					return
				}

				Logger.d("LiveBroadcast: responseFromPopover userId=$userId 添加学生到台上完成  ")

				// The pick flag is set before the views move, and handPickNum starts at 1 when it
				// was null.
				student.mPickedForTalk = true
				student.handPickNum= (student.handPickNum ?: 0) + 1
				// The tile leaves the user list and is placed in the drawing layout as an on-stage
				// view.
				broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).relocateStudentView(false, userId)
				broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateStudentView(userId, true, studentView)

				studentView.isShowBottomMenuLayout(true) //显示控制层

				// The off-stage button on the tile sends this student off stage through the method
				// service.
				studentView.setUserOffStageListener { mMethodService.sendStudentOffstage(userId) }

				// Exiting full screen and entering full screen are wired with listener objects
				// that hold the student, the tile and the activity.
				studentView.setExitFullScreenListener(StudentExitFullScreenListener(student, userId, studentView, broadcastingController))

				studentView.setFullScreenCameraListener(FullScreenCameraListener(userId = userId, studentLayout = studentView, student = student, broadcastingController = broadcastingController))

				//自动开麦
				student.mAudioStateBeforeUpStage = student.mShouldAudioOn
				// The audio state before going on stage is kept in mAudioStateBeforeUpStage, then
				// audio is forced on and an unmute action is queued for the student.
				student.mShouldAudioOn = true

				broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

				val controlUnMuteAction = SCControlUnSilence()
				controlUnMuteAction.mTargetUserID = userId
				controlUnMuteAction.mReceiptID = userId
				mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlUnMuteAction)
				// Requests stream type 1 for this student's remote video, with the user ID
				// narrowed to Int.
				mPropertyService.mRealTimeManager.setRemoteVideoStreamType(1, userId.toInt())

				val currentTimeMs = System.currentTimeMillis()

				//开始上讲台时间
				val sessionModel = SCEventFeedBackModel.findSessionWithUid(userId)
				// The stage start time is stored only when a feedback session exists for this
				// user, while event 4002 is sent either way.
				sessionModel?.startOnStageTime = currentTimeMs

				//上讲台
				SCEventFeedBackModel.eventStudent(4002, userId)

				// The record layout is told a student is on stage and gets a provider built from
				// the student's tile.
				broadcastingController.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).setStudentOnStage(true,HeadBitmapProvider(studentView))

				//同上台
				val runnable = StudentOnStageRunnable(broadcastingController,studentView,userId)
				// Three seconds after going on stage, StudentOnStageRunnable sets
				// mDisableAutoFullScreen on the tile.
				Handler( Looper.getMainLooper()).postDelayed(runnable,3000)

				//学生状态采集
				SCDataModelBean.mOngoingCourse?.apply {
					// Status 3 with the current time is recorded for this student when the course
					// and collector exist.
					mStudentStatusCollector?.put(userId,3,System.currentTimeMillis()) // 讲台中
				}

			} else {
				Logger.d("LiveBroadcast: responseFromPopover userId=$userId  让学生上台异常 studentView =null ")
			}

		}

		// Reached after every path that did not return early, including a null student.
		SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2

		//拉学生上台
		mPropertyService.mLivePopoverManager.release()

		mPropertyService.mIsNeedRefreshUserInfoList = true
	}


	/**
	 * Runnable posted 3000 ms after a student goes on stage; its only effect is setting
	 * mDisableAutoFullScreen on the captured tile.
	 */
	private class StudentOnStageRunnable(val broadcastingController: SCLiveBroadCastActivity,val studentLayout: SCSingleUserLayout,val  userId: Long) : Runnable {

		override fun run() {
			//阻止学生全屏
			studentLayout.mDisableAutoFullScreen = true
		}

	}

	// Shows the chosen on-stage student full screen and sends every other on-stage student off stage
	private inner class FullScreenCameraListener(val userId: Long, val studentLayout: SCSingleUserLayout, val student: ParticipantBean,val broadcastingController: SCLiveBroadCastActivity) : () -> Unit {
		/**
		 * Declared inner because it calls letTeacherOffStage and reads mMethodService of the outer
		 * instance; it acts only while the student is still on stage.
		 */
		override fun invoke() {
			if (student.mPickedForTalk) {
				Logger.d("老师点击学生大屏显示 uid=$userId userName=${student.getUserRemarkName()}")
				// The teacher leaves the stage first when on it, so the student ends up the only
				// speaker.
				if (SCDataModelBean.mOngoingCourse!!.mTeacherPickedForTalk) {
					letTeacherOffStage()
				}

				// Other on-stage entries are copied into a separate list before
				// sendStudentOffstage runs on them, so the loop that sends them off does not walk
				// mOnStageStudentViewList itself.
				val studentList = arrayListOf<Triple<SCSingleUserLayout, Rect, Long>>()
				broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mOnStageStudentViewList.forEach {
					if (it.third != userId) {
						studentList.add(it)
					}
				}
				studentList.forEach {
					mMethodService.sendStudentOffstage(it.third)
				}
				// The menu and name hide, the full-screen flag is set and the exit button shows
				// before the draw manager enlarges the view.
				studentLayout.isShowBottomMenuLayout(false) //隐藏控制层
				studentLayout.isShowStudentName(false)
				student.mIsFullScreenVideo = true
				studentLayout.isShowExitFullScreenView(true)
				broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.adjustOnStageStudentView(studentLayout.mUserID,true)
				//LiveFastLog,点击学生全屏+1
				SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1
			}
		}
	}

	/**
	 * When invoked, posts StudentOnStageOverDueRunnable for 5000 ms later on the main looper.
	 */
	private class StudentOnStageCallback(val studentLayout: SCSingleUserLayout) : () -> Unit {

		override fun invoke() {

			//6.上台后的 5s
			val runnable = StudentOnStageOverDueRunnable(studentLayout)
			Handler( Looper.getMainLooper()).postDelayed(runnable,5000); //取消阻止学生全屏
		}

	}

	/**
	 * Clears mDisableAutoFullScreen on the captured tile.
	 */
	private class StudentOnStageOverDueRunnable(val studentLayout: SCSingleUserLayout) : Runnable {

		override fun run() {
			//取消阻止学生全屏
			studentLayout.mDisableAutoFullScreen = false
		}

	}

	/**
	 * Leaves student full screen: the view size is adjusted, the bottom menu shows again, the flag
	 * is cleared and the view is placed back as an on-stage student view.
	 */
	private class StudentExitFullScreenListener(
			val student: ParticipantBean,
			val userId: Long,
			val studentLayout: SCSingleUserLayout,
			val broadcastingController: SCLiveBroadCastActivity) : () -> Unit {
		override fun invoke() {
			broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.adjustOnStageStudentView(studentLayout.mUserID, true)
			studentLayout.isShowBottomMenuLayout(true) //显示控制层

			student.mIsFullScreenVideo = false
			broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateStudentView(userId, true, studentLayout)
		}
	}


    // ---- members from SCBroadCastPopoverInterface.7.kt ----



    private fun moveStudentToListenArea(userId: Long) {
        // Moves a formal student to the listen area after a confirm dialog; other roles and
        // unknown IDs are only logged, and the popover is released only for students.
        val broadcastActivity = mMethodService.broadcastActivity
        Logger.d("LiveBroadcast: responseFromPopover 准备将学生userId=${userId} 移动到听课区  ")
        val participant = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
        if (participant != null && participant.role() == Role.STUDENT) {
            mPropertyService.mLivePopoverManager.release()
            // A student who is neither in the video room nor in the black room is already in the
            // listen area, so only a toast is shown.
            if (!participant.mSelectedToVideoRoom && !participant.mInsideBlackroom) {
                Logger.d("LiveBroadcast: responseFromPopover 学生userId=${userId} 已经在听课区了")
                // 当前在听课区里边，是进入不了视频窗口的
                broadcastActivity.toast("此学生已经在听课区了")
                return
            }
            // 如果要移动涉及到老师要更多的逻辑判定，特别是老师的组内人数逻辑
            var userListCount = 0
            // For students in the video room or on stage the move is allowed only when more joined
            // students outside the black room exist than the maximum; for example, with a maximum
            // of 4, five such students allow it and four do not.
            if (participant.mPickedForTalk || participant.mSelectedToVideoRoom) {
                userListCount = SCDataModelBean.mOngoingCourse!!.participants?.filter { it.mClassJoinedInData && !it.mInsideBlackroom }?.size ?: 0
                if (userListCount > SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                    // On confirm, the student is taken off stage and off writing as needed, the
                    // video is removed, all three placement flags are reset, and the black-room
                    // list loses the ID.
                    TwoButtonDialog(broadcastActivity, "提示", "把学生${participant.getUserRemarkName()}移到听课区？", "取消", "好，移过去", true, null, {
                        Logger.d("LiveBroadcast: responseFromPopover 已经将学生 userid=${userId} 移动到听课区")
                        if (participant.mPickedForTalk) {
                            mMethodService.sendStudentOffstage(userId)
                        }
                        if (participant.mWritingEnabled) {
                            mMethodService.revokeWriting(0, userId)
                        }
                        if (participant.mSelectedToVideoRoom || participant.mPickedForTalk) {
                            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.removeRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, userId)
                        }
                        participant.mSelectedToVideoRoom = false
                        participant.mPickedForTalk = false
                        participant.mInsideBlackroom = false
                        // userBriefInfo is dereferenced with !!, so a participant without brief
                        // info throws here.
                        if (SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(participant.userBriefInfo!!.userId)) {
                            SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.remove(participant.userBriefInfo!!.userId)
                        }
                        // 然后尝试把听课区的学生补上来
                        val listOfNotInVideo = SCDataModelBean.mOngoingCourse!!.listOfParticipantsNotInVideoRoomNotInBlackRoom().filter { it !== participant }.toMutableList()
                        val listCount = broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.numOfInUserListStudents()
                        // A replacement is pulled up only when a candidate exists, the maximum is
                        // above 0 and the user list is below it; the earliest entry time goes
                        // first.
                        if (listOfNotInVideo.size > 0 && SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents > 0 && listCount < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                            listOfNotInVideo.sortWith(ParticipantEntryTimeComparator())
                            val movedParticipant = listOfNotInVideo.first()
                            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, movedParticipant.userBriefInfo!!.userId.toLong(), movedParticipant.getUserRemarkName())
                            // The replacement's audio follows free-talk mode.
                            movedParticipant.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                        }
                        // Redraws the tiles, flags the user list for refresh and raises the
                        // counter by 1 after a confirmed move.
                        broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                        mPropertyService.mIsNeedRefreshUserInfoList = true
                        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1
                    })
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 互动区人数少于设置的count=${SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents} 不能将学生移动到听课区")
                    SingleButtonDialog(broadcastActivity, "提示", broadcastActivity.getStringExt(R.string.move_student_to_listen_area_tip), broadcastActivity.getStringExt(R.string.i_know))
                }
            } else {
                // A student in the black room takes the same confirm-and-move steps without the
                // count check.
                TwoButtonDialog(broadcastActivity, "提示", "把学生${participant.getUserRemarkName()}移到听课区？", "取消", "好，移过去", true, null, {
                    Logger.d("LiveBroadcast: responseFromPopover 已经将学生 userid=${userId} 移动到听课区")
                    if (participant.mPickedForTalk) {
                        mMethodService.sendStudentOffstage(userId)
                    }
                    if (participant.mWritingEnabled) {
                        mMethodService.revokeWriting(0, userId)
                    }
                    if (participant.mSelectedToVideoRoom || participant.mPickedForTalk) {
                        broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.removeRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, userId)
                    }
                    participant.mSelectedToVideoRoom = false
                    participant.mPickedForTalk = false
                    participant.mInsideBlackroom = false
                    if (SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(participant.userBriefInfo!!.userId)) {
                        SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.remove(participant.userBriefInfo!!.userId)
                    }
                    // 然后尝试把听课区的学生补上来
                    val listOfNotInVideo = SCDataModelBean.mOngoingCourse!!.listOfParticipantsNotInVideoRoomNotInBlackRoom().filter { it !== participant }.toMutableList()
                    val listCount = broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.numOfInUserListStudents()
                    if (listOfNotInVideo.size > 0 && SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents > 0 && listCount < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                        listOfNotInVideo.sortWith(ParticipantEntryTimeComparator())
                        val movedParticipant = listOfNotInVideo.first()
                        broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, movedParticipant.userBriefInfo!!.userId.toLong(), movedParticipant.getUserRemarkName())
                        movedParticipant.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                    }
                    broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                    mPropertyService.mIsNeedRefreshUserInfoList = true
                    SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1
                })
            }
        } else {
            Logger.d("LiveBroadcast: responseFromPopover 学生userId=${userId} 不是正式生")
        }

    }

    /**
     * The same teardown as a confirmed move to the listen area, but without dialog, replacement,
     * redraw or counter; refreshUserList calls it for each student it moves down and then bumps
     * the counter once.
     */
    fun moveStudentToListenAreForce(userId: Long) {
        val broadcastActivity = mMethodService.broadcastActivity
        val participant = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
        if (participant != null) {
            if (participant.mPickedForTalk) {
                mMethodService.sendStudentOffstage(userId)
            }
            if (participant.mWritingEnabled) {
                mMethodService.revokeWriting(0, userId)
            }
            if (participant.mSelectedToVideoRoom || participant.mPickedForTalk) {
                broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.removeRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, userId)
            }
            participant.mSelectedToVideoRoom = false
            participant.mPickedForTalk = false
            participant.mInsideBlackroom = false
            if (SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(participant.userBriefInfo!!.userId)) {
                SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.remove(participant.userBriefInfo!!.userId)
            }
        }
    }



    // ---- members from SCBroadCastPopoverInterface.8.kt ----

    private fun moveStudentToBlackRoom(userId: Long) {

        Logger.d("LiveBroadcast: responseFromPopover 准备将学生 userid=" + userId + " 移动到黑屋")

        val context = mMethodService.broadcastActivity

        SCDataModelBean.mOngoingCourse!!.findParticipant(userId)?.let {
            // Released before the check, so the popover closes whichever branch follows.
            mPropertyService.mLivePopoverManager.release()

            if (it.mInsideBlackroom) {
                Logger.d("LiveBroadcast: responseFromPopover 准备将学生 userid=" + userId + " 已经在黑屋不能再次移动")
                context.toast("此学生已经在小黑屋了")
            } else {
                // The cancel action is an empty lambda; all changes happen only in the confirm
                // action.
                TwoButtonDialog(
                    context,
                    "提示",
                    "是否要将此学生关进小黑屋。（除非您把他拉出来，他不会有声音和视频的交流）",
                    "取消",
                    "关进去",
                    true,
                    {},
                {
                    // On confirm, the student leaves the stage and writing if needed, loses the
                    // video-room and stage flags, is marked in the black room and added once to
                    // mListOfBlackRoomStudent.
                    Logger.d("LiveBroadcast: responseFromPopover 已经将 userid=" + userId + " 移动到黑屋")
                    if (it.mPickedForTalk) {
                        mMethodService.sendStudentOffstage(userId)
                    }

                    if (it.mWritingEnabled) {
                        mMethodService.revokeWriting(0, userId)
                    }
                    it.mSelectedToVideoRoom = false
                    it.mPickedForTalk = false
                    it.mInsideBlackroom = true
                    if (!SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(it.userBriefInfo!!.userId)) {
                        SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.add(it.userBriefInfo!!.userId)
                    }

                    // 将学生从视屏尘中移走
                    context.userListLayout.mUserListManager.removeRemoteAgoraUserVideo(
                        mPropertyService.mRealTimeManager,
                        userId
                    )

                    //从没有进入互动区 也没有进入小黑屋的学生 寻找一个拉上视频窗口
                    val list =
                        SCDataModelBean.mOngoingCourse!!.listOfParticipantsNotInVideoRoomNotInBlackRoom()
                        // The freed video slot is refilled when a candidate exists, the maximum is
                        // above 0 and the user list is below it.
                        val numOfStu = context.userListLayout.mUserListManager.numOfInUserListStudents()
                        if (list.size > 0 && SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents > 0 && numOfStu < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents ) {

                            // Candidates are ordered by remark name, then by user ID to break
                            // ties; for example a name sorting before another wins even if it
                            // joined later.
                            list.sortWith(compareBy<ParticipantBean>({ it.getUserRemarkName() }, { it.userBriefInfo?.userId }))

                            val theStudent = list.first()
                            context.userListLayout.mUserListManager.addRemoteAgoraUserVideo(
                                mPropertyService.mRealTimeManager,
                                theStudent.userBriefInfo!!.userId.toLong(),
                                theStudent.getUserRemarkName()
                            )

                            // The replacement's audio follows free-talk mode, as in the other
                            // backfill paths.
                            theStudent.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                        }
                        // The redraw, refresh flag, counter and explanation dialog follow whether
                        // or not a replacement was found.
                        context.userListLayout.mUserListManager.updateStudentVideoSession(true)
                        mPropertyService.mIsNeedRefreshUserInfoList = true
                        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1
                        SingleButtonDialog(
                            context,
                            "提示",
                            "该学生不会轮换到讨论区，不可以在讨论区发言。但你可以从课堂设置里的黑屋功能中快速移除该学生",
                            "我知道了",
                            true
                        )

                })
            }
        }
    }

    /**
     * Asks to move a formal student into the video room; .let rather than ?.let, so the null check
     * happens inside.
     */
    fun moveStudentToVideoRoom(userId: Long) {
        val context = mMethodService.broadcastActivity
        SCDataModelBean.mOngoingCourse!!.findParticipant(userId).let {
            if (it != null && it.role() == Role.STUDENT) {
                mPropertyService.mLivePopoverManager.release()

                // A student already in the video room and not on stage gets only a toast.
                if (it.mSelectedToVideoRoom && !it.mPickedForTalk) {
                    context.toast("此学生已经在互动区了")
                } else {

                    // The max-zero check applies only to students not on stage; a student on stage
                    // skips it and goes to the dialog.
                    if (!it.mPickedForTalk) {
                        if (SCDataModelBean.mOngoingCourse?.mMaxNumOfStudents == 0) {
                            Logger.d("LiveBroadcast: responseFromPopover 互动区人数设置的为0 不能将userid=" + userId + " 添加到互动区")

                            SingleButtonDialog(
                                context,
                                "",
                                context.getString(R.string.in_interactive_are_student_count_zero),
                                context.getStringExt(R.string.i_know)
                            )
                            return
                        }
                    }
                    var descr = "把学生" + it.getUserRemarkName() + "移到互动区？"
                    TwoButtonDialog(
                        context,
                        "提示",
                        descr,
                        "取消",
                        "好，移过去",
                        true,
                        null,
                    {
                        // The move itself runs only after the teacher confirms.
                        addStudentToVideoRoom(it, userId)
                    })
                }
            } else {
                Logger.d("LiveBroadcast: responseFromPopover userId=" + userId + " 不是正式生")
            }
        }
    }

    /**
     * Puts a student into the video room: a student on stage is first sent off; below the maximum
     * the student is added, otherwise the oldest video makes room or, with no oldest ID or no
     * brief info, the student is added anyway.
     */
    private fun addStudentToVideoRoom(theStudent: ParticipantBean, userId: Long) {
        if (theStudent.mSelectedToVideoRoom && !theStudent.mPickedForTalk) {
            Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + " 已经在互动区  ")
        } else {
            val context = mMethodService.broadcastActivity
            if (theStudent.mPickedForTalk) {
                mMethodService.sendStudentOffstage(userId)
            }

            Logger.d(
                "numOfInVideoRoomStudents = " + context.userListLayout.mUserListManager.numOfInVideoRoomStudents()
                        + " mMaxNumOfStudents=" + SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents
            )
            // 直接拉新的学生
            if (context.userListLayout.mUserListManager.numOfInVideoRoomStudents() < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + "  互动区人数小于设置的人数 拉学生到互动区  ")
                context.userListLayout.mUserListManager.addRemoteAgoraUserVideo(
                    mPropertyService.mRealTimeManager,
                    userId,
                    theStudent.getUserRemarkName()
                )
            } else {
                //检查 互动区 是否已经有老朋友了

                var mStudentIsInVidowRoom =
                    context.userListLayout.mUserListManager.mStudentIsInVidowRoom(userId)
                // -1 from IDofOldestVideoView means there is no oldest video to swap out.
                val oldGuyID = context.userListLayout.mUserListManager.IDofOldestVideoView()

                if (oldGuyID != -1L && theStudent.userBriefInfo != null) {
                    // A student already in the room only causes the oldest video to go when the
                    // room is over the maximum; a new student replaces the oldest one, e.g. with a
                    // maximum of 3 and 3 in the room the count stays 3.
                    if (mStudentIsInVidowRoom) {
                        Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + " 已经在互动区，并且人数超过了设置的最大人数，需要删除一个")
                        if (context.userListLayout.mUserListManager.numOfInVideoRoomStudents() > SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                            context.userListLayout.mUserListManager.removeRemoteAgoraUserVideo(
                                mPropertyService.mRealTimeManager,
                                oldGuyID
                            )
                        }
                    } else {
                        Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + " 没有在互动区，删除 oldGuyID=" + oldGuyID + " 添加自己到互动区")
                        //其他学生 在互动区 删除一个 添加自己
                        context.userListLayout.mUserListManager.removeRemoteAgoraUserVideo(
                            mPropertyService.mRealTimeManager, oldGuyID
                        )
                        context.userListLayout.mUserListManager.addRemoteAgoraUserVideo(
                            mPropertyService.mRealTimeManager, userId, theStudent.getUserRemarkName()
                        )
                    }

                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + " 只有一个学生并且这个学生在台上 添加自己到互动区")
                    // 只有一个学生并且这个学生在台上 添加自己到互动区
                    context.userListLayout.mUserListManager.addRemoteAgoraUserVideo(
                        mPropertyService.mRealTimeManager, userId, theStudent.getUserRemarkName()
                    )
                }
            }
            // The flags end as in the video room, not on stage and not in the black room, and the
            // ID leaves the black-room list; mShouldAudioOn follows free-talk mode.
            theStudent.mSelectedToVideoRoom = true
            theStudent.mPickedForTalk = false
            theStudent.mInsideBlackroom = false
            if (SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(theStudent.userBriefInfo!!.userId)) {
                SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.remove(theStudent.userBriefInfo!!.userId)
            }
            theStudent.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
            // Redraw, refresh flag and counter follow every path except the already-in-room one.
            context.userListLayout.mUserListManager.updateStudentVideoSession(true)
            mPropertyService.mIsNeedRefreshUserInfoList = true
            SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1
        }
    }



    // ---- members from SCBroadCastPopoverInterface.9.kt ----



    // 1.7 其他
    // 1.7.1 切换镜头
    fun  switchCamera(){
        // The flag is set before the switch and cleared in onCameraSwitchPosition, which the image
        // provider calls through the lambda passed here.
        mIsSwitchCamera = true
        mFullScreenCameraPlayer?.switchCamera()
        mImageCameraProvider?.switchCamera {onCameraSwitchPosition(it)}
    }

    // 1.7.2 切换镜像
    fun openMirror(isOpen: Boolean){
        // Passes the mirror choice to whichever full-screen source exists.
        mFullScreenCameraPlayer?.controlMirror(isOpen)
         mImageCameraProvider?.controlMirror(isOpen)
    }
    // 1.7.3 停止摄像头全屏采集
    fun stopFullScreenCamera(){
        // Stops and clears both full-screen sources; the restart flag is set false first, so
        // onCameraStopSuccess will not restart the live preview after this stop, and the course's
        // full-screen flag is cleared.
        if(mFullScreenCameraPlayer != null){
            mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false
            mFullScreenCameraPlayer?.stopPreview()
            mFullScreenCameraPlayer = null
            SCDataModelBean.mOngoingCourse!!.mTeacherVideoFullScreen = false
        }
        if(mImageCameraProvider != null){
            mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false
            mImageCameraProvider?.stopImageFlow()
            mImageCameraProvider = null
            SCDataModelBean.mOngoingCourse!!.mTeacherVideoFullScreen = false
        }
    }

    // 1.8 点击视频区域
    private fun clearFullScreenAnimation(animationDuration: Long = 700L){
        // Clears the slide-in animation of the full-screen switch, exit and mirror buttons; the
        // duration defaults to 700 ms, while setTeacherExitFullScreenVideo passes 10 ms.
        mMethodService.broadcastActivity.let {act->
            val buttonView = act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).getSwitchCameraView()
            val exitView = act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).getExitView()
            val journalButton = act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).getMirrorCameraBtn()
            mPropertyService.mAnimationManager.clearTranslationAnimationOnFullScreenVideo(
                buttonView,
                exitView,
                journalButton,
                animationDuration
            )
        }
    }
    /**
     * A tap on the full-screen video hides the menu list and resets the full-screen buttons.
     */
    fun onClickFullScreenView(){
        mMethodService.broadcastActivity.let {
            mPropertyService.mAnimationManager.hideMenuListAnimation()
            clearFullScreenAnimation()
        }
    }

    // 1.10 重启音视频采集
    fun enableLocalAudioAndVideo(){
      // Audio is turned on first and video second, and the teacher tile is redrawn after each
      // change; the head image URL is cleared with the video flag.
      mMethodService.broadcastActivity.let {act->
          SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false
          act.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
          mPropertyService.mRealTimeManager.enableLocalAudio(true)
        SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl = null
        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = false
          act.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
          mPropertyService.mRealTimeManager.enableLocalVideo(true)
      }
    }
    // 1.11 老师视屏全屏(各种操作)
    fun setTeacherFullScreenVideo(){
        // A running full-screen camera player ends the call at once; a running choice question,
        // onsite homework or photo layout blocks full screen with a toast.
        if(mFullScreenCameraPlayer != null)
            return
        mMethodService.broadcastActivity.let {act ->
            val user = act.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
            if(mPropertyService.mChoiceQuestionLayout != null){
                act.toast("请先完成选择题")
                return
            }
            if(mPropertyService.mOnsiteHomeworkLayout != null){
                act.toast("请先完成拍照答题")
                return
            }
            if(mPropertyService.mTakePictureLayout != null){
                act.toast("请先关闭答题器")
                return
            }
            // Nothing beyond the guards happens when the teacher layout is missing.
            user?.let {userLayout ->
                //全屏前暂停渲染
                mPropertyService.mCameraView.pausePreview()

                //老师下台
                letTeacherOffStage()

                //学生下台
                mMethodService.letAllStudentOffStage()
                // Before full screen the preview pauses, the teacher and all students leave the
                // stage, and board writing is saved and revoked with code 0.
                mMethodService.saveAndRevokeWriting(0)
                // The course is marked full screen before the full-screen layout appears.
                SCDataModelBean.mOngoingCourse!!.mTeacherVideoFullScreen = true

                // The menu is hidden and the full-screen layout shown 50 ms later on the main
                // looper.
                Handler(Looper.getMainLooper()).postDelayed({
                    // 显示全屏视频区域
                    mPropertyService.mAnimationManager.hideMenuListAnimation()
                    act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).beVisible()
                },50L)
            }
        }
    }

    // 1.12 退出老师全屏幕视屏
    fun setTeacherExitFullScreenVideo(){
        mMethodService.broadcastActivity.let {act ->
            val user = act.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
            // Head-image courses stop the image provider and use relocatedCameraImagePlayer; other
            // courses stop the camera player and use relocatedCameraPlayer. Either branch returns
            // early when its source is null or a camera switch is pending.
            if(SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() == true){
                val cameraPlayer = mImageCameraProvider
                if(cameraPlayer == null || mIsSwitchCamera){
                    return
                }
                // Set before the source stops, so onCameraStopSuccess can restart the live preview
                // when the stop completes and the teacher's video is not muted.
                mIsNeedRestartLiveCameraAfterExitFullScreenCamera = true
                cameraPlayer.stopImageFlow()
                mMethodService.restoreWritingRight()
                user?.let {userLayout ->
                    SCDataModelBean.mOngoingCourse!!.let {
                        it.mTeacherVideoFullScreen = false
                        it.mFastPushCourseInfo++
                        if(!act.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize){
                            act.mUserListInterface.moveStudentListToUserList()
                        }
                        // The full-screen renderer goes back to the teacher layout, and the
                        // callback clears both fields only once that relocation finishes.
                        act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).relocatedCameraImagePlayer(false,mFullScreenImageRender!!,userLayout,true) {
                            mImageCameraProvider = null
                            mFullScreenImageRender = null
                        }
                    }
                }
            }else{
                val cameraPlayer = mFullScreenCameraPlayer
                if(cameraPlayer == null || mIsSwitchCamera){
                    return
                }
                mIsNeedRestartLiveCameraAfterExitFullScreenCamera = true
                cameraPlayer.stopPreview()
                // 结束全屏老师发命令
                mMethodService.restoreWritingRight()
                user?.let {userLayout ->
                    SCDataModelBean.mOngoingCourse!!.let {
                        it.mTeacherVideoFullScreen = false
                        it.mFastPushCourseInfo++
                        //重置视频编码配置
                        mPropertyService.mRealTimeManager.setVideoEncoderConfiguration(0)
                        // Students are moved back to the user list unless the list is minimized.
                        if(!act.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize){
                            act.mUserListInterface.moveStudentListToUserList()
                        }
                        act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).relocatedCameraPlayer(false,mFullScreenCameraPlayer!!,userLayout,true) {
                            mFullScreenCameraPlayer = null
                        }
                    }
                }
            }
            // These view restores run after either branch, also when the teacher layout was null,
            // but not after an early return.
            clearFullScreenAnimation(10L)
            act.findViewById<SCPageControlLayout>(R.id.pageControlLayout).beVisible()
            mPropertyService.mAnimationManager.showMenuList()
            act.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).needCalcRect(1)
            act.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.showAllVideoIfNeeded()
        }
    }

    // 1.13 截屏
    private fun snapshotDrawLayout(){
        // Captures the drawing layout, adds a footer with the teacher's name, ID and contact,
        // plays the snapshot animation, and saves the joined image to the device gallery.
        mMethodService.broadcastActivity.let {act ->
            val ctx: Context = act
            val  animaton = SCLiveSnapShotAnimaton(ctx)
            // A snapshot with zero width or height shows a failure toast and nothing else happens.
            var bitmap: Bitmap = act.findViewById<SCDrawLayout>(R.id.drawingLayout).getSnapshot()
            val dHeight = bitmap.height
            var dWidth = bitmap.width
            val maxSize = act.findViewById<SCDrawLayout>(R.id.drawingLayout).getDrawVisibleSize()
            if(dWidth <= 0 || dHeight <= 0){
                act.toast("抱歉，截图失败了")
                return
            }else{
                // A snapshot wider than the visible drawing width is cut from the left edge; for
                // example, 2400 px wide with 1800 visible becomes 1800 wide. A visible width of 0
                // keeps the full width.
                if(maxSize.width > 0){
                    if(dWidth > maxSize.width){
                        bitmap = Bitmap.createBitmap(bitmap,0,0,maxSize.width,bitmap.height)
                        dWidth = maxSize.width
                    }
                }
            }
            // The footer is 72 dp tall and exactly as wide as the possibly cut snapshot.
            val footerHeight = DisplayUtils.dp2px(ctx,72F)
            val footerView = LayoutInflater.from(ctx).inflate(R.layout.view_screen_snapshot_footer,null)
            val params = RelativeLayout.LayoutParams(bitmap.width,footerHeight)
            footerView.layoutParams = params
            val teacherNameTV = footerView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.teacherNameTV)
            val contactTV = footerView.findViewById<TextView>(R.id.contactInformationTV)
            val userImage = footerView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.userIconImageView)
            val teacherIdTV = footerView.findViewById<TextView>(R.id.teacherIdTV)
            teacherNameTV.text = LoginManager.userName
            teacherIdTV.text = "(老师ID：${LoginManager.userId})"
            // The contact line shows userContacts, falling back to phoneNumber when contacts are
            // null or empty.
            if(LoginManager.userContacts.isNullOrEmpty()){
                contactTV.text = "联系方式：${LoginManager.phoneNumber}"
            }else{
                contactTV.text = "联系方式：${LoginManager.userContacts}"
            }
            // Filled by the footer drawing step; the save lambda does nothing while it is still
            // null.
            val finalFooterBitmap = Ref.ObjectRef<Bitmap?>()

            // 把截图和底部信息栏拼在一起保存到相册
            val function: () -> Unit = {
                finalFooterBitmap.element?.let { footer ->
                    val result = Bitmap.createBitmap(dWidth, dHeight + footerHeight, Bitmap.Config.ARGB_8888)
                    // The result is the snapshot on top with the footer drawn just below it at y =
                    // dHeight, in an ARGB_8888 bitmap of height dHeight + footerHeight.
                    val canvas = Canvas(result)
                    canvas.drawBitmap(bitmap, 0F, 0F, null)
                    canvas.drawBitmap(footer, 0F, dHeight.toFloat(), null)
                    // The joined image is inserted into MediaStore images with no title or
                    // description.
                    MediaStore.Images.Media.insertImage(act.contentResolver, result, null, null)
                }
            }
            // The save needs both the footer bitmap and the uploaded snapshot. Each side sets its
            // own flag and calls function() only if the other flag is already set, so whichever
            // finishes second saves the image, and it is saved once.
            val isImageRenderFinish = Ref.BooleanRef()
            val isAnimationFinish = Ref.BooleanRef()
            // Gets the footer view and its size, the bitmap holder, both flags and the save
            // lambda.
            val drawFooter = SnapshotDrawLayoutAction(finalFooterBitmap, footerView, bitmap.width, footerHeight, isImageRenderFinish, isAnimationFinish, function)
            val userImageUrl = LoginManager.userImageUrl
            // With no avatar URL the footer is rendered 500 ms from now. Otherwise it is rendered
            // only after the image-load callback, so the avatar appears in the footer.
            if(userImageUrl.isNullOrEmpty()){
                drawFooter()
            }else{
                userImage.loadCircularImg(userImageUrl, drawFooter)
            }
            // 截图动画结束后上传截图（课程截图），上传成功且底部信息栏也已生成时再保存
            val handler = SnapshotAnimationEndHandler(this, Ref.ObjectRef<Bitmap?>().apply { element = bitmap }, act, isAnimationFinish, isImageRenderFinish, function)
            // The animation runs over mTopContainerView toward the classroom-tools button, with
            // the handler receiving the snapshot for the upload and save steps.
            animaton.doASnapShotAnimation(
                act.findViewById<RelativeLayout>(R.id.mTopContainerView),
                act.findViewById<RelativeLayout>(R.id.mTopContainerView).width,
                act.findViewById<RelativeLayout>(R.id.mTopContainerView).height,
                act.findViewById<SCMenuListLayout>(R.id.menuListLayout).getClassRoomToolsView(),
                bitmap,
                handler
            )
        }
    }


    // ---- members from SCBroadCastPopoverInterface.10.kt ----



    private fun onClickSnapshotManage() {
        // Opens the snapshot manager once: a second tap while it is open does nothing until the
        // close callback resets the flag.
        if (mIsShowCropManageView) {
            return
        }

        Logger.d("点击截图管理")
        mIsShowCropManageView = true

        val activity = mMethodService.broadcastActivity
        val context = activity
        val cropView = SCLiveClipImageContainerLayout(context)
        // 删除截图
        val deleteHandler = SnapshotDeleteHandler(this, activity)
        // Deleting snapshots goes to SnapshotDeleteHandler; the close callback removes the panel
        // and resets the guard.
        cropView.setCallback(deleteHandler) {
            activity.findViewById<RelativeLayout>(R.id.mTopContainerView).removeView(cropView)
            mIsShowCropManageView = false
        }
        activity.findViewById<RelativeLayout>(R.id.mTopContainerView).addView(cropView)

        // Centers a 350 dp by 400 dp box in the drawing layout; for example, height 900 px with
        // 350 dp equal to 700 px gives a top margin of 100. A negative top falls back to 15 dp and
        // a negative left to 0.
        var marginTop = (activity.findViewById<SCDrawLayout>(R.id.drawingLayout).height - DisplayUtils.dp2px(context, 350f)) / 2
        if (marginTop < 0) {
            marginTop = DisplayUtils.dp2px(context, 15f)
        }
        var marginLeft = (activity.findViewById<SCDrawLayout>(R.id.drawingLayout).width - DisplayUtils.dp2px(context, 400f)) / 2
        if (marginLeft < 0) {
            marginLeft = 0
        }
        cropView.setMarginTop(marginTop)
        cropView.setMarginLeft(marginLeft)

        // 请求所有截图图片
        val onSnapShotImageComplete = SnapshotDetailHandler(cropView)
        val onSnapShotImageFailed = SnapshotFetchFailureAction(activity)
        mPropertyService.mFileViewModel.getSnapShotImage(
            mPropertyService.mCourseScheduleId,
            onSnapShotImageComplete,
            onSnapShotImageFailed
        )
    }

    /**
     * Opens random selection over students who have joined; it needs at least two and is refused
     * while onsite homework, a choice question or a photo layout is open, and an already open
     * selector returns silently.
     */
    private fun startRandomSelect() {
        if (mPropertyService.mRandomSelectLayout != null) {
            return
        }

        val activity = mMethodService.broadcastActivity
        val students = SCDataModelBean.mOngoingCourse!!.listOfAllJoinClassStudent()
        if (students.size < 2) {
            activity.toast("互动区不足2个学生，不能进行随机选。")
            return
        }
        if (mPropertyService.mOnsiteHomeworkLayout != null) {
            activity.toast("正在课堂作业中。")
            return
        }
        if (mPropertyService.mChoiceQuestionLayout != null) {
            activity.toast("已经开启选择题答题器，不能进行随机选。")
            return
        }
        if (mPropertyService.mTakePictureLayout != null) {
            activity.toast("正在进行图片操作，不能进行随机选。")
            return
        }

        // Writing rights are saved and revoked with code 6, the course flag is set and the setup
        // action is queued before the panel exists.
        mMethodService.saveAndRevokeWriting(6)
        enableRandomSelect(true)

        // 发送开启随机选动作
        val startRandomSelectAction = SCControlRandomSelectSetUp()
        mPropertyService.mRealTimeManager.enqueueControlActionForSending(startRandomSelectAction)

        val randomSelectInterface = object : SCRandomSelectInterface {
            // Each roll forwards the candidate ID list in an SCControlRandomSelectIDsAndRolls
            // action.
            override fun onStartRandom(listOfIDs: ArrayList<String>) {
                val action = SCControlRandomSelectIDsAndRolls()
                action.mArrayOfIds = listOfIDs
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(action)
            }

            // Closing removes the panel and the cover only when still attached, clears the course
            // flag, queues the exit action and restores writing rights.
            override fun onCloseRandomSelect() {
                if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mPropertyService.mRandomSelectLayout!!) != -1) {
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mPropertyService.mRandomSelectLayout!!)
                    mPropertyService.mRandomSelectLayout = null
                }
                if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mRandomSelectCoverView!!) != -1) {
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mRandomSelectCoverView)
                    mRandomSelectCoverView = null
                }
                enableRandomSelect(false)

                val exit = SCControlRandomSelectExit()
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(exit)
                mMethodService.restoreWritingRight()
            }

            // The picked student's participantUserId is sent as mCustomMsg of the pick action.
            override fun onStopRandomSelect(student: ParticipantBean) {
                val pick = SCControlRandomSelectPick()
                pick.mCustomMsg = student.participantUserId
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(pick)
            }

            // Choosing a student for the stage removes the panel and cover, moves the student to
            // the stage, clears the flag and queues the exit action.
            override fun onUpStageStudent(student: ParticipantBean) {
                if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mPropertyService.mRandomSelectLayout!!) != -1) {
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mPropertyService.mRandomSelectLayout!!)
                    mPropertyService.mRandomSelectLayout = null
                }
                if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mRandomSelectCoverView!!) != -1) {
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mRandomSelectCoverView)
                    mRandomSelectCoverView = null
                }

                moveStudentToStage(student.userBriefInfo!!.userId.toLong())
                enableRandomSelect(false)
                val exit = SCControlRandomSelectExit()
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(exit)
            }
        }

        // 事件-返回老师的数据-开启随机选指令事件
        SCEventFeedBackModel.eventTeacher(4010)

        val context = activity
        // The panel gets the interface and the same student list that passed the size check.
        mPropertyService.mRandomSelectLayout = SCLiveRandomSelectStudent(context)
        mPropertyService.mRandomSelectLayout?.init(randomSelectInterface, students)

        // The cover fills the parent and gets an empty click callback.
        mRandomSelectCoverView = ImageView(context)
        mRandomSelectCoverView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // 遮罩层拦截点击
        mRandomSelectCoverView?.setNoDoubleClickCallback {
        }

        // The cover is added before the panel, so the panel is drawn on top of it.
        if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mRandomSelectCoverView!!) == -1) {
            activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mRandomSelectCoverView)
        }
        if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mPropertyService.mRandomSelectLayout!!) == -1) {
            activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mRandomSelectLayout!!)
        }

        // Centers a 500 dp by 375 dp panel in screenLayout, with each margin kept at 0 or above.
        var marginTop = (activity.findViewById<RelativeLayout>(R.id.screenLayout).height - DisplayUtils.dp2px(context, 375f)) / 2
        if (marginTop < 0) {
            marginTop = 0
        }
        var marginLeft = (activity.findViewById<RelativeLayout>(R.id.screenLayout).width - DisplayUtils.dp2px(context, 500f)) / 2
        if (marginLeft < 0) {
            marginLeft = 0
        }
        mPropertyService.mRandomSelectLayout?.setMarginTop(marginTop)
        mPropertyService.mRandomSelectLayout?.setMarginLeft(marginLeft)
    }

    /**
     * The course flag and counter change only when the value actually changes; calling it twice
     * with true bumps the counter once.
     */
    private fun enableRandomSelect(isEnable: Boolean) {
        // 设置课程的开关-状态
        if (SCDataModelBean.mOngoingCourse!!.mIsOnRandomSelector != isEnable) {
            SCDataModelBean.mOngoingCourse!!.mIsOnRandomSelector = isEnable
            // 更新快速推送课程信息的计数
            ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
        }
    }

    /**
     * Restarts the live preview after a full-screen camera stop only when the teacher's video is
     * on and the exit path asked for a restart.
     */
    override fun onCameraStopSuccess() {
        if (!SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted && mIsNeedRestartLiveCameraAfterExitFullScreenCamera) {
            Logger.d("============= stop success")
            mPropertyService.mCameraView.restartPreview()
            mPropertyService.mCameraView.setNeedPreview(true)
        }

    }

    override fun onPauseSuccess() {
    }

    override fun onCameraOpenSuccess(position: Int) {
    }

    override fun onRestartSuccess(position: Int) {
    }

    /**
     * The flag is cleared on the calling thread at once, while the view and feedback work is
     * posted to the main looper.
     */
    override fun onCameraSwitchPosition(newPosition: Int) {
        mIsSwitchCamera = false

        Handler(Looper.getMainLooper()).post {
            val activity = mMethodService.broadcastActivity
            // 如果是前置摄像头，需要镜像展示
            if (newPosition == 0) {
                activity.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).showMirror()
                // 事件-二级反馈-4006，切换了前置摄像头
                SCEventFeedBackModel.eventTeacher(4006)
                // 事件-二级反馈-4007，当前使用前置摄像头推流
                SCEventFeedBackModel.eventTeacher(4007)
            } else {
                activity.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).hideMirror()

                val currentTime = System.currentTimeMillis()
                // 事件-如果是后置摄像头，需要记录开启时间
                SCEventFeedBackModel.getTeacherSession().backCameraStartTime = currentTime
                // 事件-二级反馈-4005，切换了后置摄像头
                SCEventFeedBackModel.eventTeacher(4005)
            }
        }
    }

}


// The user list layout of the broadcast activity
private val SCLiveBroadCastActivity.userListLayout: SCUserListLayout
    get() = findViewById(R.id.userListLayout)
