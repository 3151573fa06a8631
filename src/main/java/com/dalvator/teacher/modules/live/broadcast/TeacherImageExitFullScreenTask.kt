/*
 * Posted 1500 ms after an image full-screen exit with video muted; it sets teacher video off in
 * the record layout and passes the teacher head bitmap, its size and the current time there.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

internal class TeacherImageExitFullScreenTask(private val action: TeacherImageExitFullScreenAction): Runnable {
    override fun run() {
        (action.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)).updateTeacherVideoState(false)
        val bitmap=action.activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherView?.getHeadBitmap()
        // Skipped when no bitmap exists.
        if(bitmap!=null){
            (action.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)).newBitmapComingTeacherImg(bitmap.second.width(),bitmap.second.height(),bitmap.first,System.currentTimeMillis())
        }
    }
}
