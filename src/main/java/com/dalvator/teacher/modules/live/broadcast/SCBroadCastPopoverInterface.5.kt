package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Rect
import android.util.Size
import android.view.View
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStartOnsiteWork
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCAnswerQuestionUserBean
import com.dalvator.teacher.modules.live.exercises.choicequestion.multiple.SCChoiceQuestionLayout
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCOnsiteHomeworkLayout
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCSingleOnsiteData
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestBlackRoomData
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface

/**
 * Handles popover callbacks for the live broadcast, acting on the ongoing course in
 * SCDataModelBean.
 */
class SCBroadCastPopoverInterface(method: SCLiveBroadCastActivity.SCBroadCastMethodService,
                                  property: SCBroadCastPropertyService) :
    SCPopoverInterface,
    SCCameraStateInterface {

    val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService = method
    val mPropertyService: SCBroadCastPropertyService = property

    override fun blackRoomIconClicked(anchorView: View) {
        Logger.d("LiveBroadcast: responseFromPopover 老师点击了黑屋学生")
        mPropertyService.getMLivePopoverManager().let {
            // Any open popover is released first, so it closes even when the list is empty and
            // only a toast follows.
            it.release()
            var activity = mMethodService.getBroadcastActivity()
            val participantArray = arrayListOf<ParticipantBean>()
            // The shared participants list is sorted in place, so black-room students are listed
            // in that order.
            SCDataModelBean.mOngoingCourse?.participants?.sortWith(ParticipantDescendingComparator1())
            SCDataModelBean.mOngoingCourse?.participants?.forEach {
                if (it.mInsideBlackroom) {
                    participantArray.add(it)
                }
            }
            val boolCanEdit: Boolean = SCDataModelBean.mOngoingCourse?.isOrgCanEdit() ?: false
            val popoverRequestData = SCPopoverRequestBlackRoomData(
                SCDataModelBean.mOngoingCourse!!.getCourseCategoryType() ?: "", participantArray,
                boolCanEdit)
            if (participantArray.isEmpty()) {
                activity.toast("没有学生在黑屋")
            } else {
                it.showPopoverWindow(7, anchorView, 3, Size(0, 0), LoginManager.userId.toLong(), popoverRequestData, null)
            }
        }
    }

    private fun refreshUserList() {
        var activity = mMethodService.getBroadcastActivity()
        val videoNum = activity.userListLayout.mUserListManager.numOfInUserListStudents()
        if (videoNum != SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
            if (videoNum > SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                // 视频数量大于可显示视频数量，需要压回下面
                val numToMoveDown = videoNum - SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents
                val studentIdList = activity.userListLayout.mUserListManager.listOfVideoViewsOlderthan(0)
                // When the video views number no more than the surplus, all of them move down,
                // even students picked for talk; otherwise picked students and ids with no
                // participant are skipped. Example: a limit of 6 with 8 videos gives a surplus of
                // 2; a list of 2 views moves both.
                val sectiToMoveAll = (studentIdList.size <= numToMoveDown)
                var idx: Int = 0
                for (studentId in studentIdList) {
                    if (sectiToMoveAll) {
                        activity.mPopoverInterface.moveStudentToListenAreForce(studentId)
                        idx += 1
                    } else {
                        val student = SCDataModelBean.mOngoingCourse!!.findParticipant(studentId)
                        if (student != null && !student.mPickedForTalk) {
                            activity.mPopoverInterface.moveStudentToListenAreForce(studentId)
                            idx += 1
                        }
                    }
                    // idx counts only students actually moved, so the loop stops once the surplus
                    // is cleared; with too few eligible students it ends short of that count.
                    if (idx == numToMoveDown)
                        break
                }
            } else if (videoNum < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                // 视频数量小于可显示视频数量，
                // 按排序依次把符合条件的学生视频显示出来，直到达到上限
                if (SCDataModelBean.mOngoingCourse!!.participants != null) {
                    // Sorting reorders the shared participants list in place, so candidates fill
                    // the free video slots in comparator order.
                    SCDataModelBean.mOngoingCourse?.participants?.sortWith(ParticipantDescendingComparator2())
                    val participantArray = SCDataModelBean.mOngoingCourse!!.participants!!
                    for (participant in participantArray) {
                        if (participant.userBriefInfo != null
                                && !participant.mSelectedToVideoRoom && participant.mClassJoinedInData
                                && !participant.mInsideBlackroom && !participant.mPickedForTalk) {
                            // The room count is read again on every pass rather than once before
                            // the loop, and adding stops at the first pass that finds the limit
                            // reached.
                            val numOfVideoStudents = activity.userListLayout.mUserListManager.numOfInVideoRoomStudents()
                            if (numOfVideoStudents < SCDataModelBean.mOngoingCourse!!.mMaxNumOfStudents) {
                                activity.userListLayout.mUserListManager.addRemoteAgoraUserVideo(mPropertyService.getMRealTimeManager(), participant.userBriefInfo!!.userId.toLong(), participant.getUserRemarkName())
                                participant.mShouldAudioOn = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
                            } else {
                                break
                            }
                        }
                    }
                }
            }
            // The course info push counter is bumped only when the video count differed from the
            // limit, but the refresh flag below is set on every call.
            SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1
        }
        mPropertyService.setMIsNeedRefreshUserInfoList(true)
    }

    fun sendStudentStatusToPopover(studentID: Long) {
        val student = SCDataModelBean.mOngoingCourse!!.findParticipant(studentID)
        // An unknown student id sends nothing to the popover.
        student?.let {
            val popoverData = student.calculatePopoverRequestParams(true, true, SCDataModelBean.mOngoingCourse!!.isPayForCommuniaction())
            popoverData.setMClassType(SCDataModelBean.mOngoingCourse!!.getCourseCategoryType() ?: "")
            mPropertyService.getMLivePopoverManager().sendMessageToPopover(1, studentID, popoverData)
        }
    }

    private fun startHomeworkImmediate(mapOfFormalStudent: HashMap<Long, SCSingleOnsiteData>) {
        Logger.d("LiveBroadcast: responseFromPopover 打开拍照答题答题器")
        val activity = mMethodService.getBroadcastActivity()
        activity.mDesktopLayout.updateAnswerCountOfStudent(0)
        activity.mDesktopLayout.updateHomeworkTitle(2)
        // Page turning stays locked while the onsite homework answerer is open.
        activity.drawingLayout.enableTurnPage(false, "拍照答题中禁止翻页")

        // A new homework layout is built on every call and sized to the current bounds of
        // screenLayout.
        mPropertyService.setMOnsiteHomeworkLayout(SCOnsiteHomeworkLayout(activity.screenLayout.context))
        mPropertyService.getMOnsiteHomeworkLayout()!!.initWithRect(Rect(activity.screenLayout.left, activity.screenLayout.top,
            activity.screenLayout.right, activity.screenLayout.bottom), activity.mOnSiteHomeworkInterface,
            SCDataModelBean.getNextEntityID(true), mapOfFormalStudent)
        activity.screenLayout.addView(mPropertyService.getMOnsiteHomeworkLayout())

        activity.userListLayout.mUserListManager.updateStudentVideoSession(true)

        val controlAction = SCControlStartOnsiteWork()
        controlAction.mMaterialID = activity.drawingLayout.getMDrawManager().mMaterialID
        controlAction.mPageNum = activity.drawingLayout.getMDrawManager().mPageNum
        controlAction.mDurationTime = 100
        // The homework id comes from the layout built above, so the layout must be initialized
        // before the control action is queued.
        controlAction.mOnsiteHomeworkID = mPropertyService.getMOnsiteHomeworkLayout()!!.mHomeworkID
        mPropertyService.getMRealTimeManager().enqueueControlActionForSending(controlAction)
    }

    internal fun startChoiceQuestion(mChoiceQuestionType: Int, rightAnswers: List<String>, optionNumbers: Int, durationTime: Int, isPromptAnswerNumber: Boolean) {
        Logger.d("LiveBroadcast: responseFromPopover 打开选择题答题器")
        val activity = mMethodService.getBroadcastActivity()
        activity.mDesktopLayout.temporarilyHideView()
        activity.mDesktopLayout.updateAnswerCountOfStudent(0)
        activity.mDesktopLayout.updateHomeworkTitle(1)
        val mapOfStudent = ArrayList<SCAnswerQuestionUserBean>()
        SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
            if (it.mClassJoinedInData) {
                // A participant without user info gets id 0.
                val student = SCAnswerQuestionUserBean(it.getUserRemarkName(), it.userBriefInfo?.userId?.toLong()?:0L, null)
                mapOfStudent.add(student)
            }
        }
        var mChoiceQuestionID = SCDataModelBean.getNextEntityID(true)
        // The choice-question layout is created and attached to the screen only once, then
        // re-initialized with a new entity id on each start.
        if (mPropertyService.getMChoiceQuestionLayout() == null) {
            mPropertyService.setMChoiceQuestionLayout(SCChoiceQuestionLayout(activity))
            activity.screenLayout.addView(mPropertyService.getMChoiceQuestionLayout())
        }
        mPropertyService.getMChoiceQuestionLayout()!!.initialize(mChoiceQuestionType, activity.getMChoiceQuestionInterface(),
            mapOfStudent, rightAnswers, optionNumbers, durationTime, isPromptAnswerNumber, mChoiceQuestionID)
        // The timer starts only after initialize has set the duration.
        mPropertyService.getMChoiceQuestionLayout()!!.startTimer()
        mPropertyService.getMChoiceQuestionLayout()!!.show()

        activity.drawingLayout.enableTurnPage(false, "正在做选择题禁止翻页")

        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo = SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo + 1

        SCDataModelBean.mOngoingCourse?.mStudentStatusCollector?.put(SCDataModelBean.mOngoingCourse!!.getCurrentAllOnlineParticipants()
            , 2, System.currentTimeMillis())
    }

}
