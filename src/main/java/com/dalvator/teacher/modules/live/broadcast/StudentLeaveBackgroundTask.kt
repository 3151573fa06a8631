/*
 * Undoes the background marks by resetting the time stamp to 0 and the type to -1, then refreshes
 * student video sessions with false for a student in the video room.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import kotlin.jvm.internal.Ref

internal class StudentLeaveBackgroundTask(private val theStudent: Ref.ObjectRef<ParticipantBean>, private val activity: SCLiveBroadCastActivity) : Runnable {

    override fun run() {
        theStudent.element.mTimeStampInBackground = 0L
        theStudent.element.mInBackgroundType = -1L

        if (theStudent.element.mSelectedToVideoRoom) {
            activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager!!.updateStudentVideoSession(false)
        }
    }
}
