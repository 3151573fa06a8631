/*
 * Composes a highlight picture from the record layout and the award layout's bitmap, then uploads
 * it for the given user; as a Runnable it can be posted to run later.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.panels.award.SCAwardLayout

internal class AwardWonderfulPicTask(private val activity: SCLiveBroadCastActivity,
                                                                   private val awardLayout: SCAwardLayout,
                                                                   private val userId:Long): Runnable {
    override fun run() {
        //合成精彩图片并上传
        val recordLayout=activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)
        val composeBitmap=recordLayout.composeWonderfulPic(awardLayout.getBitmap())
        // When composition returns null, nothing is uploaded.
        if(composeBitmap!=null){
            activity.uploadWonderfulPic(userId, composeBitmap)
        }
    }
}
