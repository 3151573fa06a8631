package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.bean.Role
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface

// The user list layout of the broadcast activity
private val SCLiveBroadCastActivity.userListLayout: SCUserListLayout
    get() = findViewById(R.id.userListLayout)

class SCBroadCastPopoverInterface(
    private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
    private val mPropertyService: SCBroadCastPropertyService
) : SCPopoverInterface, SCCameraStateInterface {
    private fun moveStudentToBlackRoom(userId: Long) {

        Logger.d("LiveBroadcast: responseFromPopover 准备将学生 userid=" + userId + " 移动到黑屋")

        val context = mMethodService.getBroadcastActivity()

        // If no participant is found, nothing happens and the popover stays open.
        SCDataModelBean.mOngoingCourse!!.findParticipant(userId)?.let {
            // The popover is released before either the toast or the dialog is shown.
            mPropertyService.mLivePopoverManager.release()

            if (it.mInsideBlackroom) {
                Logger.d("LiveBroadcast: responseFromPopover 准备将学生 userid=" + userId + " 已经在黑屋不能再次移动")
                context.toast("此学生已经在小黑屋了")
            } else {
                TwoButtonDialog(
                    context,
                    "提示",
                    "是否要将此学生关进小黑屋。（除非您把他拉出来，他不会有声音和视频的交流）",
                    "取消",
                    "关进去",
                    true,
                    {},
                {
                    Logger.d("LiveBroadcast: responseFromPopover 已经将 userid=" + userId + " 移动到黑屋")
                    // Send offstage before the flags below are cleared, because the check reads
                    // mPickedForTalk.
                    if (it.mPickedForTalk) {
                        mMethodService.sendStudentOffstage(userId)
                    }

                    if (it.mWritingEnabled) {
                        mMethodService.revokeWriting(0, userId)
                    }
                    it.mSelectedToVideoRoom = false
                    it.mPickedForTalk = false
                    it.mInsideBlackroom = true
                    // The contains check keeps the black-room list free of duplicate ids.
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
                        val numOfStu = context.userListLayout.mUserListManager.numOfInUserListStudents()
                        // A free slot is filled only if there are candidates, the limit is
                        // positive and the list holds fewer students than the limit. For example,
                        // with a limit of 4 and 3 shown, one student is added.
                        if (list.size > 0 && SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents > 0 && numOfStu < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents ) {

                            // Candidates are ordered by remark name, then userId, so the same
                            // student is picked each time. compareBy puts null names first.
                            list.sortWith(compareBy<ParticipantBean>({ it.userRemarkName }, { it.userBriefInfo?.userId }))

                            val theStudent = list.first()
                            context.userListLayout.mUserListManager.addRemoteAgoraUserVideo(
                                mPropertyService.mRealTimeManager,
                                theStudent.userBriefInfo!!.userId.toLong(),
                                theStudent.userRemarkName
                            )

                            theStudent.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                        }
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

    // Only participants with the STUDENT role are handled. For anyone else, the attempt is only
    // logged.
    fun moveStudentToVideoRoom(userId: Long) {
        val context = mMethodService.getBroadcastActivity()
        SCDataModelBean.mOngoingCourse!!.findParticipant(userId).let {
            if (it != null && it.role() == Role.STUDENT) {
                mPropertyService.mLivePopoverManager.release()

                // A student who is selected and also picked for talk passes this check, so a
                // student on stage can be brought back to the video room.
                if (it.mSelectedToVideoRoom && !it.mPickedForTalk) {
                    context.toast("此学生已经在互动区了")
                } else {

                    if (!it.mPickedForTalk) {
                        // The zero-capacity check only applies to students not picked for talk, so
                        // a student on stage can still be moved while the limit is 0.
                        if (SCDataModelBean.mOngoingCourse?.mMaxNumOfStudents == 0) {
                            Logger.d("LiveBroadcast: responseFromPopover 互动区人数设置的为0 不能将userid=" + userId + " 添加到互动区")

                            SingleButtonDialog(
                                context,
                                "",
                                context.getString(R.string.in_interactive_are_student_count_zero),
                                context.getStringExt(R.string.i_know)
                            )
                            // The return leaves moveStudentToVideoRoom itself, because let is
                            // inline, so no confirmation dialog is shown.
                            return
                        }
                    }
                    var descr = "把学生" + it.userRemarkName + "移到互动区？"
                    TwoButtonDialog(
                        context,
                        "提示",
                        descr,
                        "取消",
                        "好，移过去",
                        true,
                        null,
                    {
                        // The confirmation runs addStudentToVideoRoom, which decides whether a
                        // slot is free or another student must be swapped out.
                        addStudentToVideoRoom(it, userId)
                    })
                }
            } else {
                Logger.d("LiveBroadcast: responseFromPopover userId=" + userId + " 不是正式生")
            }
        }
    }

    private fun addStudentToVideoRoom(theStudent: ParticipantBean, userId: Long) {
        // State is checked again because it may change while the confirmation dialog is open.
        if (theStudent.mSelectedToVideoRoom && !theStudent.mPickedForTalk) {
            Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + " 已经在互动区  ")
        } else {
            val context = mMethodService.getBroadcastActivity()
            // A student on stage is sent offstage before a video slot is chosen.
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
                    theStudent.userRemarkName
                )
            } else {
                //检查 互动区 是否已经有老朋友了

                var mStudentIsInVidowRoom =
                    context.userListLayout.mUserListManager.mStudentIsInVidowRoom(userId)
                // -1 means the list manager found no oldest video view.
                val oldGuyID = context.userListLayout.mUserListManager.IDofOldestVideoView()

                if (oldGuyID != -1L && theStudent.userBriefInfo != null) {
                    if (mStudentIsInVidowRoom) {
                        Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + " 已经在互动区，并且人数超过了设置的最大人数，需要删除一个")
                        // The student is already shown, so nothing is added. The oldest view is
                        // removed only when the count is strictly above the limit, e.g. 5 shown
                        // with a limit of 4.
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
                            mPropertyService.mRealTimeManager, userId, theStudent.userRemarkName
                        )
                    }

                } else {
                    // This branch adds the student even if the video room is at its limit.
                    Logger.d("LiveBroadcast: responseFromPopover 学生userId=" + userId + " 只有一个学生并且这个学生在台上 添加自己到互动区")
                    // 只有一个学生并且这个学生在台上 添加自己到互动区
                    context.userListLayout.mUserListManager.addRemoteAgoraUserVideo(
                        mPropertyService.mRealTimeManager, userId, theStudent.userRemarkName
                    )
                }
            }
            // These flags are set the same way whichever branch placed the video.
            theStudent.mSelectedToVideoRoom = true
            theStudent.mPickedForTalk = false
            theStudent.mInsideBlackroom = false
            // Leaving the video room path also takes the student out of the black room and its id
            // list.
            if (SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(theStudent.userBriefInfo!!.userId)) {
                SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.remove(theStudent.userBriefInfo!!.userId)
            }
            // Audio follows the course's free-speaking setting, both here and for a student pulled
            // in after a black-room move.
            theStudent.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
            context.userListLayout.mUserListManager.updateStudentVideoSession(true)
            mPropertyService.mIsNeedRefreshUserInfoList = true
            SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1
        }
    }

}
