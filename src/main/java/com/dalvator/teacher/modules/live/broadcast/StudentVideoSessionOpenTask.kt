/*
 * A runnable that refreshes the user list's student video sessions with true; the user list
 * manager must already be set.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

internal class StudentVideoSessionOpenTask(private val activity: SCLiveBroadCastActivity) : Runnable {

    override fun run() {
        activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager!!.updateStudentVideoSession(true)
    }
}
