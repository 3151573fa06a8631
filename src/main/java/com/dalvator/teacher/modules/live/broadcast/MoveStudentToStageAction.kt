/*
 * Click action that takes a student who was picked for talk out of the enlarged stage display.
 * Invoking it shows the student tile's bottom menu and name again, clears the full-screen flag and
 * hides the exit control. It then asks the drawing layout's manager to re-lay that user's view and
 * increments the ongoing course's counter. All of these state changes happen together, and only
 * for a picked student.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout

internal class MoveStudentToStageAction(private val theStudent: ParticipantBean,
                                        private val userId: Long,
                                        private val studentView: SCSingleUserLayout,
                                        private val activity: SCLiveBroadCastActivity) : () -> Unit {
    override fun invoke() {
        // Students who were not picked for talk are left untouched.
        if (theStudent.mPickedForTalk) {
            Logger.d("老师点击学生退出大屏显示 uid=" + userId + " userName=" + theStudent.getUserRemarkName())
            studentView.isShowBottomMenuLayout(true)
            studentView.isShowStudentName(true)
            theStudent.mIsFullScreenVideo = false
            studentView.isShowExitFullScreenView(false)

            // The view is looked up on every invocation, so the activity's layout must contain
            // drawingLayout.
            activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
                    .adjustOnStageStudentView(studentView.mUserID, false)

            // The non-null assertion throws if no course is ongoing, and by then the view changes
            // above have already been applied.
            SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 1
        }
    }
}
