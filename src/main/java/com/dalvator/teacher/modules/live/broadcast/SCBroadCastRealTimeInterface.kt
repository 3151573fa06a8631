/*
 * Handles the real-time callbacks of a teacher's live broadcast: action batches from students,
 * data and media connection events, per-user audio and video statistics, and users going online or
 * offline on the data and media channels. Almost every callback reads or changes the course model
 * held in SCDataModelBean.mOngoingCourse and its participants, and most assert that model is
 * non-null. Model bookkeeping runs on the calling thread, while view updates are posted to the
 * main looper with a Handler. A sender with no participant entry may trigger
 * sendStudentInfoQueryToServer. Teaching starts through updateNetworkStatus once both the data
 * flag and the media flag are true.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper

import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.bean.Role
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCActionsFromNet
import com.dalvator.teacher.modules.live.communications.SCRealTimeInterface
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAudioStatistics
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlAnswerMachineAnswer
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRaiseHand
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRequestBulkData
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentEnterBackground
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentEnterForeground
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentJoinClass
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentLeaveClass
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNetworkQuality
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPrivateMessageAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPublicMessageAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusActionCameraVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusFallback
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusUserResponse
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStudentDurationAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCVideoStatistics
import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCAnswerQuestionUserBean
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInBean
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.panels.message.SCNotificationUtils
import com.dalvator.teacher.modules.live.popovers.SCLivePopoverManager
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestPrivateMessageData
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

/**
 * mMethodService supplies the broadcast activity and the teaching actions (startTeaching,
 * revokeWriting). mPropertyService holds the layouts, managers and connection and refresh flags
 * that these callbacks read and set.
 */
class SCBroadCastRealTimeInterface(private val mMethodService : SCLiveBroadCastActivity.SCBroadCastMethodService, private val mPropertyService: SCBroadCastPropertyService) : SCRealTimeInterface
{



    override fun onAudioFocusChange(isGain: Boolean) {
    }

    override fun onMicrophoneIsOccupied(onTipDialogDismiss: () -> Unit) {
    }
    var mMicrophoneTipDialog : SingleButtonDialog? = null

    // Rejects batches that are empty, addressed to another receiver, from an unresolved sender or
    // out of sequence. It then dispatches each action in the batch by its runtime type, so one
    // batch can mix drawing, messages, status and answers.
    override fun actionMessageFromStudent(actionsFromNet: SCActionsFromNet) {
        // An empty batch returns before any participant lookup or server query can happen.
        if (actionsFromNet.mActionArray.size == 0) {
            return
        }
        // A receiver id of -1 is accepted, as is the logged-in user's own id. For example, a batch
        // with mReceivedID 42 that reaches a teacher whose id is 7 is dropped.
        if (actionsFromNet.mReceivedID != -1L && actionsFromNet.mReceivedID != LoginManager.getUserId().toLong()) {
            return
        }

        // This is a var because it is looked up a second time after a server query is triggered.
        var theStudent = SCDataModelBean.mOngoingCourse!!.findParticipant(actionsFromNet.mFromUserID)
        if (theStudent == null) {
            // The query is only sent when checkStudentStatus(id, true) returns true. The second
            // lookup finds the sender only if the participant has been added by the time it runs.
            // Otherwise the whole batch is logged and dropped just below.
            if (SCDataModelBean.mOngoingCourse!!.checkStudentStatus(actionsFromNet.mFromUserID, true))
            {
                sendStudentInfoQueryToServer(actionsFromNet.mFromUserID)
                theStudent = SCDataModelBean.mOngoingCourse!!.findParticipant(actionsFromNet.mFromUserID)
            }
        }

        if (theStudent == null) {
            Logger.d("LiveBroadcast: ${actionsFromNet.mFromUserID} still not added?? actionMessageFromStudent")
            return
        }
        // This non-null val is what the posted lambdas capture, so they never see the nullable
        // var.
        val student = theStudent
        // The sequence check applies only when mActionMetaType is non-zero, and it covers the
        // whole batch. For example, with a stored sequence of 10, an incoming 9 or 10 is dropped,
        // and 11 is accepted and becomes the new stored value. Meta type 0 always passes.
        if (actionsFromNet.mActionMetaType != 0) {
            if (actionsFromNet.mMessageSeq <= student.mTimeStampOfLastStudentMessage) {
                return
            }
            student.mTimeStampOfLastStudentMessage = actionsFromNet.mMessageSeq
        }

        // The activity is read once and reused by every branch and every posted lambda in this
        // batch.
        val activity = mMethodService.broadcastActivity
        for (action in actionsFromNet.mActionArray) {
            // Line, turn-page, move and save drawing actions are all forwarded unchanged, with the
            // sender id, to the writing manager on the main thread.
            if (action is SCDrawingActionLine ||
                action is SCDrawingActionTurnPage ||
                action is SCDrawingActionMoveUpDown ||
                action is SCDrawingActionSave
                ) {
                Handler(Looper.getMainLooper()).post {
                    mPropertyService.mStudentWritingManager.addStudentWriting(action, actionsFromNet.mFromUserID)
                }
            }
            else if (action is SCDrawActionDrawImage) {
                // Image submissions are ignored unless a homework or take-picture layout is open.
                // When both are open, only the homework layout receives the image.
                Handler(Looper.getMainLooper()).post {
                    if (mPropertyService.mOnsiteHomeworkLayout != null || mPropertyService.mTakePictureLayout != null) {
                        // The generic fallback name is used when the participant has no brief info
                        // yet, because getUserRemarkName is only called when that info exists.
                        val studentName = if (student.userBriefInfo == null) "同学" else student.getUserRemarkName()
                        Logger.d("LiveBroadcast:SCDrawActionDrawImage ${(action as SCDrawActionDrawImage).mImageUrlPath}")
                        if (mPropertyService.mOnsiteHomeworkLayout != null) {
                            //homework layout
                            mPropertyService.mOnsiteHomeworkLayout!!.informStudentUrl(actionsFromNet.mFromUserID, studentName, (action as SCDrawActionDrawImage).mImageUrlPath)
                            // After each submission, the desktop's answer counter is set to the
                            // homework layout's current count of submitting students.
                            val studentCount = mPropertyService.mOnsiteHomeworkLayout!!.getNumberOfSubmitedStudent()
                            activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateAnswerCountOfStudent(studentCount)
                        } else if (mPropertyService.mTakePictureLayout != null) {
                            //take a photo
                            mPropertyService.mTakePictureLayout!!.informStudentUrl(actionsFromNet.mFromUserID, studentName, (action as SCDrawActionDrawImage).mImageUrlPath)
                            // binaryDownloaded is called here only when downloadUrl returns true
                            // for this url.
                            if (mPropertyService.mDownloadManager.downloadUrl((action as SCDrawActionDrawImage).mImageUrlPath)) {
                                mPropertyService.mTakePictureLayout!!.binaryDownloaded((action as SCDrawActionDrawImage).mImageUrlPath)
                            }
                        }
                    }
                }
            }
            else if (action is SCControlRequestBulkData)
            {
                // When the request has both indices set to 0, calculateProperStart supplies the
                // start. Otherwise the requested start is used as given.
                var actualStart = action.mStartIndex
                if (action.mStartIndex == 0 && action.mEndIndex == 0) {
                    //need to calculate
                    actualStart = SCDataModelBean.mOngoingCourse!!.calculateProperStart(
                        action.mStartIndex,
                        action.mEndIndex
                    )
                }
                // The newest range is registered first, from actualStart to the last drawing
                // index, with the final flag set to true. For example, with 50 drawing actions and
                // actualStart 30, the range is 30..49. With no drawing actions the end index is
                // -1.
                mPropertyService.mRealTimeManager.registerUserIDForBulkSending(
                        actionsFromNet.mFromUserID,
                        actualStart,
                        SCDataModelBean.mOngoingCourse!!.mArrayOfDrawingActions.size - 1,
                        actualStart,
                        true
                    )
                // This runs only when the computed start is later than the requested one. The
                // earlier range, e.g. 0..29, is then registered with the flag set to false, which
                // the log calls slow mode. Both registrations pass actualStart as their fourth
                // argument.
                if (actualStart > action.mStartIndex) {
                    Logger.d("LiveBroadcast: slow mode " + action.mStartIndex + ", " + (actualStart - 1))
                    mPropertyService.mRealTimeManager.registerUserIDForBulkSending(
                        actionsFromNet.mFromUserID,
                        action.mStartIndex,
                        actualStart - 1,
                        actualStart,
                        false
                    )
                }

                // The latest public messages are sent back with mReceiptID set to the requesting
                // student, so only that sender is targeted. Nothing is queued when the list is
                // empty.
                val arrayOfMessages = SCDataModelBean.mOngoingCourse!!.getLatestMessages()
                if (arrayOfMessages.size > 0) {
                    val publicMessageAction = SCPublicMessageAction(129)
                    publicMessageAction.mArrayOfPublicMessages = arrayOfMessages
                    publicMessageAction.mReceiptID = actionsFromNet.mFromUserID
                    mPropertyService.mRealTimeManager.enqueuePublicMessageForSending(publicMessageAction)
                }
            } else if (action is SCControlRaiseHand) {
                // The raise time and count are updated on the main thread, with a null count
                // treated as 0. For example, null becomes 1 and 2 becomes 3. The same timestamp is
                // passed to the notification entry.
                Handler(Looper.getMainLooper()).post {
                    student.mTimeStampHandRaised = System.currentTimeMillis()
                    student.handRaiseNum = (student.handRaiseNum ?: 0) + 1 //add number
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                    SCNotificationUtils(activity,mPropertyService).addStudentMessage(actionsFromNet.mFromUserID,student.getUserRemarkName(),"",4,student.mTimeStampHandRaised)
                }
            }
            else if (action is SCPrivateMessageAction) {
                // The sender's remark name replaces the message's mFromUserName only when brief
                // info exists.
                val message = action.mPrivateMessage
                if (student.userBriefInfo != null) {
                    message.mFromUserName = student.getUserRemarkName()
                }

                // The message is appended to the student's history and the new-message flag is set
                // before the popover is updated. The popover receives the full history list, not
                // just this message.
                student.mArrayOfPrivateMessages.add(message)
                student.mHasNewPrivateMessages = true

                Handler(Looper.getMainLooper()).post {
                    mPropertyService.mLivePopoverManager.sendMessageToPopover(SCLivePopoverManager.POPOVER_PRIVATE_MESSAGE, actionsFromNet.mFromUserID,
                        SCPopoverRequestPrivateMessageData(student.mArrayOfPrivateMessages))
                    SCNotificationUtils(activity,mPropertyService).addStudentMessage(message.mFromUserID,student.getUserRemarkName(),message.mMessageBody,5,message.mReceivingTimeStamp)

                }
            }
            else if ((action is SCPublicMessageAction) == true)
            {
                //send to all students
                if ((action as SCPublicMessageAction).mArrayOfPublicMessages.size == 1) {
                    val message = (action as SCPublicMessageAction).mArrayOfPublicMessages[0]
                    if (student.userBriefInfo != null) {
                        message.mFromUserName = student.getUserRemarkName()
                    }
                    // The message is stored in the course first. mReceiptID is then set to -1, the
                    // same value the receiver check above accepts as addressed to everyone, and
                    // the action is queued for sending.
                    SCDataModelBean.mOngoingCourse!!.addPublicMessageToStore(message)
                    action.mReceiptID = -1
                    mPropertyService.mRealTimeManager.enqueuePublicMessageForSending(action)

                    Handler(Looper.getMainLooper()).post {
                        SCNotificationUtils(activity,mPropertyService).addPublicMessage()
                    }
                }
            }
            else if (action is SCControlStudentJoinClass) {
                Logger.d("学生发送加入房间的消息给老师 userId=" + actionsFromNet.mFromUserID)

                // Joining sets the data-joined flag. The status collector receives the
                // three-argument put with the join time, and the call is skipped if there is no
                // course or collector.
                student.mClassJoinedInData = true

                SCDataModelBean.mOngoingCourse?.mStudentStatusCollector?.let {
                    it.put(actionsFromNet.mFromUserID, 1, System.currentTimeMillis())
                }
            }
            else if (action is SCControlStudentLeaveClass) {
                Logger.d("学生发送离开房间的消息给老师 userId=" + actionsFromNet.mFromUserID)

                // Leaving clears the flag, and the collector receives the four-argument put with
                // null third and the leave time fourth. This mirrors the join case.
                student.mClassJoinedInData = false

                SCDataModelBean.mOngoingCourse?.mStudentStatusCollector?.let {
                    it.put(actionsFromNet.mFromUserID, 1, null, System.currentTimeMillis())
                }
            }
            else if (action is SCControlStudentEnterBackground) {
                Logger.d(actionsFromNet.mFromUserID.toString() + ", entering background")

                //increment the counter
                val mEnterBackgroundTimes = if (SCDataModelBean.mOngoingCourse!!.mHashUsersBackgroundTimes.get(
                        actionsFromNet.mFromUserID
                    ) != null) {
                    SCDataModelBean.mOngoingCourse!!.mHashUsersBackgroundTimes.get(
                        actionsFromNet.mFromUserID
                    ) as Int
                } else {
                    0
                }
                SCDataModelBean.mOngoingCourse!!.mHashUsersBackgroundTimes.put(actionsFromNet.mFromUserID, mEnterBackgroundTimes + 1)

                SCDataModelBean.mOngoingCourse?.mStudentStatusCollector?.let {
                    it.put(actionsFromNet.mFromUserID, 100, System.currentTimeMillis())
                }

                // The background timestamp is set on the main thread together with the user list
                // refresh. Entering the foreground clears it back to 0 and resets
                // mInBackgroundType to -1.
                Handler(Looper.getMainLooper()).post {
                    student.mTimeStampInBackground = System.currentTimeMillis()
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                }
            }
            else if (action is SCControlStudentEnterForeground) {
                Logger.d(actionsFromNet.mFromUserID.toString() + ", entering foreground")

                SCDataModelBean.mOngoingCourse?.mStudentStatusCollector?.let {
                    it.put(actionsFromNet.mFromUserID, 100, null, System.currentTimeMillis())
                }

                Handler(Looper.getMainLooper()).post {
                    student.mTimeStampInBackground = 0
                    student.mInBackgroundType = -1
                    activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                }
            }
            else if (action is SCControlAnswerMachineAnswer) {
                // All answer handling runs on the main thread and is skipped when the participant
                // has no brief info. The log line after it still runs.
                Handler(Looper.getMainLooper()).post {
                    if (student.userBriefInfo != null) {
                        val chosenAnswers = ArrayList<String>()
                        // Each character code minus 65 selects a letter: 0..7 give A..H, and any
                        // other value is recorded as "A". For example, 'C' (67) gives 2, which
                        // maps to "C", while 'Z' gives "A". Characters are kept in order, and
                        // duplicates are kept too.
                        for (answerChar in (action as SCControlAnswerMachineAnswer).mAnswersChar) {
                            //65 - 72
                            when (answerChar.toInt() - 65)
                            {
                                0 -> chosenAnswers.add("A")
                                1 -> chosenAnswers.add("B")
                                2 -> chosenAnswers.add("C")
                                3 -> chosenAnswers.add("D")
                                4 -> chosenAnswers.add("E")
                                5 -> chosenAnswers.add("F")
                                6 -> chosenAnswers.add("G")
                                7 -> chosenAnswers.add("H")
                                else -> chosenAnswers.add("A")
                            }
                        }
                        // The same chosen answers feed the choice-question, rush-answer and
                        // sign-in layouts independently. Every open one is updated, and rush
                        // answer only counts while mIsStart is true.
                        if (mPropertyService.mChoiceQuestionLayout != null) {
                            val answerQuestionBean = SCAnswerQuestionUserBean(student.getUserRemarkName(),actionsFromNet.mFromUserID,chosenAnswers)
                            //multiple
                            mPropertyService.mChoiceQuestionLayout!!.updateData(answerQuestionBean)
                            val submittedStudent = mPropertyService.mChoiceQuestionLayout!!.getNumberOfSubmittedStudent()
                            activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateAnswerCountOfStudent(submittedStudent)
                        }
                        if (mPropertyService.mRushAnswerLayout != null && mPropertyService.mRushAnswerLayout!!.mIsStart) {
                            mPropertyService.mRushAnswerLayout!!.onUserRushAnswer(student)
                        }

                        if (mPropertyService.mSignInLayout != null) {
                            val answerQuestionBean = SCSignInBean(student.getUserRemarkName(),actionsFromNet.mFromUserID,chosenAnswers)
                            mPropertyService.mSignInLayout!!.updateData(answerQuestionBean)
                            val submittedStudent = mPropertyService.mSignInLayout!!.getNumberOfSubmittedStudent()
                            activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateSignInCountOfStudent(submittedStudent)
                        }

                    }
                    Logger.d(actionsFromNet.mFromUserID.toString() +", " + student.userBriefInfo?.userName + " choose "+(action as SCControlAnswerMachineAnswer).mAnswersChar)
                }
            }
            else if (action is SCStatusUserResponse) {
                // The response time is recorded on every response. Each field that differs is
                // copied and sets hasChange.
                val theTimeStamp = System.currentTimeMillis()
                student.mTimeStampPermissionResponse = theTimeStamp
                var hasChange = false
                if (student.mCameraPermitted != (action as SCStatusUserResponse).mCameraPermitted) {
                    student.mCameraPermitted = (action as SCStatusUserResponse).mCameraPermitted
                    hasChange = true
                }
                if (student.mPhotoRollPermitted != (action as SCStatusUserResponse).mPhotoRollPermitted) {
                    student.mPhotoRollPermitted = (action as SCStatusUserResponse).mPhotoRollPermitted
                    hasChange = true
                }
                if (student.mMicrophonePermitted != (action as SCStatusUserResponse).mMicrophonePermitted) {
                    student.mMicrophonePermitted = (action as SCStatusUserResponse).mMicrophonePermitted
                    hasChange = true
                }
                if (student.mClientDeviceType != (action as SCStatusUserResponse).mClientDeviceType) {
                    student.mClientDeviceType = (action as SCStatusUserResponse).mClientDeviceType
                    hasChange = true
                }
                if (student.mClientUsingVersion != (action as SCStatusUserResponse).mClientUsingVersion) {
                    student.mClientUsingVersion = (action as SCStatusUserResponse).mClientUsingVersion
                    hasChange = true
                }
                if (student.mClientNewestVersion != (action as SCStatusUserResponse).mClientNewestVersion) {
                    student.mClientNewestVersion = (action as SCStatusUserResponse).mClientNewestVersion
                    hasChange = true
                }

                // Balance is always copied and never sets hasChange, so a balance-only change does
                // not refresh the list.
                student.mStudentBalance = (action as SCStatusUserResponse).mStudentBalance

                // A change in lost-data state stamps the lost time or the recovered time with the
                // same response timestamp, then stores the new state. A repeat of the same state
                // stamps nothing.
                if (student.mLastStudentWritingLost != (action as SCStatusUserResponse).mLostDataState) {
                    if ((action as SCStatusUserResponse).mLostDataState) {
                        //lost
                        student.mTimeStampStudentWritingLost = theTimeStamp
                    } else {
                        //recovered
                        student.mTimeStampStudentWritingRecovered = theTimeStamp
                    }
                    student.mLastStudentWritingLost = (action as SCStatusUserResponse).mLostDataState
                    hasChange = true
                }

                // The list refresh and the log happen only when at least one tracked field
                // changed.
                if (hasChange) {
                    Handler(Looper.getMainLooper()).post {
                        activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                    }
                    Logger.d("LiveBroadcast:  userID " + actionsFromNet.mFromUserID + ", microphone " + (action as SCStatusUserResponse).mMicrophonePermitted + ", photo roll " + (action as SCStatusUserResponse).mPhotoRollPermitted + ", camera " + (action as SCStatusUserResponse).mCameraPermitted + ", writing lost state" + (action as SCStatusUserResponse).mLostDataState + ", client version " + student.mClientUsingVersion)
                }
            }
            else if(action is SCStatusFallback){
                // A fallback status is only logged and changes no state.
                Logger.d("LiveBroadcast:  userID " + actionsFromNet.mFromUserID + ", fallback " + action.mIsFallback)
            }

            else if(action is SCStatusActionCameraVideo){
                // The camera video status is routed through remoteVideoStateChange on the main
                // thread, with the string user id converted by myToLong with -1 passed as its
                // argument.
                Handler(Looper.getMainLooper()).post {
                    remoteVideoStateChange(action.userId.myToLong(-1),action.videoStatus,action.reason)
                }

            }
        }
    }

    // For each key, this keeps the duration action with the largest mValue. For example, a stored
    // 120 stays when 90 arrives and is replaced when 150 arrives. Equal values keep the earlier
    // action.
    override fun actionStudentDurationMessage(actionsFromNet: SCActionsFromNet) {
        if (actionsFromNet.mActionArray.size == 0) {
            return
        }

        // Unlike most callbacks here, this returns quietly when there is no ongoing course instead
        // of asserting.
        if (SCDataModelBean.mOngoingCourse == null) {
            return
        }

        for (action in actionsFromNet.mActionArray) {
            if (action is SCStudentDurationAction) {

                val previousAction = SCDataModelBean.mOngoingCourse!!.mHashAllUsersVideoDuration.get(action.mKey)
                if (previousAction == null) {
                    SCDataModelBean.mOngoingCourse!!.mHashAllUsersVideoDuration.put(action.mKey, action)
                } else if ((previousAction as SCStudentDurationAction).mValue < action.mValue) {
                    SCDataModelBean.mOngoingCourse!!.mHashAllUsersVideoDuration.put(action.mKey, action)
                }
            }
        }
    }



    override fun dataNetworkConnectFailure() {
    }

    override fun dataNetworkConnected() {
        // Only the data flag is set. The media flag keeps whatever value it had before.
        updateNetworkStatus(null, true)
    }

    // The dialog offers a single exit button whose action finishes the broadcast activity.
    override fun mediaNetworkConnectFailure() {
        //显示退出对话框
        val activity = mMethodService.broadcastActivity
        SingleButtonDialog(activity,"提示","进入直播出现异常，请退出重试","退出",false) {
            activity.finish()
        }
    }

    override fun mediaNetworkConnected() {
        updateNetworkStatus(true,null)
    }

    override fun onDataChannelKickout() {
        val activity = mMethodService.broadcastActivity
        // Being kicked out of the data channel shows the same single-button exit dialog, with a
        // message about another device using the account.
        SingleButtonDialog(activity,"提示","另外一台设备登陆了您的账号在上课","退出",false) {
            activity.finish()
        }
    }

    // Samples are timestamped when they arrive. The teacher's own id feeds the teacher average,
    // and any other id feeds that participant's average. Ids with no participant are skipped by
    // the safe calls.
    override fun onNetworkQuality(userID: Long, txQuality: Int, rxQuality: Int) {
        //统计网络的情况，用于反馈
        val quality = SCNetworkQuality(System.currentTimeMillis(),txQuality,rxQuality)
        if (userID == LoginManager.getUserId().toLong()) {
            //老师的数据
            SCDataModelBean.mOngoingCourse!!.mTeacherAvgNetworkQuality.addNetworkQuality(quality)
        }else {
            SCDataModelBean.mOngoingCourse!!.findParticipant(userID)?.mAvgAudioVideoQuality?.addNetworkQuality(quality)
        }

    }

    override fun onRemoteAudioStats(userID: Long, quality: Int, networkTransportDelay: Int, jitterBufferDelay: Int, audioLossRate: Int, numChannels: Int, receivedSampleRate: Int, receivedBitrate: Int, totalFrozenTime: Int, frozenRate: Int) {
        //统计网络的情况，用于反馈
        val statistics = SCAudioStatistics(System.currentTimeMillis(),quality,networkTransportDelay,jitterBufferDelay,audioLossRate,numChannels,receivedSampleRate,totalFrozenTime,frozenRate,receivedBitrate)
        SCDataModelBean.mOngoingCourse!!.findParticipant(userID)?.mAvgAudioVideoQuality?.addAudioStaticstics(statistics)
    }

    override fun onRemoteVideoStats(userID: Long, width: Int, height: Int, receivedBitrate: Int, decoderOutputFps: Int, rendererOutputFps: Int, packetLossRate: Int, rxStreamType: Int, frozenRate: Int, totalFrozenTime: Int)
    {
        //统计网络的情况，用于反馈
        val statistics = SCVideoStatistics(System.currentTimeMillis(),width, height, receivedBitrate, decoderOutputFps, rendererOutputFps, packetLossRate, rxStreamType,frozenRate,totalFrozenTime)
        // Video samples go only to a known participant's average, in the callback's own argument
        // order.
        SCDataModelBean.mOngoingCourse!!.findParticipant(userID)?.mAvgAudioVideoQuality?.addVideoStatistics(statistics)

        SCEventFeedBackModel.findSessionWithUid(userID)
    }

    // Volume levels are dropped once the activity is finishing or destroyed, so the user list is
    // never touched after teardown.
    override fun onAudioVolumeIndication(speakers: List<SCAudioVolumeInfo>, totalVolume: Int) {
        val broadcastActivity = mMethodService.broadcastActivity
        if (!broadcastActivity.isDestroyed && !broadcastActivity.isFinishing){
            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateUserVolumeLevel(speakers.toMutableList(), totalVolume)
        }
    }
    // This stores the latest audio state and reason on the participant and refreshes the list
    // without the flag set. State 1 starts a frozen interval. Any other state closes an open
    // interval, e.g. start 1000 and now 4000 adds 3000 to audioFrozenDuration and resets the start
    // to 0.
    override fun remoteAudioStateChange(userID: Long, state: Int, reason: Int) {

        // The audio, video and media-channel callbacks query with true, while the data-channel
        // callbacks pass false.
        if (SCDataModelBean.mOngoingCourse!!.checkStudentStatus(userID, true)) {
            sendStudentInfoQueryToServer(userID)
        }

        val broadcastActivity: SCLiveBroadCastActivity = mMethodService.broadcastActivity
        val theParticipant = SCDataModelBean.mOngoingCourse!!.findParticipant(userID)
        if (theParticipant != null) {
            theParticipant.mAudioState = state
            theParticipant.mAudioReason = reason

            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)

            val currentTime = System.currentTimeMillis()
            var session = SCEventFeedBackModel.findSessionWithUid(userID)
            if(state == 1){
                //原地停留
                session?.audioFrozenStartTime = currentTime
            }else {
                if(session != null && session.audioFrozenStartTime != 0L){
                    session.audioFrozenDuration += currentTime - session.audioFrozenStartTime
                    session.audioFrozenStartTime = 0
                }
            }

        }
    }

    // This mirrors the audio version for video fields. It is also reached from the camera-video
    // status action, which posts it to the main thread.
    override fun remoteVideoStateChange(userID: Long, state: Int, reason: Int) {
        if (SCDataModelBean.mOngoingCourse!!.checkStudentStatus(userID, true)) {
            sendStudentInfoQueryToServer(userID)
        }

        val broadcastActivity: SCLiveBroadCastActivity = mMethodService.broadcastActivity
        val theParticipant = SCDataModelBean.mOngoingCourse!!.findParticipant(userID)
        if (theParticipant != null) {
            theParticipant.mVideoState = state
            theParticipant.mVideoReason = reason

            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(false)



            val currentTime = System.currentTimeMillis()
            var session = SCEventFeedBackModel.findSessionWithUid(userID)
            if(state == 1){
                //原地停留
                session?.videoFrozenStartTime = currentTime
            }else {
                if(session != null && session.videoFrozenStartTime != 0L){
                    session.videoFrozenDuration += currentTime - session.videoFrozenStartTime
                    session.videoFrozenStartTime = 0
                }
            }
        }
    }

    // Going offline on the data channel only clears the data-joined flag. Seat changes are left to
    // checkLiveRoomUserState, posted with false.
    override fun userGetOfflineData(userID: Long) {
        Logger.d("OfflineData " + userID + " ")

        if (SCDataModelBean.mOngoingCourse!!.checkStudentStatus(userID, false)) {
            sendStudentInfoQueryToServer(userID)
        }

        mMethodService.broadcastActivity
        val theParticipant = SCDataModelBean.mOngoingCourse!!.findParticipant(userID)
        if (theParticipant != null) {
            theParticipant.mClassJoinedInData = false

            Handler(Looper.getMainLooper()).post {
                checkLiveRoomUserState(theParticipant,false)
            }
        }
    }


    // Going offline on the media channel clears the media flag, the background state and the
    // permission timestamp, disables writing, resets the quality averages and revokes writing
    // permission. The user list is then refreshed and remote rendering is set up with false.
    override fun userGetOfflineRTC(userID: Long) {
        Logger.d("OfflineRTC  userId=" + userID + " ")

        if (SCDataModelBean.mOngoingCourse!!.checkStudentStatus(userID, true)) {
            sendStudentInfoQueryToServer(userID)
        }

        val broadcastActivity: SCLiveBroadCastActivity = mMethodService.broadcastActivity
        val theParticipant = SCDataModelBean.mOngoingCourse!!.findParticipant(userID)
        if (theParticipant != null) {
            theParticipant.mClassJoinedInMedia = false
            theParticipant.mTimeStampInBackground = 0
            theParticipant.mInBackgroundType = -1
            theParticipant.mTimeStampPermissionResponse = 0
            if (theParticipant.mWritingEnabled) {
                mPropertyService.mStudentWritingManager.enableStudentWriting(false, userID)
            }
            theParticipant.mAvgAudioVideoQuality.clear()

            //revoke writing permission
            if (theParticipant.mWritingEnabled) {
                mMethodService.revokeWriting(1, userID)
                theParticipant.mWritingEnabled = false
                // The contains check makes removal a no-op for ids already absent from the writing
                // list.
                if (SCDataModelBean.mOngoingCourse!!.mListOfWritingEnableStudents.contains(userID)) {
                    SCDataModelBean.mOngoingCourse!!.mListOfWritingEnableStudents.remove(userID)
                }
            }
            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.setupRemoteRender(userID, mPropertyService.mRealTimeManager, false)

            // The refresh flag is set so the user info list is reloaded later.
            mPropertyService.mIsNeedRefreshUserInfoList = true


            val currentTime = System.currentTimeMillis()
            var session = SCEventFeedBackModel.findSessionWithUid(userID)
            // Both durations grow by the time since their start, and both starts reset to 0. For
            // example, starts at 10000 and now at 70000 add 60000 each. Only audioStartTime is
            // checked, so a session never started on the media channel adds nothing.
            if (session != null && session.audioStartTime != 0L) {
                session.audioDuration += (currentTime - session.audioStartTime)
                session.videoDuration += (currentTime - session.videoStartTime)
                session.audioStartTime = 0
                session.videoStartTime = 0
            }
        }
    }

    override fun userGetOnlineData(userID: Long) {
        Logger.d("LiveBroadcast:  userGetOnlineData userId=" + userID + " ")

        // Any data-channel arrival sets the new-student flag, even before the participant is
        // known.
        SCDataModelBean.mOngoingCourse!!.mIsANewStudentEnterInSeconds = true

        if (SCDataModelBean.mOngoingCourse!!.checkStudentStatus(userID, false)) {
            sendStudentInfoQueryToServer(userID)
        }

        // A returning student starts without writing permission and is removed from the writing
        // list. The seat decision is posted with true.
        val theParticipant = SCDataModelBean.mOngoingCourse!!.findParticipant(userID)
        if (theParticipant != null) {
            theParticipant.mClassJoinedInData = true
            theParticipant.mTimeStampInBackground = 0
            theParticipant.mInBackgroundType = -1
            theParticipant.mWritingEnabled = false
            if (SCDataModelBean.mOngoingCourse!!.mListOfWritingEnableStudents.contains(userID)) {
                SCDataModelBean.mOngoingCourse!!.mListOfWritingEnableStudents.remove(userID)
            }

            Handler(Looper.getMainLooper()).post {
                checkLiveRoomUserState(theParticipant, true)
            }
        }
    }

    // Media-channel arrival resets background and writing state, disables student writing and sets
    // up remote rendering with true. It also marks now as the session's audio and video start
    // times, which the media-offline callback later accumulates.
    override fun userGetOnlineRTC(userID: Long) {
        Logger.d("OnlineRTC " + userID + " ")

        if (SCDataModelBean.mOngoingCourse!!.checkStudentStatus(userID, true)) {
            sendStudentInfoQueryToServer(userID)
        }

        val broadcastActivity: SCLiveBroadCastActivity = mMethodService.broadcastActivity
        val theParticipant = SCDataModelBean.mOngoingCourse!!.findParticipant(userID)
        if (theParticipant != null) {
            theParticipant.mClassJoinedInMedia = true
            theParticipant.mTimeStampInBackground = 0
            theParticipant.mInBackgroundType = -1
            theParticipant.mWritingEnabled = false
            if (SCDataModelBean.mOngoingCourse!!.mListOfWritingEnableStudents.contains(userID)) {
                SCDataModelBean.mOngoingCourse!!.mListOfWritingEnableStudents.remove(userID)
            }
            mPropertyService.mStudentWritingManager.enableStudentWriting(false, userID)


            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.setupRemoteRender(userID, mPropertyService.mRealTimeManager, true)

            val currentTime = System.currentTimeMillis()
            val baseStatistics = SCEventFeedBackModel.findSessionWithUid(userID)
            baseStatistics?.audioStartTime = currentTime
            baseStatistics?.videoStartTime = currentTime

            mPropertyService.mIsNeedRefreshUserInfoList = true
        }
    }

    // The teacher's own video fallback sets the muted flag and uses reason 5 while in fallback and
    // 6 when restored, then refreshes the teacher's session view.
    override fun onLocalVideoFallbackToAudio(isFallBackToAudio: Boolean) {
        val broadcastActivity : SCLiveBroadCastActivity = mMethodService.broadcastActivity
        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = isFallBackToAudio
        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMutedReason = if (isFallBackToAudio) 5 else 6
        broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
    }

    override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
        super.onAudioMixingStateChanged(state, errorCode)
        // The audio play layout's player takes precedence over the live player view, and with
        // neither open the state is ignored.
        val mediaPlayer = if(mPropertyService.mAudioPlayLayout != null){
            mPropertyService.mAudioPlayLayout?.getVideoPlayer()
        }else if (mPropertyService.mLivePlayerView != null){
            mPropertyService.mLivePlayerView?.getVideoPlayer()
        }else {
            null
        }
        // Only states 710, 711, 713 and 714 are forwarded, to start, pause, completion and error.
        // Any other state does nothing.
        when (state) {
            710 ->
                mediaPlayer?.onStartAudioPlay()

            711 ->
                mediaPlayer?.onPauseAudioPlay()

            713 ->
                mediaPlayer?.onCompletionAudioPlay()
            714 -> //播放出错
                mediaPlayer?.onErrorToPlay()
        }
    }

    override fun onCheckAudioMixingPosition() {
        super.onCheckAudioMixingPosition()

        // The player is chosen with the same precedence as for mixing state changes.
        val mediaPlayer = if(mPropertyService.mAudioPlayLayout != null){
            mPropertyService.mAudioPlayLayout?.getVideoPlayer()
        }else if (mPropertyService.mLivePlayerView != null){
            mPropertyService.mLivePlayerView?.getVideoPlayer()
        }else {
            null
        }
        mediaPlayer?.onCheckAudioDuration()
    }


    private fun sendStudentInfoQueryToServer(userId : Long) {
        // The id is sent as a string together with the current course schedule id. The participant
        // list is only updated once that request is answered.
        mPropertyService.mViewModel.requestCourseScheduleParticipant(mPropertyService.mCourseScheduleId,userId.toString())
    }

    // This decides seat changes when a student's data connection changes. Nothing happens before
    // teaching starts, for non-students or for newly added students. Both branches, and the
    // guard-passing no-op case, end by bumping mFastPushCourseInfo and setting the refresh flag.
    private fun checkLiveRoomUserState(theStudent : ParticipantBean,isOnline:Boolean) {
        if (!mPropertyService.mTeachingStarted)return //上课之前
        if (theStudent.role() != Role.STUDENT)return //不是学生
        if (SCDataModelBean.mOngoingCourse!!.mArrayOfNewlyAddedStudents.contains(theStudent))return

        val currentActivity = mMethodService.broadcastActivity
        if (isOnline) {
            //上线，判断是否到了最大连麦人数
            if (!theStudent.mInsideBlackroom && theStudent.mClassJoinedInData && !theStudent.mSelectedToVideoRoom){
                val count = currentActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.numOfInVideoRoomStudents()
                // At or over the maximum, a matched student is replaced. If no match is found, the
                // returning student is not seated, but the audio and blackroom updates below still
                // run.
                if (count >= SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                    val studentId = currentActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.matchNeedLeaveLiveRoomStudent()
                    if (studentId != null) {
                        currentActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.removeRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, studentId)
                        currentActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager,theStudent.userBriefInfo!!.userId.toLong(),theStudent.getUserRemarkName())

                        Logger.d("RealTime LiveState Check onLine : ${theStudent.userBriefInfo!!.userId}  replace $studentId")
                    }
                }else {
                    currentActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager,theStudent.userBriefInfo!!.userId.toLong(),theStudent.getUserRemarkName())

                    Logger.d("RealTime LiveState Check onLine : ${theStudent.userBriefInfo!!.userId}")
                }
                //设置音频开启或暂停
                theStudent.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                theStudent.mInsideBlackroom = false
                if(SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(theStudent.userBriefInfo!!.userId)){
                    SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.remove(theStudent.userBriefInfo!!.userId)
                }
                currentActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
            }
        }else {
            //掉线就要放等待区
            if (!theStudent.mClassJoinedInData && theStudent.mSelectedToVideoRoom) {
                currentActivity.mPopoverInterface.moveStudentToListenAreForce(theStudent.userBriefInfo!!.userId.toLong())

                //让等待区的人第一个连麦上，第一个用来顶替掉线的那个的人
                val match = SCDataModelBean.mOngoingCourse!!.listOfParticipantsNotInVideoRoomNotInBlackRoom()
                if (match.isNotEmpty()) {
                    // Candidates joined on data come first, because false sorts before true. Ties
                    // go to the smaller background timestamp. For example, A (joined, 0), B
                    // (joined, 500) and C (not joined, 0) sort as A, B, C, so A is seated.
                    match.sortWith(compareBy<ParticipantBean>({ !it.mClassJoinedInData }, { it.mTimeStampInBackground }))

                    val theFirstStudent = match[0]
                    currentActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager,theFirstStudent.userBriefInfo!!.userId.toLong(),theFirstStudent.getUserRemarkName())
                    //设置音频开启或暂停
                    theFirstStudent.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                    Logger.d("RealTime LiveState Check offLine : ${theStudent.userBriefInfo!!.userId}  with ${theFirstStudent.userBriefInfo!!.userId}")
                }
            }
        }
        // This runs for every student that passed the guards, whichever branch ran and whether or
        // not a seat changed.
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1
        mPropertyService.mIsNeedRefreshUserInfoList = true
    }

    // A null argument leaves that flag unchanged. startTeaching is called on every update that
    // finds both flags true, so each later connected event calls it again.
    private fun updateNetworkStatus(mediaConnected:Boolean?,dataConnected:Boolean?) {
        if (mediaConnected != null) {
            mPropertyService.mMediaConnected = mediaConnected
        }
        if (dataConnected != null) {
            mPropertyService.mDataConnected = dataConnected
        }
        if (mPropertyService.mDataConnected && mPropertyService.mMediaConnected) {
            //开始教学
            mMethodService.startTeaching()
        }
    }
}
