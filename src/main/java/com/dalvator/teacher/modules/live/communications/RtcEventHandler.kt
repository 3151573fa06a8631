/*
 * Forwards real-time engine callbacks to the teacher's live-class layer by posting each one to the
 * main thread through a new Handler bound to the main Looper. Short callbacks run inline Runnables
 * that call manager.mRealTimeInterface, sometimes also updating the SCEventFeedBackModel student
 * roster. Heavier ones hand the handler itself and the callback arguments to a named task. Posts
 * share one main-thread queue, so they run there one at a time in posting order.
 */
package com.dalvator.teacher.modules.live.communications

import android.os.Handler
import android.os.Looper
import com.dalvator.teacher.modules.live.communications.agora.SCRTCEventHandlerInterface
import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel

/**
 * 声网的监听实现类，回调统一切到主线程处理
 */
class RtcEventHandler(internal val manager: SCRealTimeManager) : SCRTCEventHandlerInterface {

    override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
        // The frame width, height and elapsed time are dropped; only the fact that the first local
        // frame arrived is posted.
        Handler(Looper.getMainLooper()).post(FirstLocalVideoFrameTask)
    }

    override fun onUserJoinedRTC(uid: Long, elapsed: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // On join the student is added to the roster before the interface is told, and on
                // leave the interface is told before the roster entry is removed, so listener code
                // sees the student in the roster in both cases.
                SCEventFeedBackModel.addStudent(uid)
                manager.mRealTimeInterface.userGetOnlineRTC(uid)
            }
        })
    }

    override fun onUserOffLineRTC(uid: Long, reason: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                manager.mRealTimeInterface.userGetOfflineRTC(uid)
                SCEventFeedBackModel.removeStudent(uid)
            }
        })
    }

    override fun onStreamMessageRTC(uid: Long, messageBody: String) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // The receive time is stamped before unpacking, so a body that unpackMessage turns
                // into null still counts as channel activity; in that case the Runnable returns
                // without notifying anyone.
                manager.mTimeStampLastFromVideoChannel = System.currentTimeMillis()
                val message =
                    manager.mMessagePacker.unpackMessage(messageBody, uid) ?: return
                // 元类型 7 为学生时长消息，其余按普通学生消息处理
                if (message.mActionMetaType == SCMessagePackagingService.MESSAGE_META_FOR_STUDENT_DURATION) {
                    manager.mRealTimeInterface.actionStudentDurationMessage(message)
                } else {
                    manager.mRealTimeInterface.actionMessageFromStudent(message)
                }
            }
        })
    }

    override fun onJoinChannelSuccessRTC(uid: Long, reason: Int) {
        // The handler passes itself so the task can reach manager; uid and reason are not
        // forwarded.
        Handler(Looper.getMainLooper()).post(JoinChannelSuccessRTCTask(this))
    }

    override fun onRemoteAudioStateChanged(uid: Long, state: Int, reason: Int, elapsed: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                manager.mRealTimeInterface.remoteAudioStateChange(uid, state, reason)
            }
        })
    }

    override fun onRemoteVideoStateChanged(uid: Long, state: Int, reason: Int, elapsed: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                manager.mRealTimeInterface.remoteVideoStateChange(uid, state, reason)
            }
        })
    }

    /**
     * 网络质量回调
     * 参数说明：
    uid：用户 ID。
    txQuality：上行网络质量。
    rxQuality：下行网络质量。
     */
    override fun onNetworkQuality(
        uid: Long,
        txQuality: Int,
        rxQuality: Int
    ) {
        // The uid and both quality values are captured when the callback fires, so the task
        // reports those values even if newer callbacks arrive before it runs.
        Handler(Looper.getMainLooper()).post(NetworkQualityTask(this, uid, txQuality, rxQuality))
    }

    /**
     * 参数说明：
    uid：用户 ID，指定是哪个用户的回调。
    quality：语音质量。
    networkTransportDelay：网络传输延迟。
    jitterBufferDelay：缓冲区延迟。
    audioLossRate：音频丢包率。
    numChannels：声道数。
     */
    override fun onRemoteAudioStats(
        uid: Long,
        quality: Int,
        networkTransportDelay: Int,
        jitterBufferDelay: Int,
        audioLossRate: Int,
        numChannels: Int,
        receivedSampleRate: Int,
        receivedBitrate: Int,
        totalFrozenTime: Int,
        frozenRate: Int
    ) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // All ten statistics are passed through unchanged and in the same order; no rate
                // or delay conversion happens here.
                manager.mRealTimeInterface.onRemoteAudioStats(
                    uid, quality, networkTransportDelay, jitterBufferDelay, audioLossRate, numChannels,
                    receivedSampleRate, receivedBitrate, totalFrozenTime, frozenRate
                )
            }
        })
    }

    /**
     * 参数说明：
    uid：用户 ID，指定是哪个用户的回调。
    width：视频流宽（px)。
    height：视频流高（px)。
    receivedBitrate：接收码率。
    decoderOutputFps：解码器输出帧率。
    rendererOutputFps：渲染器输出帧率。
     */
    override fun onRemoteVideoStats(
        uid: Long,
        width: Int,
        height: Int,
        receivedBitrate: Int,
        decoderOutputFps: Int,
        rendererOutputFps: Int,
        packetLossRate: Int,
        rxStreamType: Int,
        frozenRate: Int,
        totalFrozenTime: Int
    ) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                manager.mRealTimeInterface.onRemoteVideoStats(
                    uid,
                    width,
                    height,
                    receivedBitrate,
                    decoderOutputFps,
                    rendererOutputFps,
                    packetLossRate,
                    rxStreamType,
                    frozenRate,
                    totalFrozenTime
                )
            }
        })
    }

    override fun onLocalVideoFallBackToAudioOnly(isFallBackToAudio: Boolean) {
        // Only the fallback flag is carried to the task; the remote fallback callback below has an
        // empty body.
        Handler(Looper.getMainLooper()).post(LocalVideoFallBackToAudioOnlyTask(this, isFallBackToAudio))
    }

    /**
     * 不做处理
     */
    override fun onRemoteVideoFallBackToAudioOnly(isFallBackToAudio: Boolean) {

    }

    /**
     * 声网伴奏状态回调，先走默认实现，再切到主线程处理
     */
    override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
        // The default implementation runs synchronously on the calling thread, before the
        // main-thread task is even queued.
        super.onAudioMixingStateChanged(state, errorCode)
        Handler(Looper.getMainLooper()).post(AudioMixingStateChangedTask(this, state, errorCode))
    }

    /**
     * 音量提示回调
     */
    override fun onAudioVolumeIndication(speakers: List<SCAudioVolumeInfo>?, totalVolume: Int) {
        // speakers is handed over as received, possibly null or empty; this method does no null
        // handling of its own.
        Handler(Looper.getMainLooper()).post(AudioVolumeIndicationTask(this, speakers, totalVolume))
    }

    /**
     * 音频焦点变化回调
     */
    override fun onAudioFocusChange(isGain: Boolean) {
        Handler(Looper.getMainLooper()).post(AudioFocusChangeTask(this, isGain))
    }

    override fun onMicrophoneIsOccupied(onTipDialogDismiss: () -> Unit) {
        // The dismiss callback is passed to the task unchanged; this method never invokes it
        // itself.
        Handler(Looper.getMainLooper()).post(MicrophoneIsOccupiedTask(this, onTipDialogDismiss))
    }

}
