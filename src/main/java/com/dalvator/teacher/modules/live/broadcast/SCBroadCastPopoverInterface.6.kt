package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlUnSilence
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.exercises.uploadphoto.SCTakePictureLayout
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import com.dalvator.teacher.modules.live.userlist.SCSlideView
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface

/**
 * Handles popover actions that move the teacher or students on and off stage and start photo
 * taking.
 */
class SCBroadCastPopoverInterface(
		methodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
		propertyService: SCBroadCastPropertyService) : SCPopoverInterface ,SCCameraStateInterface{

	private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService = methodService
	private val mPropertyService: SCBroadCastPropertyService = propertyService
	/**
	 * Opens the photo-taking layer for one student, with drawing touch and the slide view disabled
	 * until it closes.
	 */
	private fun startPostPhoto(theStudent: ParticipantBean, userID: Long) {
		Logger.d("LiveBroadcast: responseFromPopover userid=$userID 拍照")
		val broadcastingController = mMethodService.broadcastActivity

		mPropertyService.mAnimationManager.pageIsZoom = false

		broadcastingController.findViewById<SCSlideView>(R.id.slideView).beVisibleIf(false)

		broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).enableDrawingTouch(false, "等待照片")

		mPropertyService.mTakePictureLayout = SCTakePictureLayout(broadcastingController.findViewById<RelativeLayout>(R.id.screenLayout).context)
		// The layer starts 2 px right of the user list and covers the visible drawing area.
		mPropertyService.mTakePictureLayout!!.initWithRect(Rect(SCDrawingDefines.userListWidth + 2, 0, SCDrawingDefines.userListWidth + 2 + SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight),
				broadcastingController.mPictureTakingInterface,
				SCDataModelBean.getNextEntityID(true),
				userID,
				theStudent.userRemarkName)
		broadcastingController.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mTakePictureLayout)

		//LiveFastLog,发起拍照+2
		SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2
	}

	/**
	 * Checks run in this order and the first open tool decides the message; with nothing open it
	 * returns false and an empty message.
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
			return Pair(true, "正在进行签到")
		}

		if (mPropertyService.mRushAnswerLayout != null) {
			return Pair(true, "已经有抢答器在工作了")
		}

		return Pair(false, "")
	}


	/**
	 * Updates the record layout, the teacher control layer and the camera, then logs two teacher
	 * events.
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
	 * Puts a student on stage, first pulling them into the video room if needed, then unmutes
	 * them, records the stage time and starts the full-screen timers.
	 */
	fun moveStudentToStage(userId: Long) {
		Logger.d("LiveBroadcast: responseFromPopover 准备将学生userId=$userId 移动讲台  ")
		val broadcastingController = mMethodService.broadcastActivity

		val student = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
		if (student != null) {
			if (student.mPickedForTalk) {
				broadcastingController.toast("此学生已经在讲台了")
				Logger.d("LiveBroadcast: responseFromPopover 准备将学生userId=$userId 此学生已经在讲台了 return  ")
				return
			}

			// Blocked only when the student is not already in the video room and the course allows
			// zero interactive students; a student already in the room may still go on stage.
			if (!student.mSelectedToVideoRoom && SCDataModelBean.mOngoingCourse?.mMaxNumOfStudents == 0) {
				Logger.d("LiveBroadcast: responseFromPopover userId=$userId 不能上台，因为互动区人数设置为0弹对话框提示 return  ")
				SingleButtonDialog(broadcastingController,"",broadcastingController.getString(R.string.in_interactive_are_student_count_zero),broadcastingController.getStringExt(R.string.i_know))
				return
			}


			if (broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).getStudentLayout(userId) == null) {
				Logger.d("LiveBroadcast: responseFromPopover userId=$userId 学生没有在互动区，先拉到互动区  ")
				addStudentToVideoRoom(student, userId)
			}

			// Looked up again because addStudentToVideoRoom above may have just created this
			// layout.
			val studentView = broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).getStudentLayout(userId)
			if (studentView != null) {
				val previousSpeakerStudentView = broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.onStageStudentView
				if (previousSpeakerStudentView?.mUserID == userId) {
					Logger.d("LiveBroadcast: responseFromPopover userId=$userId 学生已经在台上 return  ")
					return
				}

				Logger.d("LiveBroadcast: responseFromPopover userId=$userId 添加学生到台上完成  ")

				student.mPickedForTalk = true
				// A missing pick count counts as zero, so the first pick stores 1.
				student.handPickNum= (student.handPickNum ?: 0) + 1
				broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).relocateStudentView(false, userId)
				broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.relocateStudentView(userId, true, studentView)

				studentView.isShowBottomMenuLayout(true) //显示控制层

				studentView.setUserOffStageListener { mMethodService.sendStudentOffstage(userId) }

				studentView.setExitFullScreenListener(StudentExitFullScreenListener(student, userId, studentView, broadcastingController))

				studentView.setFullScreenCameraListener(FullScreenCameraListener(userId = userId, studentLayout = studentView, student = student, broadcastingController = broadcastingController))

				//自动开麦
				student.mAudioStateBeforeUpStage = student.mShouldAudioOn
				student.mShouldAudioOn = true

				broadcastingController.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

				val controlUnMuteAction = SCControlUnSilence()
				controlUnMuteAction.mTargetUserID = userId
				controlUnMuteAction.mReceiptID = userId
				mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlUnMuteAction)
				mPropertyService.mRealTimeManager.setRemoteVideoStreamType(1, userId.toInt())

				val currentTimeMs = System.currentTimeMillis()

				//开始上讲台时间
				val sessionModel = SCEventFeedBackModel.findSessionWithUid(userId)
				sessionModel?.startOnStageTime = currentTimeMs

				//上讲台
				SCEventFeedBackModel.eventStudent(4002, userId)

				broadcastingController.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).setStudentOnStage(true,StudentOnStageCallback(studentView))

				//同上台
				val runnable = StudentOnStageRunnable(broadcastingController,studentView,userId)
				// After 3 s the student's automatic full screen is blocked; StudentOnStageCallback
				// lifts the block 5 s after the record layout invokes it.
				Handler( Looper.getMainLooper()).postDelayed(runnable,3000)

				//学生状态采集
				SCDataModelBean.mOngoingCourse?.apply {
					mStudentStatusCollector?.put(userId,3,System.currentTimeMillis()) // 讲台中
				}

			} else {
				Logger.d("LiveBroadcast: responseFromPopover userId=$userId  让学生上台异常 studentView =null ")
			}

		}

		// Runs whenever no early return was taken, including when no participant matches userId,
		// so the popover is released either way.
		SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2

		//拉学生上台
		mPropertyService.mLivePopoverManager.release()

		mPropertyService.mIsNeedRefreshUserInfoList = true
	}


	/**
	 * Posted 3 s after the student goes on stage.
	 */
	private class StudentOnStageRunnable(val broadcastingController: SCLiveBroadCastActivity,val studentLayout: SCSingleUserLayout,val  userId: Long) : Runnable {

		override fun run() {
			//阻止学生全屏
			studentLayout.mDisableAutoFullScreen = true
		}

	}

	// Shows the chosen on-stage student full screen and sends every other on-stage student off stage
	private inner class FullScreenCameraListener(val userId: Long, val studentLayout: SCSingleUserLayout, val student: ParticipantBean,val broadcastingController: SCLiveBroadCastActivity) : () -> Unit {
		override fun invoke() {
			if (student.mPickedForTalk) {
				Logger.d("老师点击学生大屏显示 uid=$userId userName=${student.userRemarkName}")
				// The teacher leaves the stage before the other students, leaving only the chosen
				// student on stage.
				if (SCDataModelBean.mOngoingCourse!!.mTeacherPickedForTalk) {
					letTeacherOffStage()
				}

				// The other on-stage students are gathered into a separate list first, so
				// mOnStageStudentViewList is not being iterated while sendStudentOffstage runs.
				val studentList = arrayListOf<Triple<SCSingleUserLayout, Rect, Long>>()
				broadcastingController.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mOnStageStudentViewList.forEach {
					if (it.third != userId) {
						studentList.add(it)
					}
				}
				studentList.forEach {
					mMethodService.sendStudentOffstage(it.third)
				}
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
	 * Invoked by the record layout once the student is on stage; starts the 5 s wait before full
	 * screen is allowed again.
	 */
	private class StudentOnStageCallback(val studentLayout: SCSingleUserLayout) : () -> Unit {

		override fun invoke() {

			//6.上台后的 5s
			val runnable = StudentOnStageOverDueRunnable(studentLayout)
			Handler( Looper.getMainLooper()).postDelayed(runnable,5000); //取消阻止学生全屏
		}

	}

	private class StudentOnStageOverDueRunnable(val studentLayout: SCSingleUserLayout) : Runnable {

		override fun run() {
			//取消阻止学生全屏
			studentLayout.mDisableAutoFullScreen = false
		}

	}

	/**
	 * Leaves full screen: restores the normal on-stage view and control layer and clears the
	 * full-screen flag.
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
}
