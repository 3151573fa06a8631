/*
 * Reloads the real-time engine through the activity's manager, then runs the caller's callback. In
 * debug builds only, it then toasts which RtcType is in use.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.extensions.toast
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.RtcType
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

class TryReloadRtcEngineRunnable constructor(private val service:SCLiveBroadCastActivity.SCBroadCastMethodService, private val callback: () -> Unit) : Runnable {

    override fun run() {
        service.activity.mPropertyInfo.mRealTimeManager.loadRTC()
        // The callback runs after loadRTC returns and before any debug toast, so it sees the
        // reloaded engine.
        callback.invoke()
        // Release builds show nothing for either type.
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {
                //使用声网SDK
                if (AppConfig.isDebug){
                    service.activity.toast("当前使用声网SDK")
                }
            }
            RtcType.WujiRtcType -> {
                //使用无极SDK
                if (AppConfig.isDebug){
                    service.activity.toast("当前使用无极SDK")
                }
            }
        }
    }

}
