/*
 * Declares the callbacks through which the live-class communication layer reports to a listener:
 * unpacked student actions, user presence on the media and data channels, connection outcomes,
 * per-user audio and video statistics, and audio-device events. The callbacks up to
 * onMicrophoneIsOccupied have no body, so every implementer must supply them. From
 * onAudioMixingStateChanged on, each has an empty default body.
 */
package com.dalvator.teacher.modules.live.communications

import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo
import io.agora.rtc.IRtcEngineEventHandler

interface SCRealTimeInterface {

    /**
     * Both receive an SCActionsFromNet, the type that SCMessagePackagingService.unpackMessage
     * returns.
     */
    fun actionMessageFromStudent(actionsFromNet : SCActionsFromNet)

    fun actionStudentDurationMessage(actionsFromNet : SCActionsFromNet)

    fun remoteVideoStateChange(userID: Long, state: Int, reason: Int)

    fun remoteAudioStateChange(userID: Long, state: Int, reason: Int)

    /**
     * The RTC and Data variants are separate callbacks, one per connection, so presence on each is
     * reported independently.
     */
    fun userGetOnlineRTC(userID: Long)
    fun userGetOfflineRTC(userID: Long)

    fun userGetOnlineData(userID: Long)
    fun userGetOfflineData(userID: Long)

    fun dataNetworkConnected()
    fun dataNetworkConnectFailure()
    fun mediaNetworkConnected()
    fun mediaNetworkConnectFailure()

    /**
     * Per-user statistics passed as plain Ints, in whatever units the media engine reports them.
     */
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

    /**
     * This overload identifies the user by a Long; the default-bodied overload further down takes
     * an Int uid.
     */
    fun onNetworkQuality(userID: Long,
                         txQuality: Int,
                         rxQuality: Int)

    fun onLocalVideoFallbackToAudio(isFallBackToAudio: Boolean)

    fun onAudioFocusChange(isGain: Boolean)

    fun onDataChannelKickout()

    /**
     * speakers holds one volume entry per reported speaker; totalVolume arrives with them as a
     * single Int.
     */
    fun onAudioVolumeIndication(
        speakers: List<SCAudioVolumeInfo>,
        totalVolume: Int,
    )

    /**
     * The caller supplies a function for the implementer to invoke once its tip dialog is
     * dismissed.
     */
    fun onMicrophoneIsOccupied(onTipDialogDismiss: (() -> Unit))

    /**
     * Has an empty default body, as does onCheckAudioMixingPosition, so implementers may ignore
     * both.
     */
    fun onAudioMixingStateChanged(
        state: Int,
        errorCode: Int
    ){}

    fun onCheckAudioMixingPosition(){

    }

    /*
     * The media engine's and the data channel's own events as SCRealTimeManager's engine handlers
     * hand them on (Int user ids, web course frames, session interruptions). Each has an empty
     * default body, so an implementer overrides only the ones it reacts to.
     */
    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {}
    fun onJoinChannelSuccess(reconnect: Boolean) {}
    fun onError(err: Int) {}
    fun onConnectionLost() {}
    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {}
    fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {}
    /**
     * Carries three uplink totals: overall, big stream and small stream.
     */
    fun rtcRefresh(uplinkTotal: Long, uplinkBigTotal: Long, uplinkSmallTotal: Long) {}
    fun onLastmileQuality(quality: Int) {}
    fun onMediaEnginePrepared(success: Boolean) {}
    fun onUserJoined(uid: Int) {}
    fun onUserMuteAudio(uid: Int, muted: Boolean) {}
    fun onUserMuteVideo(uid: Int, muted: Boolean) {}
    fun onUserOffline(uid: Int, reason: Int) {}
    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {}
    fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {}
    fun onVideoSizeChanged(uid: Int, width: Int, height: Int, rotation: Int) {}
    fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {}
    /**
     * data may be null, and its length is passed separately from the array.
     */
    fun onDataStreamReceived(uid: Int, streamId: Int, data: ByteArray?, length: Int) {}

    fun receivePublicOrPrivateMessage(isPrivate: Boolean, identity: String, name: String, receiverID: Int, content: String) {}
    fun onWebFrameEntryReceived(webFrame: SingleWebFrame) {}
    fun messageReceptionFailure() {}
    fun receiveJoinCourseIndication(joinCourse: String) {}
    fun webActionFetchWebFrame(webFrame: SingleWebFrame) {}
    fun webControlRefreshWebFrame(webFrame: SingleWebFrame) {}
    fun transceiverChannelLost() {}
    fun receiverChannelResume() {}
    fun onAudioBufferBlocked(blockedTimes: Int) {}
    fun audioSessionDidInterrupted(state: Int, interruption: SCVideoSessionInterruption) {}
    fun videoSessionDidInterrupted(state: Int, interruption: SCVideoSessionInterruption) {}
    fun videoSessionDidResumed(state: Int, interruption: SCVideoSessionInterruption) {}
    fun onConnectionStateChanged(state: Int, reason: Int) {}
    fun rtmResumed() {}
    fun rtmAborted(reason: Int) {}
}
