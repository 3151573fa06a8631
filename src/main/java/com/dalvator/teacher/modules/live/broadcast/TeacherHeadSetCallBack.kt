/*
 * Turns the record layout's teacher video state off. Then, if the user list has a teacher view
 * that returns a head bitmap pair, it sends the pair's first item, the second item's width and
 * height, and the current time to the record layout.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

class TeacherHeadSetCallBack(private val activity: SCLiveBroadCastActivity) :Runnable{
     override fun run() {
         activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(false)
         activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mTeacherView?.also {
             it.getHeadBitmap()?.also {
                 activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).newBitmapComingTeacherImg(it.second!!.width(),it.second!!.height(),it.first, System.currentTimeMillis())
             }
         }
    }
}
