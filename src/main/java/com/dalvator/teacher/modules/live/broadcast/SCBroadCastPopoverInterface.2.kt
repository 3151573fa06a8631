package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.SingleImageDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.util.MediaCodecUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.LiveConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlMuteVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlSilence
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlTeacherOnStage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlUnMuteAll
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlUnSilence
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlUnmuteVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCRecordCourseMinLayout
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.exercises.choicequestion.multiple.SCChoiceQuestionDialog
import com.dalvator.teacher.modules.live.exercises.choicequestion.single.SCSingleChoiceQuestionDialog
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCSingleOnsiteData
import com.dalvator.teacher.modules.live.exercises.rushanswer.SCRushAnswerInterface
import com.dalvator.teacher.modules.live.exercises.rushanswer.SCRushAnswerLayout
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInBean
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInLayout
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInSettingDialog
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.panels.selectvideo.SCSelectVideoMaterialLayout
import com.dalvator.teacher.modules.live.panels.shape.SCShapeLayout
import com.dalvator.teacher.modules.live.panels.shape.SCShapeType
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse
import com.dalvator.teacher.modules.live.userlist.SCClassSearchStudentLayout
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine

/**
 * Handles the actions chosen in the popover menus of the live broadcast.
 */
class SCBroadCastPopoverInterface(
    internal val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
    internal val mPropertyService: SCBroadCastPropertyService
) : SCPopoverInterface, SCCameraStateInterface {

    /**
     * True from the moment the search panel is added until its close action runs. While true,
     * opening a second panel is refused.
     */
    private var mIsShowSearchStudentView = false

    override fun responseFromPopover(response: SCPopoverResponse, popoverType: Int) {

        Logger.d("LiveBroadcast: responseFromPopover ${response.mResponseCode} from ${response.mResponseUserID}")

        // Null when the ID is not among the participants. The student branches below then do
        // nothing, with no UI update and no command sent. This line throws if no course is
        // ongoing.
        val theStudent = SCDataModelBean.mOngoingCourse!!.findParticipant(response.mResponseUserID) // 要对其操作的source

        val activity = mMethodService.broadcastActivity

        when (response.mResponseCode) {
            1 -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 打开老师音频")
                    SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    mPropertyService.mRealTimeManager.enableLocalAudio(true)
                } else theStudent?.let {
                    Logger.d("LiveBroadcast: responseFromPopover 打开 userid=" + response.mResponseUserID + " 音频")

                    it.mShouldAudioOn = true

                    // 更新界面
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

                    // 发送打开指令
                    val cm = SCControlUnSilence()
                    cm.mTargetUserID = response.mResponseUserID
                    // The receipt ID is set to the target, so the command goes to the same student
                    // it acts on.
                    cm.mReceiptID = cm.mTargetUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                }
            }
            0 -> {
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
            3 -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 打开老师视频")
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = false
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMutedReason = 3
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    mPropertyService.mRealTimeManager.enableLocalVideo(true)
                    activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(true)
                } else theStudent?.let{
                    Logger.d("LiveBroadcast: responseFromPopover 打开学生video userId = " + response.mResponseUserID)
                    it.mShouldVideoOn = false

                    // 更新界面
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

                    // 发送打开指令
                    val cm = SCControlUnmuteVideo()
                    cm.mTargetUserID = response.mResponseUserID
                    cm.mReceiptID = cm.mTargetUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                }
            }
            2 -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击关闭video")
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = true
                    SCDataModelBean.mOngoingCourse!!.mTeacherVideoMutedReason = 3
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
                    mPropertyService.mRealTimeManager.enableLocalVideo(false)
                    // Local video is disabled right away, and the runnable is posted to the main
                    // looper to run 1500 ms later.
                    val delayRunnable = DelayedVideoCloseRunnable(activity)
                    val delayHandler = Handler(Looper.getMainLooper())
                    delayHandler.postDelayed(delayRunnable, 1500)
                } else theStudent?.let{
                    Logger.d("LiveBroadcast: responseFromPopover 关闭学生video userId = " + response.mResponseUserID)

                    // 学生视频状态变化了
                    it.mShouldVideoOn = true

                    // 更新界面
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

                    // 发送关闭指令
                    val cm = SCControlMuteVideo()
                    cm.mTargetUserID = response.mResponseUserID
                    cm.mReceiptID = cm.mTargetUserID
                    mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
                }
            }
            51 -> {
                Logger.d("LiveBroadcast: responseFromPopover 公共讨论区取消全部禁言")
                SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed = true
                // The counter is bumped after the permission flag changes.
                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
            }
            50 -> {
                Logger.d("LiveBroadcast: responseFromPopover 公共讨论区全部禁言")
                SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed = false

                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
            }
            81 -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击打开")
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).relocatedTeacherView(false)
                    activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateTeacherView(
                        true,
                        activity.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
                    )
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherView?.isShowBottomMenuLayout(true)
                    activity.findViewById<SCRecordCourseMinLayout>(R.id.recordCourseMinLayout).beGone()
                    // The preview restarts only after the teacher view is back in the user list
                    // and the draw manager.
                    mPropertyService.mCameraView.restartPreview()
                }
            }
            82 -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击关闭")
                    activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateTeacherView(
                        false,
                        null
                    )
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).relocatedTeacherView(true)

                    val recordCourseMinLayout = activity.findViewById<SCRecordCourseMinLayout>(R.id.recordCourseMinLayout)
                    recordCourseMinLayout.beVisible()
                    // The minimized record layout shows in place of the teacher view, and the
                    // camera preview is paused.
                    mPropertyService.mCameraView.pausePreview()
                }
                // The popover is released for any user ID, not only the teacher's.
                mPropertyService.mLivePopoverManager.release()
            }
            // 给学生发奖励
            9, 301, 302 -> {
                sendRewardToStudent(response.mResponseUserID, response.mResponseCode)
            }
            // 极速课和特别大班课不能使用此功能
            1000 -> {
                // Returns after the first dialog, so a course that matches both checks shows only
                // one message.
                if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true) {
                    SingleButtonDialog(activity, "", "这是一堂极速课，不能使用此功能。", "我知道了")
                    return
                }
                if (SCDataModelBean.mOngoingCourse?.isOnlyTeacherRtmHeadImageCourse() == true) {
                    SingleButtonDialog(activity, "", "这是一堂特别大班课，不能使用此功能。", "我知道了")
                }
            }
            // 极速课和特别大班课上课期间不能使用摄像头
            1001 -> {
                // Same rule as above: one dialog at most, with the first check winning.
                if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true) {
                    SingleButtonDialog(activity, "", "极速模式下，上课期间无法使用摄像头", "我知道了")
                    return
                }
                if (SCDataModelBean.mOngoingCourse?.isOnlyTeacherRtmHeadImageCourse() == true) {
                    SingleButtonDialog(activity, "", "这是一堂特别大班课，上课期间无法使用摄像头", "我知道了")
                }
            }
            11 -> {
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
                    SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2
                    mPropertyService.mLivePopoverManager.release()
                    val nowTime = System.currentTimeMillis()
                    // The on-stage start time is stored before the event is reported.
                    SCEventFeedBackModel.teacherSession.startOnStageTime = nowTime
                    SCEventFeedBackModel.eventTeacher(4002)
                    // The teacher path returns here. Only a non-teacher ID reaches
                    // moveStudentToStage, and that ID is passed on even when theStudent is null.
                    return
                }
                Logger.d("LiveBroadcast: responseFromPopover 点击学生上台  userid= " + response.mResponseUserID)
                moveStudentToStage(response.mResponseUserID)
            }
            12 -> {
                if(response.mResponseUserID == LoginManager.userId.toLong()){
                    Logger.d("LiveBroadcast: responseFromPopover 老师点击下台")
                    letTeacherOffStage()
                }else theStudent?.let{
                    Logger.d("LiveBroadcast: responseFromPopover 学生点击下台 userId=${response.mResponseUserID}")
                    mMethodService.sendStudentOffstage(response.mResponseUserID)
                }

                // This runs for both the teacher and the student path, and also when the student
                // is not found.
                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2
                mPropertyService.mLivePopoverManager.release()
            }
            70 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击学生上互动区 userId=${response.mResponseUserID}")
                moveStudentToVideoRoom(response.mResponseUserID)
            }
            // 学生去听课区
            73 -> {
                moveStudentToListenArea(response.mResponseUserID)
            }
            // 学生去小黑屋
            72 -> {
                moveStudentToBlackRoom(response.mResponseUserID)
            }
            61 -> {
                Logger.d("LiveBroadcast: responseFromPopover 自由发言关闭")

                SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = false

                // 恢复每个人的发声状态
                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2

                // When free speaking ends, each participant's audio goes back to whether they were
                // picked to talk. A null participant list is skipped.
                if (SCDataModelBean.mOngoingCourse!!.participants != null) {
                    for (oneOfParticipant in SCDataModelBean.mOngoingCourse!!.participants!!) {
                        oneOfParticipant.mShouldAudioOn = oneOfParticipant.mPickedForTalk
                    }
                }
            }
            60 -> {
                Logger.d("LiveBroadcast: responseFromPopover 自由发言打开")

                // 自由发言就全员打开
                SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = true

                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                SCDataModelBean.mOngoingCourse!!.allParticipantsAudioOn(true)

                val cm = SCControlUnMuteAll()
                // This command is not for one student, so both the receipt and the target are -1
                // instead of a user ID.
                cm.mReceiptID = -1
                cm.mTargetUserID = -1
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(cm)
            }
            62 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击立即充值")
                val info = SCDataModelBean.mOngoingCourse!!.checkCommDuration(true)
                ClipboardUtils.copy51TeacherWXCode()
                // The second value of the pair is used as the image resource. The clipboard copy
                // happens before the dialog shows.
                SingleImageDialog(activity).setImageRes(info.second).setSingleButtonClickListener("确定", ImageDialogConfirmClick()).show()
            }
            46 -> {
                mPropertyService.mLivePopoverManager.release()
                // The popover is released first. Full screen is refused while recording when the
                // MediaCodec encoder cannot be used.
                if (mPropertyService.mIsRecording && !MediaCodecUtils.mCanUseMediaCodecEncoder) {
                    Logger.d("LiveBroadcast: responseFromPopover 由于设备限制，录制视频期间无法开启全屏模式，请关闭录制后尝试 ")
                    SingleButtonDialog(activity, "", "由于设备限制，录制视频期间无法开启全屏模式，请关闭录制后尝试", " 知道了", false, null)
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 老师打开全屏视频模式")
                    setTeacherFullScreenVideo()
                }
            }
            47 -> {
                Logger.d("LiveBroadcast: responseFromPopover 老师退出全屏视频模式")
                setTeacherExitFullScreenVideo()
            }
            // 切换前后摄像头
            48 -> {
                mPropertyService.mLivePopoverManager.release()
                val ongoingCourse = SCDataModelBean.mOngoingCourse
                // Switching needs an ongoing course and unmuted teacher video. Both the user list
                // camera and the camera view are switched so they stay in step.
                if (ongoingCourse != null && !ongoingCourse.mTeacherVideoMuted) {
                    mMethodService.broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.switchCamera()
                    mPropertyService.mCameraView.switchImageCamera()
                }
            }
            13 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击多项选择题")
                // The first value of the pair says whether an exercise is already running, and the
                // second is the message to show. Only one answering tool can run at a time.
                val s = isDoingExercises()
                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover 已经有答题器在工作了return ")
                    activity.toast(s.second)
                } else if (SCDataModelBean.mOngoingCourse!!.hasFormalStudentOnline()) {  // 至少有一个学生在线
                    val answerHandler = MultiChoiceAnswerHandler(this, activity)
                    SCChoiceQuestionDialog(activity) { first, second, third, fourth ->
                        answerHandler(first, second, third, fourth)
                    }
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 选择题没有学生在线return")
                    SingleButtonDialog(activity,"",activity.getStringExt(R.string.class_on_site_no_students),
                        activity.getStringExt(R.string.class_on_site_no_student_confirm),false,NoStudentsChoiceDismiss())
                }
            }
            21 -> {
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
                        activity.getStringExt(R.string.class_on_site_no_student_confirm),false,NoStudentsSingleDismiss())
                }
            }
            14 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了拍照答题")

                val s = isDoingExercises()

                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover 拍照答题已经有答题器在工作了 return")
                    activity.toast(s.second)
                } else {
                    val mapOfFormalStudent = HashMap<Long, SCSingleOnsiteData>()

                    SCDataModelBean.mOngoingCourse?.participants?.let { participants ->
                        participants
                            .filter { it.mClassJoinedInData } // 已在听课里的学生
                            .filter {
                                // Only IDs that parse as Long get through this filter, so the !!
                                // and toLong() below cannot throw. An ID such as "12a" drops the
                                // student instead.
                                it.userAbsoluteId?.toLongOrNull() != null
                            }
                            .forEach {
                                val data = SCSingleOnsiteData()
                                data.mUserID = it.userAbsoluteId!!.toLong()
                                data.mUserName = it.userRemarkName
                                // The map is keyed by user ID, so a participant listed twice ends
                                // up with one entry, the last one seen.
                                mapOfFormalStudent[data.mUserID] = data
                            }
                    }

                    if (mapOfFormalStudent.isNotEmpty()) {
                        // If writing rights were taken back, a shade shows for 2000 ms and the
                        // homework starts after the same 2000 ms. The homework never starts while
                        // the shade is still up. If nothing was taken back, it starts at once.
                        if (mMethodService.saveAndRevokeWriting(4)) {
                            activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.enableDrawingShade(true, 3, "暂时收回学生写板书的权限", 2000)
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
                            activity.getStringExt(R.string.class_on_site_no_student_confirm),false,NoStudentsPhotoDismiss())

                    }
                }
            }
            // 随机选人
            15 -> {
                startRandomSelect()
            }
            16 -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开数学工具")
                // The shape panel is created and added to the screen once, then shared by every
                // tool type. Each click only calls show with a different type.
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_MATH)
            }
            17 -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开物理工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_PHYSICS)
            }
            18 -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开化学工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_CHEMISTRY)
            }
            23 -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开基础图形工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_BASIC)
            }
            24 -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开音乐工具")
                if (mPropertyService.mShapeLayout == null) {
                    mPropertyService.mShapeLayout = SCShapeLayout(activity)
                    mPropertyService.mShapeLayout!!.initWithInterface(activity.mShapeToolsInterface)
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mShapeLayout)
                }
                mPropertyService.mShapeLayout!!.show(SCShapeType.SHAPE_TYPE_MUSIC)
            }
            19 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了截图")
                snapshotDrawLayout()
            }
            20 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了截图管理")
                onClickSnapshotManage()
            }
            // 倒计时设置
            22 -> {
                countdownTimeSetting()
            }
            25 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击复制内容")
                val broadcastActivity = mMethodService.broadcastActivity
                // Each copy takes a new entity ID.
                val description = SCShapeDescription(SCDataModelBean.getNextEntityID(true))
                broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.changeShape(100, description)
            }
            26 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击复制本页")
                val broadcastActivity = mMethodService.broadcastActivity
                val maxDrawingYOffset = broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.getMaxDrawingYOffset()
                // 把第一张背景图片插入到已有内容的下方，插入失败就不再复制
                for (element in broadcastActivity.mDrawingDataSource.reservoirBackgroundElements()) {
                    if (element.mElementType != 0) {
                        continue
                    }
                    val image = SCHomeworkImage.createCutImage(element.mFileUrl, element.mWidth, element.mHeight)
                    if (image.mImageSize.width > 2
                        && !broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.insertUnderlyImage(image, maxDrawingYOffset, false)) {
                        return
                    }
                    break
                }
                val mDrawManager = broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
                // The move instruction takes sizes scaled by 4, and each product is cut to Int
                // before the multiply: a visible width of 1000 at zoom 1.5 gives 1500 and then
                // 6000. The Y offset is the content bottom less 30dp, floored at 0 and then
                // multiplied by 4. With a bottom of 50 px and 30dp = 90 px, the result is 0. The
                // material ID must be present and numeric, or toLong() throws.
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
                // The save-image instruction is queued after the move instruction, and it reads
                // the page from the draw manager's own material ID and page number.
                broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.queueSaveImageInstruction(
                    broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mMaterialID,
                    broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mPageNum,
                    0L,
                    LoginManager.userId.toLong()
                )
            }
            27 -> {
                Logger.d("LiveBroadcast: responseFromPopover 标准视频")
                val broadcastActivity = mMethodService.broadcastActivity
                // This toggles the panel: the first click builds and attaches it, and the next one
                // removes it and clears the reference.
                if (mPropertyService.mSelectVideoLayout == null) {
                    val layout = SCSelectVideoMaterialLayout(broadcastActivity)
                    layout.bindViewModel(broadcastActivity.mMaterialListViewModel)
                    layout.initWithListener(broadcastActivity.mSelectVideoMaterialsInterface)
                    layout.addedToTheParentView(broadcastActivity.findViewById<RelativeLayout>(R.id.screenLayout))
                    mPropertyService.mSelectVideoLayout = layout
                } else {
                    mPropertyService.mSelectVideoLayout!!.removeSelfFromParentView()
                    mPropertyService.mSelectVideoLayout = null
                }
            }
            // 学生拍照上传
            6 -> {
                Logger.d("LiveBroadcast: responseFromPopover 打开userid=" + response.mResponseUserID + " 写板书权限")
                mMethodService.assignWritingRight(response.mResponseUserID)
            }
            7 -> {
                Logger.d("LiveBroadcast: responseFromPopover 关闭userid=" + response.mResponseUserID + " 写板书权限")
                mMethodService.revokeWriting(0, response.mResponseUserID)
            }
            8 -> {
                // Returns before the popover is released when an exercise is already running.
                val s = isDoingExercises()
                if (s.first) {
                    activity.toast(s.second)
                    return
                }
                theStudent?.let {
                    // A photo upload needs a known participant who has brief user info. Otherwise
                    // only the popover is released.
                    if (it.userBriefInfo != null) {
                        // The same 2000 ms shade-then-start order as the photo homework applies
                        // here. The posted lambda holds this participant, so the upload starts for
                        // the student picked even if the popover changes.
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
                mPropertyService.mLivePopoverManager.release()
            }
            28 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击签到")
                val s = isDoingExercises()
                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover " + s.second)
                    activity.toast(s.second)
                } else if (SCDataModelBean.mOngoingCourse!!.hasFormalStudentOnline()) {   // 至少有一个学生在线
                    SCSignInSettingDialog(activity) { mCountDownValue ->
                        Logger.d("LiveBroadcast: responseFromPopover  打开签到")

                        // The callback runs after the dialog is confirmed, so the activity is
                        // fetched again here instead of using the one captured earlier.
                        val activity = mMethodService.broadcastActivity

                        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout)
                            .temporarilyHideView()

                        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout)
                            .updateAnswerCountOfStudent(0)
                        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout)
                            .updateHomeworkTitle(1)

                        // Joined participants with no remark name get "" and those with no user ID
                        // get 0L, so every joined participant is listed. The participant list must
                        // be non-null here.
                        val mStudentListToSignIn = ArrayList<SCSignInBean>()
                        SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                            if (it.mClassJoinedInData) {
                                mStudentListToSignIn.add(
                                    SCSignInBean(
                                        it.userRemarkName ?: "",
                                        it.userBriefInfo?.userId?.toLong() ?: 0L,
                                        null
                                    )
                                )
                            }
                        }

                        //  签到
                        val newEntityID = SCDataModelBean.getNextEntityID(true)
                        // The sign-in panel is created and added to the screen once, then reused.
                        // It is initialized again on each start.
                        if (mPropertyService.mSignInLayout == null) {
                            mPropertyService.mSignInLayout = SCSignInLayout(activity)
                            activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mSignInLayout)
                        }

                        mPropertyService.mSignInLayout!!.initialize(
                            activity.mSignInPanelCallBack,
                            mStudentListToSignIn,
                            mCountDownValue,
                            newEntityID
                        )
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
                        activity.getStringExt(R.string.class_on_site_no_student_confirm_sign_in),false,NoStudentsSignInDismiss())
                }
            }
            29 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了签到")
                val s = isDoingExercises()
                if (s.first) {
                    Logger.d("LiveBroadcast: responseFromPopover " + s.second)
                    activity.toast(s.second)
                } else if (SCDataModelBean.mOngoingCourse!!.hasFormalStudentOnline()) {   // 至少有一个学生在线
                    // A rush-answer panel is created only when none exists, so a second click
                    // while it is open does nothing.
                    if (mPropertyService.mRushAnswerLayout == null) {
                        val mRushEntityId = SCDataModelBean.getNextEntityID(true)
                        mPropertyService.mRushAnswerLayout = SCRushAnswerLayout(activity)
                        activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mRushAnswerLayout)
                        mPropertyService.mRushAnswerLayout!!.initWithInterface(mRushEntityId, object :
                            SCRushAnswerInterface {
                            override fun onStart() {
                                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                            }

                            override fun onStop() {
                                SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                            }

                            override fun onClose() {
                                // The panel is removed only if it is still a child, then the
                                // reference is cleared so the next click builds a new one.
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
                        activity.getStringExt(R.string.class_on_site_no_student_confirm_rush_answer),false,NoStudentsRushDismiss())
                }
            }
            41 -> {
                Logger.d("LiveBroadcast: responseFromPopover 点击了滤镜设置 清凉")
                // The same filter code is saved to both the view model and LiveConfig. It must
                // match the filter applied below. When there is no preview view, the setting is
                // still saved.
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
            44 -> {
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
            43 -> {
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
            42 -> {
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
            40 -> {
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
            45 -> {
                startRecord()
            }
            // 打开搜索学生的面板
            74 -> {
                // The popover is released even when the branch returns because a search panel is
                // already open.
                mPropertyService.mLivePopoverManager.release()
                if (mIsShowSearchStudentView){
                    return
                }
                mIsShowSearchStudentView = true
                activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).pickupUserList()
                val searchStudentLayout = SCClassSearchStudentLayout(activity)
                searchStudentLayout.setActionListener({
                    // The flag is reset before the view is removed, so a new panel can open even
                    // if removal is skipped.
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
                // The 299dp panel is centred over the drawing area. With a 1920 px drawing width
                // and density 2 (598 px), the left margin is (1920 - 598) / 2 = 661. The margin is
                // negative if the drawing area is narrower than the panel.
                val searchStudentViewMarginLeft = (activity.findViewById<SCDrawLayout>(R.id.drawingLayout).width - DisplayUtils.dp2px(activity, 299f)) / 2
                searchStudentLayout.setMarginLeft(searchStudentViewMarginLeft)
                searchStudentLayout.setMarginTop(searchStudentViewMarginTop)
                activity.findViewById<RelativeLayout>(R.id.mTopContainerView).addView(searchStudentLayout)
                searchStudentLayout.refreshData(SCDataModelBean.mOngoingCourse!!.participants)
            }

        }
    }
}
