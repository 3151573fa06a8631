/*
 * Starts the activity's record layout pushing the live RTMP stream when run, and handles push
 * failures. Both failure callbacks stop the layout and log the error. Each then builds a
 * single-button dialog whose confirm button finishes the activity.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer

class CheckAfterToBeginRunnable constructor(val activity: SCLiveBroadCastActivity) : Runnable {

	override fun run() {
		activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)
				.start(object :RTMPStreamMuxer.PushCallBack{
					override fun onUnknowError() {
						Logger.e("Live_Broadcast_activity : onUnknowError ")
						// The layout is looked up by id again inside the callback rather than
						// captured, so it is whatever view the activity holds when the failure
						// arrives.
						activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).stop()
						SingleButtonDialog(activity,"",
								"直播出现问题，不能继续上课，请退后再重新进入",
								"确定"){
							activity.finish()
						}
					}
					override fun onNetworkError() {
						activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).stop()
						Logger.e("Live_Broadcast_activity : onNetworkError ")
						SingleButtonDialog(activity,"",
								"你的网络出现问题，不能继续上课，请检测网络再重新进入",
								"确定"){
							activity.finish()
						}
					}
				})
	}

}
