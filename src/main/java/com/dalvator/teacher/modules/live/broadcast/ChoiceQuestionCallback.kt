/*
 * Implements the choice-question callbacks for the broadcast activity. Completing a practice
 * re-shows the desktop, removes and clears the question layout, restores writing right, re-enables
 * page turning and records student status on the ongoing course. Minimizing shows the homework
 * control button and then, 300 ms later on the main thread, animates the question layout away.
 * Student taps are forwarded to the activity's popover interface.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCChoiceQuestionInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse

class ChoiceQuestionCallback(

    internal val activity: SCLiveBroadCastActivity
) : SCChoiceQuestionInterface {

    override fun completePracticeCallBack(mEntityId: Long) {
        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()
        if (activity.mPropertyInfo.mChoiceQuestionLayout != null) {
            // The layout is removed only while it is still a child of screenLayout, but the field
            // is cleared either way.
            if (activity.findViewById<RelativeLayout>(R.id.screenLayout).indexOfChild(activity.mPropertyInfo.mChoiceQuestionLayout!!) != -1) {
                activity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(activity.mPropertyInfo.mChoiceQuestionLayout)
            }
            activity.mPropertyInfo.mChoiceQuestionLayout = null
        }
        activity.mMethodInfo.restoreWritingRight()

        activity.findViewById<SCDrawLayout>(R.id.drawingLayout).enableTurnPage(true, "")

        // Counts one more fast push on the ongoing course, then records status 2 for all current
        // online participants, stamped with the current time.
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1
        SCDataModelBean.mOngoingCourse?.mStudentStatusCollector?.put(SCDataModelBean.mOngoingCourse!!.getCurrentAllOnlineParticipants(),
            2, null, System.currentTimeMillis())
    }

    override fun minimizeCallBack() {
        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()
        if (activity.mPropertyInfo.mChoiceQuestionLayout == null) {
            return
        }
        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).showHomeworkControlButton()
        // The runnable reads mChoiceQuestionLayout when it fires, not now, so the layout must
        // still be set when the delay ends.
        Handler(Looper.getMainLooper()).postDelayed(MinimizeCallBackRunnable(this), 300)
    }

    override fun clickStudentOnstage(userId: Long) {
        activity.mPopoverInterface.moveStudentToStage(userId)
    }

    override fun clickOnTheRewardStudents(userId: Long) {
        // Rewards from this screen always use the rocket response.
        activity.mPopoverInterface.sendRewardToStudent(userId, SCPopoverResponse.RESPONSE_SEND_REWARD_ROCKET)
    }
}
