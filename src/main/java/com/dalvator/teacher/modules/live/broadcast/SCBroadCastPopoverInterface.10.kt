package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectExit
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectIDsAndRolls
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectPick
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectSetUp
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.cropimage.SCLiveClipImageContainerLayout
import com.dalvator.teacher.modules.live.exercises.randomselect.SCLiveRandomSelectStudent
import com.dalvator.teacher.modules.live.exercises.randomselect.SCRandomSelectInterface
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.panels.fullscreenvideo.SCFullScreenVideoLayout
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface

class SCBroadCastPopoverInterface(
    val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
    val mPropertyService: SCBroadCastPropertyService
) : SCPopoverInterface, SCCameraStateInterface {

    private var mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false
    private var mIsShowCropManageView = false
    private var mIsSwitchCamera = false
    private var mRandomSelectCoverView: ImageView? = null

    private fun onClickSnapshotManage() {
        // Blocks a second manage view. The flag is cleared only by the close callback below, so
        // the view can be opened again only after that callback runs.
        if (mIsShowCropManageView) {
            return
        }

        Logger.d("点击截图管理")
        mIsShowCropManageView = true

        val activity = mMethodService.broadcastActivity
        val context = activity
        val cropView = SCLiveClipImageContainerLayout(context)
        // 删除截图
        val deleteHandler: (SCSnapShotDetailBean) -> Unit = { snapShot ->
            mPropertyService.mFileViewModel.deleteSnapShotImage(snapShot) {
                activity.toast("删除截图失败")
            }
        }
        // The second lambda is the close path. It detaches the view and resets the flag that
        // guards reopening.
        cropView.setCallback(deleteHandler) {
            activity.findViewById<RelativeLayout>(R.id.mTopContainerView).removeView(cropView)
            mIsShowCropManageView = false
        }
        activity.findViewById<RelativeLayout>(R.id.mTopContainerView).addView(cropView)

        // Centres a 400x350 dp box in drawingLayout. For example, a height of 1000 px at density 2
        // gives (1000 - 700) / 2 = 150 px. If the layout is shorter than the box, the top margin
        // falls back to 15 dp and the left margin is clamped to 0.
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
        val onSnapShotImageComplete: (SCSnapShotDetailBean) -> Unit = { snapShotDetail ->
            cropView.setData(snapShotDetail)
        }
        val onSnapShotImageFailed: () -> Unit = {
            activity.toast("获取截图失败")
        }
        mPropertyService.mFileViewModel.getSnapShotImage(
            mPropertyService.mCourseScheduleId,
            onSnapShotImageComplete,
            onSnapShotImageFailed
        )
    }

    private fun startRandomSelect() {
        // A non-null layout means random select is already open. This keeps a second panel from
        // being created.
        if (mPropertyService.mRandomSelectLayout != null) {
            return
        }

        val activity = mMethodService.broadcastActivity
        val students = SCDataModelBean.mOngoingCourse!!.listOfAllJoinClassStudent()
        // At least two joined students are required. Any other open exercise or picture operation
        // also blocks the start.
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

        // Writing is revoked before the session begins. Only the onCloseRandomSelect path below
        // calls restoreWritingRight.
        mMethodService.saveAndRevokeWriting(6)
        enableRandomSelect(true)

        // 发送开启随机选动作
        val startRandomSelectAction = SCControlRandomSelectSetUp()
        mPropertyService.mRealTimeManager.enqueueControlActionForSending(startRandomSelectAction)

        val randomSelectInterface = object : SCRandomSelectInterface {
            override fun onStartRandom(listOfIDs: ArrayList<String>) {
                val action = SCControlRandomSelectIDsAndRolls()
                action.mArrayOfIds = listOfIDs
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(action)
            }

            override fun onCloseRandomSelect() {
                // Each view is removed only while it is still attached, and its reference is
                // cleared after removal.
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

            override fun onStopRandomSelect(student: ParticipantBean) {
                val pick = SCControlRandomSelectPick()
                // A participant without an absolute id is sent as an empty string.
                pick.mCustomMsg = student.userAbsoluteId ?: ""
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(pick)
            }

            override fun onUpStageStudent(student: ParticipantBean) {
                if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mPropertyService.mRandomSelectLayout!!) != -1) {
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mPropertyService.mRandomSelectLayout!!)
                    mPropertyService.mRandomSelectLayout = null
                }
                if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mRandomSelectCoverView!!) != -1) {
                    activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mRandomSelectCoverView)
                    mRandomSelectCoverView = null
                }

                // userBriefInfo must be non-null, and its userId must parse as a Long.
                moveStudentToStage(student.userBriefInfo!!.userId.toLong())
                enableRandomSelect(false)
                val exit = SCControlRandomSelectExit()
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(exit)
            }
        }

        // 事件-返回老师的数据-开启随机选指令事件
        SCEventFeedBackModel.eventTeacher(4010)

        val context = activity
        mPropertyService.mRandomSelectLayout = SCLiveRandomSelectStudent(context)
        mPropertyService.mRandomSelectLayout?.init(randomSelectInterface, students)

        // The cover is added before the panel, so the panel is drawn above it and the full-screen
        // cover sits over everything else on screenLayout. Reversing the order would hide the
        // panel behind the cover.
        mRandomSelectCoverView = ImageView(context)
        mRandomSelectCoverView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // 遮罩层拦截点击
        mRandomSelectCoverView?.setNoDoubleClickCallback {
        }

        if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mRandomSelectCoverView!!) == -1) {
            activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mRandomSelectCoverView)
        }
        if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(mPropertyService.mRandomSelectLayout!!) == -1) {
            activity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mRandomSelectLayout!!)
        }

        // Centres a 500x375 dp panel in screenLayout. Each margin is clamped to 0 when the screen
        // is smaller than the panel.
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
     * The fast-push counter is bumped only on a real state change. Repeated calls with the same
     * value send no extra course-info update.
     */
    private fun enableRandomSelect(isEnable: Boolean) {
        // 设置课程的开关-状态
        if (SCDataModelBean.mOngoingCourse!!.mIsOnRandomSelector != isEnable) {
            SCDataModelBean.mOngoingCourse!!.mIsOnRandomSelector = isEnable
            // 更新快速推送课程信息的计数
            ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
        }
    }

    override fun onCameraStopSuccess() {
        // The preview is restarted only when the teacher video is not muted and the restart flag
        // was set.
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

    override fun onCameraSwitchPosition(newPosition: Int) {
        mIsSwitchCamera = false

        // Views must be changed on the main thread. Posting to the main looper ensures that
        // whatever thread delivers this callback.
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

                // The back-camera start time is recorded each time position is non-zero, so it is
                // overwritten on every switch to the back camera.
                val currentTime = System.currentTimeMillis()
                // 事件-如果是后置摄像头，需要记录开启时间
                SCEventFeedBackModel.teacherSession.backCameraStartTime = currentTime
                // 事件-二级反馈-4005，切换了后置摄像头
                SCEventFeedBackModel.eventTeacher(4005)
            }
        }
    }
}
