package com.dalvator.teacher.modules.live.communications

import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo

/**
 * Callbacks from the real-time data and media channels. Every member without a body must be
 * implemented.
 */
interface SCRealTimeInterface {

    fun actionMessageFromStudent(actionsFromNet : SCActionsFromNet)

    /**
     * Separate from actionMessageFromStudent so that duration packets can be handled on their own.
     */
    fun actionStudentDurationMessage(actionsFromNet : SCActionsFromNet)

    fun remoteVideoStateChange(userID: Long, state: Int, reason: Int)

    fun remoteAudioStateChange(userID: Long, state: Int, reason: Int)

    /**
     * The RTC and data pairs report presence on separate channels, so a user can be online on one
     * and offline on the other.
     */
    fun userGetOnlineRTC(userID: Long)
    fun userGetOfflineRTC(userID: Long)

    fun userGetOnlineData(userID: Long)
    fun userGetOfflineData(userID: Long)

    fun dataNetworkConnected()
    fun dataNetworkConnectFailure()
    fun mediaNetworkConnected()
    fun mediaNetworkConnectFailure()

    fun onRemoteAudioStats(userID: Long
                              , quality: Int
                              , networkTransportDelay: Int
                              , jitterBufferDelay: Int
                              , audioLossRate: Int
                              , numChannels: Int
                              , receivedSampleRate: Int
                              , receivedBitrate: Int
                              ,totalFrozenTime: Int
                              , frozenRate: Int
                            )

    fun onRemoteVideoStats(userID: Long,
                          width: Int,
                          height: Int,
                          receivedBitrate: Int,
                          decoderOutputFps: Int,
                          rendererOutputFps: Int,
                          packetLossRate: Int,
                          rxStreamType: Int,
                          frozenRate: Int,
                          totalFrozenTime: Int)

    fun onNetworkQuality(userID: Long,
                         txQuality: Int,
                         rxQuality: Int)

    fun onLocalVideoFallbackToAudio(isFallBackToAudio: Boolean)

    fun onAudioFocusChange(isGain: Boolean)

    fun onDataChannelKickout()

    fun onAudioVolumeIndication(
        speakers: List<SCAudioVolumeInfo>,
        totalVolume: Int,
    )

    /**
     * The implementer receives a callback to invoke when the tip dialog is dismissed.
     */
    fun onMicrophoneIsOccupied(onTipDialogDismiss: (() -> Unit))

    /**
     * Has an empty default body, so implementers may skip it.
     */
    fun onAudioMixingStateChanged(
        state: Int,
        errorCode: Int
    ){}

    /**
     * Empty by default. Implementers override it only when they need to track the mixing position.
     */
    fun onCheckAudioMixingPosition(){

    }
}
