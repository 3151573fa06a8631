/*
 * Handles the teacher's choices in the broadcast's participant popover and turns them into calls
 * on the method service. Other popovers and non-Int actions go to the interface's default
 * handling. Most actions forward a user id passed in the popover's obj argument. Moving a student
 * to the listening area takes four steps: a confirmation, removal of the student's talk, writing
 * and video state, clearing of the blackroom marks, and promotion of one waiting student into a
 * free video slot. A forced variant does only the removal, with no role check, dialog or
 * promotion.
 */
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

/**
 * The two services are the only state held here. All course data is read from and written to the
 * shared SCDataModelBean.mOngoingCourse and mSelf, which must be non-null when these methods run.
 */
class SCBroadCastPopoverInterface(override val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
                                  override val mPropertyService: SCBroadCastPropertyService) : SCPopoverInterface, SCCameraStateInterface {

    override fun responseFromPopover(popover: SCLivePopoverRelease, action: Any?, obj: Any?) {
        // In every branch except the two self actions, obj must be the target's user id as a Long.
        // Any other type throws ClassCastException at the cast.
        if (popover == mPropertyService.mParticipantPopover && action is Int) {
            // An Int action that matches no branch is ignored and is not passed on to super.
            when (action) {
                SCParticipantPopover.ACTION_SELF_HANDS_DOWN -> {
                    // Hands-down acts on the teacher's own id from mSelf, converted to Long, so
                    // obj is not read.
                    mMethodService.sendStudentOffstage(SCDataModelBean.mSelf!!.userBriefInfo!!.userId.toLong())
                }
                SCParticipantPopover.ACTION_ONE_OFFSTAGE -> {
                    mMethodService.sendStudentOffstage(obj as Long)
                }

                SCParticipantPopover.ACTION_ONE_TO_LISTEN_AREA -> {
                    val userId = obj as Long
                    moveStudentToListenArea(userId)
                }
                SCParticipantPopover.ACTION_ONE_REVOKE -> {
                    mMethodService.revokeWriting(0, obj as Long)
                }
                SCParticipantPopover.ACTION_ONE_GAVE -> {
                    // The id is looked up as a participant before it is handed over;
                    // ACTION_SELF_GAVE below passes null in its place.
                    mMethodService.onDutyStudentSetChanged(SCDataModelBean.mOngoingCourse!!.participantWithId(obj as Long))
                }
                SCParticipantPopover.ACTION_SELF_GAVE -> {
                    mMethodService.onDutyStudentSetChanged(null)
                }
                SCParticipantPopover.ACTION_ONE_INVITE -> {
                    Logger.d("LiveBroadcast:点击了邀请发言");
                    mMethodService.inviteStudentOnstage(SCDataModelBean.mOngoingCourse!!.participantWithId(obj as Long))
                }

            }
        } else {
            super.responseFromPopover(popover, action, obj)
        }
    }

    /**
     * Returns without any change for unknown ids and non-students. Otherwise it either refuses
     * with a toast or a dialog, or leaves all state changes to the confirm callback of a
     * TwoButtonDialog.
     */
    private fun moveStudentToListenArea(userId: Long) {
        val broadcastActivity = mMethodService.broadcastActivity
        Logger.d("LiveBroadcast: responseFromPopover 准备将学生userId=${userId} 移动到听课区  ")
        val participant = SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
        if (participant != null && participant.role() == Role.STUDENT) {
            // The popover is released before any toast or dialog, so it closes whatever outcome
            // follows.
            mPropertyService.mLivePopoverManager.release()
            // A student who is neither selected to the video room nor in the blackroom already
            // counts as being in the listening area.
            if (!participant.mSelectedToVideoRoom && !participant.mInsideBlackroom) {
                Logger.d("LiveBroadcast: responseFromPopover 学生userId=${userId} 已经在听课区了")
                // 当前在听课区里边，是进入不了视频窗口的
                broadcastActivity.toast("此学生已经在听课区了")
                return
            }
            // 如果要移动涉及到老师要更多的逻辑判定，特别是老师的组内人数逻辑
            var userListCount = 0
            // Students on stage or in the video room need the headcount check. The remaining case
            // is a blackroom-only student, who goes straight to the confirm dialog below.
            if (participant.mPickedForTalk || participant.mSelectedToVideoRoom) {
                // Counts every participant with mClassJoinedInData who is outside the blackroom,
                // not only those in the video room. A null participant list counts as 0.
                userListCount = SCDataModelBean.mOngoingCourse!!.participants?.filter { it.mClassJoinedInData && !it.mInsideBlackroom }?.size ?: 0
                // The comparison is strict. With mMaxNumOfStudents at 4, five such participants
                // allow the move, while four lead to the refusal dialog.
                if (userListCount > SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                    TwoButtonDialog(broadcastActivity, "提示", "把学生${participant.userRemarkName}移到听课区？", "取消", "好，移过去", true, null, {
                        Logger.d("LiveBroadcast: responseFromPopover 已经将学生 userid=${userId} 移动到听课区")
                        // These checks read the flags before they are reset below. Clearing the
                        // flags first would skip the offstage, revoke and video removal calls.
                        if (participant.mPickedForTalk) {
                            mMethodService.sendStudentOffstage(userId)
                        }
                        if (participant.mWritingEnabled) {
                            mMethodService.revokeWriting(0, userId)
                        }
                        // The video tile is removed through the real-time manager only for
                        // students who had one.
                        if (participant.mSelectedToVideoRoom || participant.mPickedForTalk) {
                            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.removeRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, userId)
                        }
                        participant.mSelectedToVideoRoom = false
                        participant.mPickedForTalk = false
                        participant.mInsideBlackroom = false
                        // The blackroom list is keyed by user id, so the student is dropped from
                        // it as well as having mInsideBlackroom cleared.
                        if (SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.contains(participant.userBriefInfo!!.userId)) {
                            SCDataModelBean.mOngoingCourse!!.mListOfBlackRoomStudent.remove(participant.userBriefInfo!!.userId)
                        }
                        // 然后尝试把听课区的学生补上来
                        val listOfNotInVideo = SCDataModelBean.mOngoingCourse!!.listOfParticipantsNotInVideoRoomNotInBlackRoom().filter { it !== participant }.toMutableList()
                        // This count is read after the removal call above, so a freed tile can
                        // make room for the promotion.
                        val listCount = broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.numOfInUserListStudents()
                        // Promotion runs only when someone is waiting, the maximum is positive and
                        // the list is below it. With a maximum of 0, no one is moved up.
                        if (listOfNotInVideo.size > 0 && SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents > 0 && listCount < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                            // The earliest joiner goes first, with ties broken by the
                            // isolated-student index. For example, join orders 3, 1, 1 with
                            // indexes 0, 2, 1 pick the student with join order 1 and index 1.
                            listOfNotInVideo.sortWith(compareBy(ParticipantBean::mJoinOrderInClass, ParticipantBean::mIndexInUserListOfIsolatedStudent))
                            val movedParticipant = listOfNotInVideo.first()
                            broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, movedParticipant.userBriefInfo!!.userId.toLong(), movedParticipant.userRemarkName)
                            // The promoted student's audio follows the class-wide free-speaking
                            // setting.
                            movedParticipant.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                        }
                        // The next three steps run whether or not anyone was promoted: the video
                        // session is refreshed, the user info list is marked for refresh, and
                        // mFastPushCourseInfo is increased by one.
                        broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                        mPropertyService.mIsNeedRefreshUserInfoList = true
                        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1
                    })
                } else {
                    Logger.d("LiveBroadcast: responseFromPopover 互动区人数少于设置的count=${SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents} 不能将学生移动到听课区")
                    // Shown when the headcount is at or below mMaxNumOfStudents; no state changes.
                    SingleButtonDialog(broadcastActivity, "提示", broadcastActivity.getStringExt(R.string.move_student_to_listen_area_tip), broadcastActivity.getStringExt(R.string.i_know))
                }
            } else {
                // The confirm callback repeats the same removal, promotion and refresh steps as
                // the branch above.
                TwoButtonDialog(broadcastActivity, "提示", "把学生${participant.userRemarkName}移到听课区？", "取消", "好，移过去", true, null, {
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
                        listOfNotInVideo.sortWith(compareBy(ParticipantBean::mJoinOrderInClass, ParticipantBean::mIndexInUserListOfIsolatedStudent))
                        val movedParticipant = listOfNotInVideo.first()
                        broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.addRemoteAgoraUserVideo(mPropertyService.mRealTimeManager, movedParticipant.userBriefInfo!!.userId.toLong(), movedParticipant.userRemarkName)
                        movedParticipant.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                    }
                    broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
                    mPropertyService.mIsNeedRefreshUserInfoList = true
                    SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1
                })
            }
        } else {
            // This path does not release the popover, unlike the student path.
            Logger.d("LiveBroadcast: responseFromPopover 学生userId=${userId} 不是正式生")
        }

    }

    /**
     * Does the same removal as the confirm callback, but at once. There is no role check, dialog,
     * popover release, promotion, session update, refresh flag or counter increase. An id with no
     * matching participant is ignored.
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

}
