/*
 * Handles the sign-in panel callbacks for the live broadcast activity. Completing reshows the
 * desktop bar, drops the sign-in layout, re-enables page turning and increases the fast-push
 * counter. Minimizing keeps the layout, animates it into the desktop control and shows the
 * submitted count. Finished sign-in data is sent as a JSON statistics payload of user ids.
 */
package com.dalvator.teacher.modules.live.broadcast

import kotlinx.android.synthetic.main.activity_live_broadcast.*
import android.os.Handler
import android.os.Looper
import com.dalvator.common.utils.JsonUtils
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInBean
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInInterface

class SignInPanelCallBack(val activity: SCLiveBroadCastActivity) : SCSignInInterface {
    override fun completePracticeCallBack(mEntityId: Long) {

        activity.mDesktopLayout.reShowView()
        if (null != activity.mPropertyInfo.mSignInLayout) {

            // The layout is removed only if it is still a child of screenLayout, and the reference
            // is cleared in either case.
            if (activity.screenLayout.indexOfChild(activity.mPropertyInfo.mSignInLayout!!) != -1) {
                activity.screenLayout.removeView(activity.mPropertyInfo.mSignInLayout)
            }

            activity.mPropertyInfo.mSignInLayout = null
        }
        //恢复讲义翻页
        activity.drawingLayout.enableTurnPage(true, "")
        // The !! throws if no course is ongoing.
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1

    }

    override fun minimizeCallBack() {
        activity.mDesktopLayout.reShowView()
        // With no sign-in layout there is nothing to minimize, so only the desktop bar is reshown.
        if (null == activity.mPropertyInfo.mSignInLayout) return

        activity.mDesktopLayout.showSignInControlButton()
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            // The layout is read again after the 300 ms delay, and the block stops if the layout
            // was cleared in the meantime, for example by completePracticeCallBack.
            val signInLayout = activity.mPropertyInfo.mSignInLayout ?: return@Runnable
            activity.mPropertyInfo.mAnimationManager.hideExercisesLayoutAnimation(
                    signInLayout,
                activity.mDesktopLayout.getSignInControlView())
            //更新桌面栏里面签到人数统计
            val numberOfSubmittedStudent = signInLayout.getNumberOfSubmittedStudent()
            activity.mDesktopLayout.updateSignInCountOfStudent(numberOfSubmittedStudent)
        }, 300)

    }

    override fun onDataFinish(list: List<SCSignInBean>) {
        // Each bean maps to its userId string; if toStringList returns null, an empty JSON array
        // text is used instead.
        val s = JsonUtils.toStringList(list) {
            if (it is SCSignInBean) {
                it.userId.toString()
            } else {
                ""
            }
        } ?: "[]"

        // The timestamp is whole seconds (milliseconds divided by 1000) written as a quoted
        // string, while the uids array text is spliced in unquoted.
        val receiveJson = "[{\"timestamp\":\"${System.currentTimeMillis() / 1000}\"," +
                "\"uids\":${s}}]"


        activity.mViewModel.sendStudentStatusStatistics(
                activity.mCourseScheduleId,
            2,
                receiveJson
        )
    }
}
