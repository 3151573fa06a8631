/*
 * Receives last-mile network quality ratings and probe results from the Agora RTC engine.
 */
package com.dalvator.teacher.modules.mine.device;

import io.agora.rtc.IRtcEngineEventHandler;

public interface TestNetworkEventHandler {
    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);


}
