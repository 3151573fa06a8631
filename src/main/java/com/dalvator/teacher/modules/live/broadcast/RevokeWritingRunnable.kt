/*
 * When run, turns off writing for the student given by requestUserID, using the activity's student
 * writing manager.
 */
package com.dalvator.teacher.modules.live.broadcast

class RevokeWritingRunnable constructor(private val service: SCLiveBroadCastActivity.SCBroadCastMethodService, private val requestUserID: Long) : Runnable {

    override fun run() {
        service.activity.mPropertyInfo.mStudentWritingManager.enableStudentWriting(false, requestUserID)
    }

}
