/*
 * Each Runnable holds the arguments of one media engine event and, when run, passes them unchanged
 * to a callback of handler.manager.mRealTimeInterface; FirstLocalVideoFrameTask only logs. The
 * manager and its interface are read when the task runs, not when it is made, so a task posted
 * before the interface changes reaches the interface current at run time.
 */
package com.dalvator.teacher.modules.live.communications

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo

/*
 * The main-thread halves of RtcEventHandler's callbacks: each hands its event to the class's
 * SCRealTimeInterface (through the handler's manager).
 */

object FirstLocalVideoFrameTask : Runnable {
    /**
     * It holds no event data, so one shared instance serves every post; it only writes a debug
     * log.
     */
    override fun run() {
        Logger.d("LiveBroadcast: first local video frame")
    }
}

/** Joining the media channel is the media network being connected. */
class JoinChannelSuccessRTCTask(private val handler: RtcEventHandler) : Runnable {
    override fun run() {
        handler.manager.mRealTimeInterface.mediaNetworkConnected()
    }
}

class NetworkQualityTask(
    private val handler: RtcEventHandler,
    private val uid: Long,
    private val txQuality: Int,
    private val rxQuality: Int
) : Runnable {
    override fun run() {
        // txQuality is the sending and rxQuality the receiving quality, passed in the order the
        // interface takes them.
        handler.manager.mRealTimeInterface.onNetworkQuality(uid, txQuality, rxQuality)
    }
}

class LocalVideoFallBackToAudioOnlyTask(private val handler: RtcEventHandler, private val isFallBackToAudio: Boolean) : Runnable {
    override fun run() {
        handler.manager.mRealTimeInterface.onLocalVideoFallbackToAudio(isFallBackToAudio)
    }
}

class AudioMixingStateChangedTask(private val handler: RtcEventHandler, private val state: Int, private val errorCode: Int) : Runnable {
    override fun run() {
        handler.manager.mRealTimeInterface.onAudioMixingStateChanged(state, errorCode)
    }
}

/** No speakers reported counts as an empty list. */
class AudioVolumeIndicationTask(
    private val handler: RtcEventHandler,
    private val speakers: List<SCAudioVolumeInfo>?,
    private val totalVolume: Int
) : Runnable {
    override fun run() {
        handler.manager.mRealTimeInterface.onAudioVolumeIndication(speakers ?: emptyList(), totalVolume)
    }
}

class AudioFocusChangeTask(private val handler: RtcEventHandler, private val isGain: Boolean) : Runnable {
    override fun run() {
        handler.manager.mRealTimeInterface.onAudioFocusChange(isGain)
    }
}

class MicrophoneIsOccupiedTask(private val handler: RtcEventHandler, private val onTipDialogDismiss: () -> Unit) : Runnable {
    override fun run() {
        // The dismiss lambda is handed on, not called here, so the interface decides when it runs.
        handler.manager.mRealTimeInterface.onMicrophoneIsOccupied(onTipDialogDismiss)
    }
}
