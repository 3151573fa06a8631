package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.billing.SCCountdownTimeSlidingChoiceView
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlSendMedal
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPublicMessageAction
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCRecordCourseTimeLayout
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.networkbean.CourseScheduleFeedbackBean
import com.dalvator.teacher.modules.live.panels.award.SCAwardLayout
import com.dalvator.teacher.modules.live.panels.award.SCRewardLayout
import com.dalvator.teacher.modules.live.panels.countdown.SCCountdownTimerData
import com.dalvator.teacher.modules.live.panels.countdown.SCCountdownTimerLayout
import com.dalvator.teacher.modules.live.panels.message.SCNotificationUtils
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface

class SCBroadCastPopoverInterface internal constructor(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService, private val mPropertyService: SCBroadCastPropertyService): SCPopoverInterface, SCCameraStateInterface  {

    fun startRecord() {
        val activity = mMethodService!!.broadcastActivity

        // This toggles recording. The flag, the settings-popover text, the play image and the
        // per-user mark time are all updated together in each branch.
        if (mPropertyService.mIsRecording) {
            // stop recording
            Logger.d("LiveBroadcast: responseFromPopover 点击了结束录屏")
            activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).stop()
            mPropertyService.mIsRecording = false
            mPropertyService.mLivePopoverManager.classroomSettingPopover?.updateRecordButtonText(mPropertyService.mIsRecording)
            activity.findViewById<SCRecordCourseTimeLayout>(R.id.recordCourseTimeLayout).updatePlayImage(mPropertyService.mIsRecording)

            activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.stopSingleRecordMarkTime()

        } else {
            // start recording
            val isRecordSuccess: Boolean = activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).start()
            // Recording state and UI change only when start() reports success; a failed start
            // leaves everything as it was.
            if (isRecordSuccess) {
                Logger.d("LiveBroadcast: responseFromPopover 点击了开始录屏")
                mPropertyService.mIsRecording = true
                mPropertyService.mLivePopoverManager.classroomSettingPopover?.updateRecordButtonText(mPropertyService.mIsRecording)
                activity.findViewById<SCRecordCourseTimeLayout>(R.id.recordCourseTimeLayout).updatePlayImage(mPropertyService.mIsRecording)

                activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.startSingleRecordMarkTime()
            }
        }

    }

    private fun countdownTimeSetting() {
        val activity = mMethodService!!.broadcastActivity
        if (mPropertyService.mCountdownTimerView == null) {

            val title = "倒计时"
            val slidingChoiceView = SCCountdownTimeSlidingChoiceView()
            slidingChoiceView.show(title, activity, SCCountdownTimerData.minutes, SCCountdownTimerData.seconds, Pair(5, 0), { minutesString, secondsString, minuteIndex, secondIndex ->
                if (mPropertyService.mCountdownTimerView == null) {
                    var minuteOrigin = 0
                    var secondsOrigin = 0
                    var minutesString = minutesString
                    var secondsString = secondsString

                    // Values are parsed only when the minute label carries "分". Otherwise both
                    // stay 0 and the zero-time dialog is shown. If either number fails to parse,
                    // the callback returns without any message.
                    if (minutesString.contains("分")) {
                        minutesString = minutesString.replace("分", "")
                        secondsString = secondsString.replace("秒", "")

                        val minuteTemp = minutesString.toIntOrNull()
                        if (minuteTemp != null) minuteOrigin = minutesString.toInt() else return@show

                        val secondsTemp = secondsString.toIntOrNull()
                        if (secondsTemp != null) secondsOrigin = secondsString.toInt() else return@show

                    }

                    if (minuteOrigin == 0 && secondsOrigin == 0) {
                        val sureTitle = activity.getStringExt(R.string.i_know)
                        SingleButtonDialog(activity, "", "你设置的倒计时时间为0请重新设置", sureTitle)
                    } else {
                        mPropertyService.mCountdownTimerView = SCCountdownTimerLayout(activity)
                        // For example, "5分" and "30秒" give 5 * 60 + 30 = 330 seconds.
                        val totalSecond = minuteOrigin * 60 + secondsOrigin
                        mPropertyService.mCountdownTimerView!!.initData(secondIndex, totalSecond, minuteIndex, { stateOfCountDownTimer(it) })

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

    internal fun stateOfCountDownTimer(state: Int) {
        val activity = mMethodService!!.broadcastActivity
        when (state) {
            2, 3, 4 -> //快推
                ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
            // The current timer is removed first so that mCountdownTimerView is null again;
            // otherwise countdownTimeSetting would only toast that a timer is already running.
            5 -> {
                clickOnEndOfCountdownTimer()
                countdownTimeSetting()
            }
            6 -> if (mPropertyService.mCountdownTimerView != null) {
                activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()
                activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).showCountdownTimerButton()
                // The hide animation is posted 200 ms after the desktop layout is reshown. It
                // reads mCountdownTimerView when the runnable runs, not when it is posted.
                val runnable = Runnable { mPropertyService.mAnimationManager.hideExercisesLayoutAnimation(mPropertyService.mCountdownTimerView!!, activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).countdownTimerControlView) }
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(runnable, 200)
            }
            7 -> clickOnEndOfCountdownTimer()
        }
    }

    private fun clickOnEndOfCountdownTimer() {
        val activity = mMethodService!!.broadcastActivity
        if (mPropertyService.mCountdownTimerView != null) {
            val canvasAreaPanelContainer = activity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer)
            // The view is cleared, and the fast-push counter bumped, only while it is still a
            // child of the canvas container.
            if (canvasAreaPanelContainer.indexOfChild(mPropertyService.mCountdownTimerView!!) != -1) {
                activity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).removeView(mPropertyService.mCountdownTimerView!!)
                mPropertyService.mCountdownTimerView = null
                ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
            }
        }
    }


    fun sendRewardToStudent(userId: Long, type: Int) {
        //根据userId判断是否在教室，不在教室，不允许发送奖励
        val isUserIdContains = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
        // Rewards go only to users found among the course participants; for anyone else nothing is
        // sent or shown.
        if (isUserIdContains != null) {
            Logger.d("LiveBroadcast: responseFromPopover 向 userid="+userId+" 发送奖励")
            val activity = mMethodService!!.broadcastActivity

            mPropertyService.mLivePopoverManager.release()

            // medal type sent with the control action
            val medalType = if (type == 9) 1 else if (type == 301) 2 else if (type == 302)
                3
            else
                1


            val controlAction = SCControlSendMedal()
            controlAction.mAwardType = medalType
            controlAction.mTargetUserID = userId
            mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlAction)

            // A missing cup count is treated as zero, so the first reward sets it to 1.
            if (isUserIdContains.goldCupNum == null) {
                isUserIdContains.goldCupNum = 1
            } else {
                val goldCupNum = isUserIdContains.goldCupNum
                isUserIdContains.goldCupNum = goldCupNum!!.plus(1)
            }
            //发送反馈
            val drawingLayout = activity.findViewById<SCDrawLayout>(R.id.drawingLayout)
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

            val smallVideo = activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager
            smallVideo.updateStudentVideoSession(false)
            var studentName =isUserIdContains.userBriefInfo?.userName
            if (studentName == null) studentName = ""

            val screenLayout = activity.findViewById<RelativeLayout>(R.id.screenLayout)
            when (type) {
                9 -> {
                    val awardLayout = SCAwardLayout(activity)
                    screenLayout.addView(awardLayout)

                    val imageUrl = isUserIdContains.userBriefInfo?.imageFileAddr ?: ""

                    awardLayout.startAward(studentName, imageUrl, screenLayout)

                    val runnable = Runnable {
                        awardLayout.sendAward()

                        Logger.d("SCLiveBroadCastActivity activity" + java.lang.Long.toString(userId))
                    }
                    val handler = Handler(Looper.getMainLooper())
                    // sendAward runs 700 ms after startAward, on the main thread.
                    handler.postDelayed(runnable, 700)
                }
                301, 302 -> {
                    // Earlier reward overlays are removed before the new one is added, so they do
                    // not stack on the screen layout.
                    if (screenLayout.childCount > 0) {
                        for (i in 0 until screenLayout.childCount) {
                            if (screenLayout.getChildAt(i) is SCRewardLayout) {
                                screenLayout.removeView(screenLayout.getChildAt(i))
                            }
                        }
                    }

                    val rewardLayout = SCRewardLayout(activity)
                    rewardLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    screenLayout.addView(rewardLayout)

                    // This is the same 301→2, 302→3 mapping used for medalType.
                    val awardType = if (type == 302) 3 else 2
                    rewardLayout.show(awardType, studentName, { activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(rewardLayout) })

                }

            }

        }
    }


    override fun sendPublicMessage(message: String, entityId: Long) {
        val activity = mMethodService!!.broadcastActivity

        // Messages made only of whitespace are ignored.
        if (message.replace("\\s".toRegex(), "").length > 0) {
            val senderUserID = LoginManager.getUserId().toLong()
            val publicMessage = SCPublicMessageAction.publicMessageFromString(message, senderUserID, activity.getStringExt(R.string.teacher))
            if (publicMessage != null) {
                publicMessage.mReceiptID = -1L
                mPropertyService.mRealTimeManager.enqueuePublicMessageForSending(publicMessage)
                // The first parsed entry is what is stored locally and shown to the teacher,
                // labelled with the teacher string rather than a user name.
                val publicMessageInList = publicMessage.mArrayOfPublicMessages[0]
                publicMessageInList.mFromUserName = activity.getStringExt(R.string.teacher)
                SCDataModelBean.mOngoingCourse!!.addPublicMessageToStore(publicMessageInList)

                //self message that has been sent out
                SCNotificationUtils(activity, mPropertyService).addPublicMessage()
            }
        }
    }

}
