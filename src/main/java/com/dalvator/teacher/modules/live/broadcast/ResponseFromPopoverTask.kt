/*
 * Runnable that turns the record layout's teacher video state off. It then passes the teacher's
 * current head bitmap to the record layout, stamped with the current time in milliseconds.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

internal class ResponseFromPopoverTask(private val activity: SCLiveBroadCastActivity) : Runnable {
    override fun run() {
        activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(false)

        // Skipped when there is no teacher view or getHeadBitmap returns null; the Rect supplies
        // the width and height.
        activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherView?.getHeadBitmap()?.let {
            activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)
                    .newBitmapComingTeacherImg(it.second.width(), it.second.height(),
                    it.first, System.currentTimeMillis())
        }
    }
}
