/*
 * Marks a student as gone to the background by storing the current time and the action's
 * background type, then refreshes student video sessions with false if the student is in the video
 * room. The action must be an SCControlStudentEnterBackground or the cast throws.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentEnterBackground
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import kotlin.jvm.internal.Ref

internal class StudentEnterBackgroundTask(private val theStudent: Ref.ObjectRef<ParticipantBean>
, private val action: SCAction
, private val activity: SCLiveBroadCastActivity) : Runnable {

    override fun run() {
        theStudent.element.mTimeStampInBackground = System.currentTimeMillis()
        theStudent.element.mInBackgroundType = (action as SCControlStudentEnterBackground).mEnterBackgroundType

        if (theStudent.element.mSelectedToVideoRoom) {
            activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager!!.updateStudentVideoSession(false)
        }
    }
}
