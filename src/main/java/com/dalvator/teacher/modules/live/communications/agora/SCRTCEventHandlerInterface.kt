/*
 * Declares the callbacks that SCRTCEventDelegate calls on each registered handler, with Long uids
 * and states already rewritten into the delegate's own values. The delegate passes the engine's
 * elapsed time as the second argument of onJoinChannelSuccessRTC. Because it converts uids with
 * toLong, its network-quality calls go to the Long overload, not to the Int one below.
 */
package com.dalvator.teacher.modules.live.communications.agora

import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo
import io.agora.rtc.IRtcEngineEventHandler

/**
 * Agora rtc Interface
 */
interface SCRTCEventHandlerInterface {

    //加入频道成功回调
    fun onJoinChannelSuccessRTC(uid: Long, reason: Int) {}

    //远端用户加入
    fun onUserJoinedRTC(uid: Long, elapsed: Int) {}

    //远端用户下线回调
    fun onUserOffLineRTC(uid: Long, reason: Int) {}

    //接收频道流信息回调
    fun onStreamMessageRTC(uid : Long, messageBody : String) {}

    // 远端音频流状态回调
    fun onRemoteAudioStateChanged(uid: Long, state : Int ,reason: Int, elapsed: Int) {}
    // 远端视频流状态回调
    fun onRemoteVideoStateChanged(uid: Long, state : Int ,reason: Int, elapsed: Int) {}

    //本地第一帧视频解码成功回调
    fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {}

    // 网络质量变化回调
    fun onNetworkQuality(uid: Long, txQuality: Int, rxQuality: Int) {}

    /**
     * The delegate fills these from RemoteAudioStats in this exact order. All the arguments are
     * Int, so reordering the parameters would silently swap values such as totalFrozenTime and
     * frozenRate.
     */
    fun onRemoteAudioStats(
        uid: Long,
        quality: Int,
        networkTransportDelay: Int,
        jitterBufferDelay: Int,
        audioLossRate : Int,
        numChannels: Int,
        receivedSampleRate: Int,
        receivedBitrate: Int,
        totalFrozenTime: Int,
        frozenRate: Int
    ) {}

    /**
     * decoderOutputFps and rendererOutputFps receive the engine's decoderOutputFrameRate and
     * rendererOutputFrameRate. Here frozenRate comes before totalFrozenTime.
     */
    fun onRemoteVideoStats(
        uid: Long,
        width: Int,
        height: Int,
        receivedBitrate: Int,
        decoderOutputFps: Int,
        rendererOutputFps: Int,
        packetLossRate : Int,
        rxStreamType: Int,
        frozenRate: Int,
        totalFrozenTime: Int
    ) {}

    //mic被其他应用占用时回调
    fun onMicrophoneIsOccupied(onTipDialogDismiss :() -> Unit) {}

    /**
     * Called with true on gained focus and false on lost or refused focus.
     */
    fun onAudioFocusChange(isGain: Boolean) {}

    // 本地音视频推流从音视频切换到只有音频
    fun onLocalVideoFallBackToAudioOnly(isFallBackToAudio: Boolean) {}
    // 远端音视频拉流从音视频切换到只有音频
    fun onRemoteVideoFallBackToAudioOnly(isFallBackToAudio: Boolean) {}

    fun onAudioMixingStateChanged(state:Int, errorCode : Int){}

    /**
     * speakers is null when the engine passes no array; otherwise each call gets a newly built
     * list.
     */
    fun onAudioVolumeIndication(speakers: List<SCAudioVolumeInfo>?, totalVolume: Int) {}

    /*
     * The engine's own callbacks, in the engine's terms (Int user ids). Every callback of this
     * interface has an empty default body, so a handler implements only the ones it needs.
     */
    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {}
    fun onJoinChannelSuccess(reconnect: Boolean) {}
    fun onError(err: Int) {}
    fun onConnectionLost() {}
    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {}
    fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {}
    fun onLastmileQuality(quality: Int) {}
    fun onNetworkTypeChanged(type: Int) {}
    fun onMediaEnginePrepared(success: Boolean) {}
    fun onUserJoined(uid: Int) {}
    fun onUserMuteAudio(uid: Int, muted: Boolean) {}
    fun onUserMuteVideo(uid: Int, muted: Boolean) {}
    fun onUserOffline(uid: Int, reason: Int) {}
    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {}
    fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {}
    fun onVideoSizeChanged(uid: Int, width: Int, height: Int, rotation: Int) {}
    fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {}
    fun onDataStreamReceived(uid: Int, streamId: Int, data: ByteArray?, length: Int) {}
}
