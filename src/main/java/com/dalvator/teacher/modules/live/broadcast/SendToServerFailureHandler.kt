/*
 * Retries a failed upload of student duration data, counting attempts in an activity field. While
 * retries remain it resends the same array and teacher record after one second on the main thread;
 * otherwise it resets the count to 3 and logs.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper
import com.dalvator.common.data.Failure
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.billing.SCLiveConsumerRecordBean

class SendToServerFailureHandler(private val activity: SCLiveBroadCastActivity,
                                 private val sendArray: ArrayList<Any>,
                                 private val teacherData: SCLiveConsumerRecordBean): (Failure) -> Unit {

    override fun invoke(it: Failure) {
        if (activity.mSendToServerStudentDurationRetryTimes > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                Logger.d("Live_Broadcast_activity sendToServerData failed: retry ${activity.mSendToServerStudentDurationRetryTimes}")
                activity.sendToServerData(sendArray, teacherData)
            }, 1000)
            // This decrement runs before the delayed resend, so starting from 3 the log shows
            // retry 2.
            activity.mSendToServerStudentDurationRetryTimes--
        } else {
            activity.mSendToServerStudentDurationRetryTimes = 3
            Logger.d("Live_Broadcast_activity sendToServerData error !!!!!!! ")
        }
    }
}
