/*
 * Adapts the Agora engine's event callbacks to a list of app handlers. mRtcEventHandler is the
 * IRtcEngineEventHandler meant for the engine, and most of its overrides loop over
 * mArrayOfHandlers, turning Int uids into Long and rewriting engine states before forwarding them.
 * Handlers are registered with addEventHandler and removed with removeEventHandler, and
 * onAudioFocusChange delivers audio focus results to the same list. Leaving the channel and local
 * video stats go to SCEventFeedBackModel instead of the handlers, while route changes and errors
 * are only logged.
 */
package com.dalvator.teacher.modules.live.communications.agora

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel

import io.agora.rtc.IRtcEngineEventHandler

import java.nio.charset.Charset

/**
 * Agora rtc Event Delegate
 */

class SCRTCEventDelegate {

    /**
     * Most overrides call super first and then notify each entry of mArrayOfHandlers in
     * registration order. onError and onWarning do not call super.
     */
    var mRtcEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {

        private var mCountOfAudioLowLevel = 0
        private var mIsStartTimerOfAudioLowLevel = false
        private var mIsShowTipDialog = false

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            Logger.d("LiveBroadcast:Teacher joined RTC")
            for (handler in mArrayOfHandlers) {
                handler.onJoinChannelSuccessRTC(uid.toLong(), elapsed)
            }
        }

        override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
            super.onFirstLocalVideoFrame(width, height, elapsed)
            Logger.d("LiveBroadcast:onFirstLocalVideoFrame  本地第一帧视频解码成功")
            for (handler in mArrayOfHandlers) {
                handler.onFirstLocalVideoFrame(width, height, elapsed)
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            for (handler in mArrayOfHandlers) {
                handler.onUserJoinedRTC(uid.toLong(), elapsed)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            for (handler in mArrayOfHandlers) {
                handler.onUserOffLineRTC(uid.toLong(), reason)
            }
        }

        // A rejoin is forwarded through the same onJoinChannelSuccessRTC as a first join, so
        // handlers cannot tell the two apart.
        override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onRejoinChannelSuccess(channel, uid, elapsed)
            for (handler in mArrayOfHandlers) {
                handler.onJoinChannelSuccessRTC(uid.toLong(),elapsed)
            }
        }

        // Handlers are not told about leaving the channel; only the two teacher feedback events
        // are recorded.
        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {
            super.onLeaveChannel(stats)

            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_LOCAL_VIDEO_BAD_DURATION)
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTC_LEAVE_CHANNEL)
            Logger.d("LiveBroadcast:Teacher left RTC")
        }

        // The engine state is rewritten for every handler and the engine reason is not used.
        // States 0, 1 and 4 become state 0 with reason 2, state 3 becomes state 1 with reason 1,
        // and any other state becomes state 2 with reason 3. For example, an engine state of 2
        // reaches handlers as (2, 3).
        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
            for (handler in mArrayOfHandlers) {
                var curState = 0
                var curReason = 3
                when (state) {
                    0 , 1, 4 -> {
                        curState = 0
                        curReason = 2
                    }

                    3 -> {
                        curState = 1
                        curReason = 1
                    }
                    else -> {
                        curState = 2
                        curReason = 3
                    }
                }

                handler.onRemoteAudioStateChanged(uid.toLong(), curState, curReason, elapsed)
            }
        }

        // States map as for audio, but the engine reason can change the reported reason. State 3
        // gives reason 5 when the engine reason is 8 and reason 1 otherwise. Other states outside
        // 0, 1 and 4 give reason 6 when the engine reason is 9 and reason 3 otherwise. For
        // example, engine state 2 with reason 9 becomes (2, 6).
        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
            for (handler in mArrayOfHandlers) {
                var curState = 0
                var curReason = 3
                when (state) {
                    0 , 1, 4 -> {
                        curState = 0
                        curReason = 2
                    }

                    3 -> {
                        curState = 1
                        curReason = if (reason == 8) 5 else 1
                    }
                    else -> {
                        curState = 2
                        curReason = if (reason == 9) 6 else 3
                    }
                }

                handler.onRemoteVideoStateChanged(uid.toLong(), curState, curReason, elapsed)
            }
        }

        override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
            super.onStreamMessage(uid, streamId, data)
            if (data == null) {
                return
            }

            // The payload is decoded as text with the platform default charset, so binary stream
            // data reaches handlers only as that string.
            for (handler in mArrayOfHandlers) {
                handler.onStreamMessageRTC(uid.toLong(),String(data, Charset.defaultCharset()))
            }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(uid, txQuality, rxQuality)
            // 忽略未知、断开和检测中的网络质量
            if (txQuality == 0
                    || txQuality == 6
                    || txQuality == 8
            ) {
                return
            }

            if (rxQuality == 0
                    || rxQuality == 6
                    || rxQuality == 8
            ) {
                return
            }

            // A uid of 0 is forwarded as LoginManager.userId, so handlers receive the logged-in
            // user's id instead of 0.
            for (handler in mArrayOfHandlers) {
                if (uid == 0) {
                    handler.onNetworkQuality(LoginManager.userId.toLong(), txQuality, rxQuality)
                }else{
                    handler.onNetworkQuality(uid.toLong(), txQuality, rxQuality)
                }
            }
        }

        override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?) {
            super.onRemoteAudioStats(stats)
            if (stats == null){
                return
            }


            // Each RemoteAudioStats field is passed positionally, and the order of totalFrozenTime
            // and frozenRate differs from the video call below.
            for (handler in mArrayOfHandlers){
                handler.onRemoteAudioStats(stats.uid.toLong(), stats.quality, stats.networkTransportDelay, stats.jitterBufferDelay,
                    stats.audioLossRate, stats.numChannels, stats.receivedSampleRate, stats.receivedBitrate, stats.totalFrozenTime, stats.frozenRate)
            }
        }

        override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats?) {
            super.onRemoteVideoStats(stats)
            if (stats == null){
                return
            }

            for (handler in mArrayOfHandlers){
                handler.onRemoteVideoStats(
                    stats.uid.toLong(),
                    stats.width,
                    stats.height,
                    stats.receivedBitrate,
                    stats.decoderOutputFrameRate,
                    stats.rendererOutputFrameRate,
                    stats.packetLossRate ,
                    stats.rxStreamType,
                    stats.frozenRate,
                    stats.totalFrozenTime
                )
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            super.onAudioRouteChanged(routing)
            Logger.d("==========curRouter : $routing")
        }


        override fun onLocalPublishFallbackToAudioOnly(isFallbackOrRecover: Boolean) {
            super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover)
            for (handler in mArrayOfHandlers){
                handler.onLocalVideoFallBackToAudioOnly(isFallbackOrRecover)
            }
        }

        // Handlers receive only the fallback flag, without the uid it came from.
        override fun onRemoteSubscribeFallbackToAudioOnly(
            uid: Int,
            isFallbackOrRecover: Boolean
        ) {
            super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover)
            for (handler in mArrayOfHandlers){
                handler.onRemoteVideoFallBackToAudioOnly(isFallbackOrRecover)
            }
        }

        override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
            super.onAudioMixingStateChanged(state, errorCode)
            Logger.d("=========onAudioMixingStateChanged : $state, $errorCode")
            for (handler in mArrayOfHandlers){
                handler.onAudioMixingStateChanged(state, errorCode)
            }
        }


        // Tracks local video freezes in the teacher session, and null stats count as 15 fps, which
        // is healthy. A rate of 5 fps or less starts a freeze only when videoRecoverTime minus
        // videoFrozenStartTime is not negative. That holds when both are 0, but not after a start
        // time has been set, so repeated low reports keep the first start. The first report above
        // 5 fps after a freeze adds the frozen span to videoDuration and resets both times to 0.
        // For example, a freeze from 1000 to 4000 adds 3000.
        override fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?) {
            super.onLocalVideoStats(stats)
            val time = System.currentTimeMillis()
            val session = SCEventFeedBackModel.getTeacherSession()

            if ((stats?.sentFrameRate ?: 15) <= 5 && (session.videoRecoverTime - session.videoFrozenStartTime) >= 0) {
                session.videoFrozenStartTime = time
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_LOCAL_VIDEO_BAD)
            } else if ((stats?.sentFrameRate ?: 15) > 5 && session.videoFrozenStartTime != 0L && time > session.videoFrozenStartTime) {
                session.videoRecoverTime = time
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_LOCAL_VIDEO_RECOVER)

                session.videoDuration = session.videoDuration + (session.videoRecoverTime - session.videoFrozenStartTime)
                session.videoFrozenStartTime = 0
                session.videoRecoverTime = 0
            }
        }

        override fun onAudioVolumeIndication(
            speakers: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?,
            totalVolume: Int
        ) {
            super.onAudioVolumeIndication(speakers, totalVolume)

            for (handler in mArrayOfHandlers){

                // The list is rebuilt for each handler, so each handler gets its own ArrayList. A
                // null speakers array reaches every handler as null.
                val list = speakers?.mapTo(ArrayList(speakers.size), {
                    SCAudioVolumeInfo(it.uid, it.volume)
                })
                handler.onAudioVolumeIndication(list, totalVolume)
            }
        }

        // Errors are only logged; no handler is notified.
        override fun onError(err: Int) {
            Logger.i(" rtc onError  errCode = $err 出现错误")
            // 加入频道失败相关的错误码
            if (err == 17
                || err == 101
                || err == 102
                || err == 109
                || err == 110) {
                Logger.d("onJoinRtcChannelFailure RTC 登录失败 从onError回调")
            }
        }

        override fun onWarning(warn: Int) {
        }
    }

    /**
     * The list accepts duplicates, so adding a handler twice delivers each event to it twice.
     * removeEventHandler then removes only one occurrence.
     */
    fun addEventHandler(eventHandler: SCRTCEventHandlerInterface) {
        mArrayOfHandlers.add(eventHandler)
        Logger.d("LiveBroadcast:addEventHandler: num of RTC event handler - ${mArrayOfHandlers.size}")
    }

    fun removeEventHandler(eventHandler: SCRTCEventHandlerInterface) {
        mArrayOfHandlers.remove(eventHandler)
        Logger.d("LiveBroadcast:removeEventHandler: num of RTC event handler - ${mArrayOfHandlers.size}")
    }

    /**
     * Its signature matches the callback that SCRTCCommonHelper.initWithContext takes, and it
     * passes the flag to each registered handler.
     */
    fun onAudioFocusChange(isGain: Boolean) {
        for (handler in mArrayOfHandlers) {
            handler.onAudioFocusChange(isGain)
        }
    }

    /**
     * Declared after mRtcEventHandler but read only when a callback runs, so the handler object
     * can use it even though it is initialized later.
     */
    private var mArrayOfHandlers = arrayListOf<SCRTCEventHandlerInterface>()
}
