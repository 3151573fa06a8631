/*
 * Receives Agora RTC engine callbacks and passes last-mile network quality and probe results on to
 * one bound TestNetworkEventHandler.
 */
package com.dalvator.teacher.modules.mine.device

import io.agora.rtc.IRtcEngineEventHandler

/**
 * 声网引擎事件回调，转发网络检测结果
 */
class MyEngineEventHandler : IRtcEngineEventHandler() {
    /**
     * This is null until bindEventHandler runs, and the safe calls below drop any results that
     * arrive before then.
     */
    private var mNetworkEventHandler: TestNetworkEventHandler? = null

    /**
     * Binding replaces any earlier handler, so only one listener is kept.
     */
    fun bindEventHandler(networkHandler: TestNetworkEventHandler) {
        this.mNetworkEventHandler = networkHandler
    }

    override fun onLastmileQuality(quality: Int) {
        super.onLastmileQuality(quality)
        mNetworkEventHandler?.onLastmileQuality(quality)
    }

    override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult) {
        super.onLastmileProbeResult(result)
        mNetworkEventHandler?.onLastmileProbeResult(result)
    }
}
