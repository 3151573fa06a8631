/*
 * Runnable that has the record layout compose a picture from the student's head bitmap, then has
 * the activity upload that picture under the given user id.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout

internal class WonderfulPicUploadTask(private val activity: SCLiveBroadCastActivity,
                                      private val studentView: SCSingleUserLayout,
                                      private val userId: Long) : Runnable {
    override fun run() {
        activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)
                .composeWonderfulPic(studentView.getHeadBitmap())?.let {
            activity.uploadWonderfulPic(userId, it)
        }
    }
}
