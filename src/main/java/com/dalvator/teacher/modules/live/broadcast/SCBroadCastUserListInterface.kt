/*
 * Turns user-list events from the live broadcast screen into calls on the activity's method
 * service, the property service's managers and the shared `SCDataModelBean.mOngoingCourse` model.
 * Most handlers forward straight through. `updateUserListSize` resizes the list from a drag delta,
 * switches it between minimized and expanded, and moves student views between the user list and
 * the desktop layout. Popover handlers build request data from the ongoing course before asking
 * the popover manager to show a window. Several methods use `!!` on `mOngoingCourse`, so a course
 * must be set before they run.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentPermissionInfo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.panels.teachingplan.SCTeachingPlanLayout
import com.dalvator.teacher.modules.live.popovers.SCLivePopoverManager
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestLiveBystanderData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestLiveParticipantData
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse
import com.dalvator.teacher.modules.live.userlist.SCUserListInterface
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

/**
 * Keeps no state of its own: every view is looked up by id on the broadcast activity at call time,
 * and the two services hold the shared managers.
 */
class SCBroadCastUserListInterface(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService, private val mPropertyService: SCBroadCastPropertyService) : SCUserListInterface {

    override fun isInOnsiteHomework(): Boolean {
        return mPropertyService.mOnsiteHomeworkLayout != null
    }

    override fun studentIconClicked(studentView: View, studentID: Long) {
        mMethodService.commonStudentIconClicked(studentView, studentID)
    }

    override fun teacherIconClicked(teacherView: View) {
        mMethodService.commonTeacherIconClicked(teacherView)
    }

    override fun bystanderIconClicked(view: View) {
        onBystanderIconClicked(view)
    }

    override fun moveStudentToVideoRoom(userId: Long) {
        mMethodService.broadcastActivity.mPopoverInterface.moveStudentToVideoRoom(userId)
    }

    /**
     * The return value is true when the list ends up expanded and false when it is collapsed or
     * the resize is refused. When refused, nothing changes.
     */
    override fun updateUserListSize(x: Float, y: Float): Boolean {
        val mBroadcastActivity = mMethodService.broadcastActivity
        val minWidth = mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).width
        val minHeight = mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).height
        // `x` drives the width change and `y` drives the height change, whatever the local names
        // suggest.
        val moveUp = x.toInt()
        val moveLeft = y.toInt()
        // Growing is refused when the manager cannot fit the new width. Shrinking is refused when
        // the manager disallows zooming out.
        if (moveUp > 0 && !mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.canExpand(minWidth + moveUp)) {
            return false
        } else if (moveUp < 0 && !mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.canZoomOut()) {
            return false
        }
        val isExpand: Boolean
        val newWidth: Int
        // Example: width 100 px and x = -70 gives 30 px. If 40 dp is more than 30 px on this
        // screen, the list collapses to 10 px wide. The desktop is still told 30, the unclamped
        // width.
        if (moveUp < 0 && minWidth + moveUp < DisplayUtils.dp2px(mBroadcastActivity, 40f)) {
            mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).adjustWidth(10)
            mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).updateViewSize(Size(10, minHeight + moveLeft), mPropertyService.mRealTimeManager)
            // Student views are moved to the desktop only on the change from expanded to
            // minimized, so repeated drags while collapsed do not relocate them again.
            if (!mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize) {
                mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize = true
                moveStudentListToDesktop()
            }
            mBroadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateLocation(minWidth + moveUp)
            isExpand = false
            newWidth = 10
        } else {
            newWidth = minWidth + moveUp
            mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).adjustWidth(newWidth)
            mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).updateViewSize(Size(newWidth, minHeight + moveLeft), mPropertyService.mRealTimeManager)
            // This is the reverse change. Views move back before the flag is cleared, because the
            // check reads the old state.
            if (mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize) {
                moveStudentListToUserList()
            }
            mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize = false
            mBroadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateLocation(newWidth)
            isExpand = true
        }
        // This check uses the unclamped width. A drag past 100 dp hides the menu list with a 400
        // ms animation.
        if (minWidth + moveUp > DisplayUtils.dp2px(mBroadcastActivity, 100)) {
            mPropertyService.mAnimationManager.hideMenuListAnimation(400L)
        }
        // Every accepted resize updates the drawing layout, marks the size as adjusted, and asks
        // the record layout to recompute its rect.
        mMethodService.adjustDrawLayout(newWidth, 0)
        mPropertyService.mHasAdjustSize = true
        mBroadcastActivity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).needCalcRect(null)
        return isExpand
    }

    /**
     * Resizes the list to 270 dp wide at its current height. The user list then releases the
     * student and public-message views before the desktop takes them. Finally the writing-tools
     * and teaching-plan panels are closed.
     */
    fun moveStudentListToDesktop() {
        val mBroadcastActivity = mMethodService.broadcastActivity
        mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).updateViewSize(Size(DisplayUtils.dp2px(mBroadcastActivity, 270f), mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).height), mPropertyService.mRealTimeManager)
        mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).relocatedStudentViewAndPublicMessageView(false)
        mBroadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).relocatedStudentViewAndPublicMessageView(true)
        hideOtherShowingPanel()
    }

    /**
     * Reapplies the list's current width and height. It hands the views back in the opposite
     * order: the desktop releases them first, then the user list takes them.
     */
    fun moveStudentListToUserList() {
        val mBroadcastActivity = mMethodService.broadcastActivity
        mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).updateViewSize(Size(mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).width, mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).height), mPropertyService.mRealTimeManager)
        mBroadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).relocatedStudentViewAndPublicMessageView(false)
        mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).relocatedStudentViewAndPublicMessageView(true)
    }

    override fun updateRecordGuideMarginTop(marginTop: Int) {
        mPropertyService.mRecordGuideLayout?.updateMarginTop(marginTop)
    }


    override fun slideStart() {
        mMethodService.broadcastActivity.userSlideStart()
    }


    override fun slideFinished() {
        // The default implementation runs first, then the activity's slide-finish handling, then
        // the teacher video session is refreshed in the list manager.
        super.slideFinished()
        val mBroadcastActivity = mMethodService.broadcastActivity
        mBroadcastActivity.userSlideFinish()
        mBroadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
    }

    override fun menuTriggered() {

    }

    override fun userClickInputPublicMessage(view: View) {
        // Anchored on the tapped view with a fixed 100x100 size, user id 0 and no request data.
        mPropertyService.mLivePopoverManager.showPopoverWindow(SCLivePopoverManager.POPOVER_SEND_PUBLIC_MESSAGE, view, 3, Size(100, 100), 0L, null, null)
    }

    override fun clickPublicMessageControlIcon(isMute: Boolean) {
        // Both branches increment `mFastPushCourseInfo`, so the counter rises once per click
        // whichever way the flag is set. This requires an ongoing course.
        if (isMute) {
            SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed = false
            SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
        } else {
            SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed = true
            SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
        }
    }

    private fun onBystanderIconClicked(view: View) {
        // Sorts the shared model's bystander list in place, newest join data first, so any other
        // reader of that list also sees this order.
        SCDataModelBean.mOngoingCourse?.let { course ->
            course.bystanders?.sortByDescending { it.mClassJoinedInData }
        }
        // A null category becomes an empty string and a null bystander list is passed through as
        // is. The `!!` means a missing course throws here.
        val data = SCPopoverRequestLiveBystanderData(SCDataModelBean.mOngoingCourse!!.courseCategoryType ?: "", SCDataModelBean.mOngoingCourse?.bystanders, SCDataModelBean.mOngoingCourse?.isOrgCanEdit() ?: false)
        mPropertyService.mLivePopoverManager.showPopoverWindow(SCLivePopoverManager.POPOVER_BYSTANDER_ICON, view, 3, Size(0, 0), LoginManager.userId.toLong(), data, null)
    }

    private fun hideOtherShowingPanel() {
        mPropertyService.mStubManager.hideWritingToolsPanel()
        mMethodService.broadcastActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).hideNoAnimation()
    }

    /**
     * Builds a fresh list rather than sorting the model. Participants picked for talk or selected
     * to the video room are left out. The list is empty when there is no course or no
     * participants.
     */
    override fun lookMoreUserClicked() {
        val participantArray = arrayListOf<ParticipantBean>()
        SCDataModelBean.mOngoingCourse?.participants?.let {
            for (user in it) {
                if (user.mPickedForTalk || user.mSelectedToVideoRoom) {
                    continue
                } else {
                    participantArray.add(user)
                }
            }
        }
        participantArray.sortByDescending { it.mClassJoinedInData }
        val data = SCPopoverRequestLiveParticipantData(participantArray, SCDataModelBean.mOngoingCourse?.isOrgCanEdit() ?: false)
        // Unlike the bystander popover, this window is anchored to the user list layout, not to
        // the tapped view.
        mPropertyService.mLivePopoverManager.showPopoverWindow(SCLivePopoverManager.POPOVER_ALL_PARTICIPANT, mMethodService.broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout), 3, Size(0, 0), LoginManager.userId.toLong(), data, null)
    }

    override fun teacherFullScreenCameraClicked() {
        mMethodService.broadcastActivity.mPopoverInterface.setTeacherFullScreenVideo()
    }

    override fun teacherDownStageCliked() {
        val activity = mMethodService.broadcastActivity
        // For a recorded course, a synthetic popover response carrying the close code and the
        // teacher's id (0 if it cannot be parsed) is routed through the normal response handler
        // with -1. Otherwise the teacher is taken off stage directly.
        if (SCDataModelBean.isRecordCourse()) {
            val stageResponse = SCPopoverResponse()
            stageResponse.mResponseCode = SCPopoverResponse.RESPONSE_RECORD_HEAD_IMAGE_CLOSE
            stageResponse.mResponseUserID = LoginManager.userId.myToLong(0L)
            activity.mPopoverInterface.responseFromPopover(stageResponse, -1)
        } else {
            activity.mPopoverInterface.letTeacherOffStage()
        }
    }

    /**
     * The request targets the student and is addressed to the same id.
     */
    override fun requestPermission(userID: Long) {

        val requestPermisson = SCControlStudentPermissionInfo()
        requestPermisson.mTargetUserID = userID
        requestPermisson.mReceiptID = userID
        // A null teacher head image becomes an empty mask URL. The `!!` on the course still
        // requires one to be set.
        if (SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl == null) {
            requestPermisson.mMaskImageUrl = ""
        } else {
            requestPermisson.mMaskImageUrl = SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl!!
        }

        // Enqueue the permission request on the main thread
        val runnable = object : Runnable {
            override fun run() {
                mPropertyService.mRealTimeManager.enqueueControlActionForSending(requestPermisson)
            }
        }
        // A new Handler is created for each call. Posting defers the enqueue until the current
        // main-loop message finishes, even when this method is already running on the main thread.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    override fun sendWebMsg(body: String) {
        mMethodService.broadcastActivity.sendWebMsg(body)
    }
}
