/*
 * Receives callbacks from the wuji RTC engine and passes them on to a list of registered
 * SCRTCEventHandlerInterface listeners. Along the way it turns Int uids into Long and maps SDK
 * state codes, stats objects and byte payloads onto the listener's parameters. Callers register
 * listeners with addEventHandler and removeEventHandler and give mWujiRtcEventHandler to the
 * engine; every forwarding callback loops over that shared list. Some callbacks only log, or
 * record feedback events through SCEventFeedBackModel. onLocalVideoStats also keeps frozen-video
 * timing in the shared teacher session model.
 */
package com.dalvator.teacher.modules.live.communications.wuji

import co.wuji.rtc.IRtcEngineEventHandler

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.agora.SCRTCEventHandlerInterface
import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.feedback.TeacherSessionLiveStateModel

import java.nio.charset.Charset

/**
RTC 代理类
 */
class SCWujiRTCEventDelegate {
    /**
     * Listeners are notified in the order they were added. add does not check for duplicates, so a
     * listener added twice is called twice per event.
     */
    private var mArrayOfHandlers: ArrayList<SCRTCEventHandlerInterface> = ArrayList()

    /**
     * 添加代理
     */
    fun addEventHandler(eventHandler: SCRTCEventHandlerInterface){
        mArrayOfHandlers.add(eventHandler)
    }

    /**
     * 移除代理
     */
    fun removeEventHandler(eventHandler: SCRTCEventHandlerInterface){
        // Only the first equal entry is removed; removing a listener that was never added changes
        // nothing.
        mArrayOfHandlers.remove(eventHandler)
    }

    //wuji rtc 回调
    var mWujiRtcEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {

        // Warnings are neither logged nor forwarded.
        override fun onWarning(warn: Int) {

        }

        // Every error code is logged, but nothing is forwarded to listeners. The listed codes only
        // add a second debug log line, so listeners hear of a failed join by no callback in this
        // handler.
        override fun onError(err: Int) {
            Logger.i(SCWujiRTCCommon.LOG_TAG + " rtc onError  errCode = $err 出现错误")
            // 加入频道相关的错误码
            if(err == 17
                || err == 101
                || err == 102
                || err == 109
                || err == 110){
                Logger.d("onJoinRtcChannelFailure RTC 登录失败 从onError回调")
            }
        }

        // The Int uid is widened to Long because the listener interface takes Long ids.
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            Logger.d( SCWujiRTCCommon.LOG_TAG +" LiveBroadcast:Teacher joined RTC")
            for(eventHandler in mArrayOfHandlers){
                eventHandler.onJoinChannelSuccessRTC(uid.toLong(), elapsed)
            }
        }

        override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
            super.onFirstLocalVideoFrame(width, height, elapsed)
            Logger.d( SCWujiRTCCommon.LOG_TAG +" LiveBroadcast:onFirstLocalVideoFrame  本地第一帧视频解码成功")
            for(eventHandler in mArrayOfHandlers){
                eventHandler.onFirstLocalVideoFrame(width, height, elapsed)
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            Logger.d( SCWujiRTCCommon.LOG_TAG +" onUserJoined joined RTC uid=" + uid)
            for(eventHandler in mArrayOfHandlers){
                eventHandler.onUserJoinedRTC(uid.toLong(), elapsed)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            Logger.d( SCWujiRTCCommon.LOG_TAG +" onUserOffline  uid=" + uid)
            for(eventHandler in mArrayOfHandlers){
                eventHandler.onUserOffLineRTC(uid.toLong(), reason)
            }
        }

        // A rejoin is reported through the same onJoinChannelSuccessRTC as a first join, so
        // listeners cannot tell the two apart.
        override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onRejoinChannelSuccess(channel, uid, elapsed)
            Logger.d( SCWujiRTCCommon.LOG_TAG +" onRejoinChannelSuccess  uid=" + uid)
            for(eventHandler in mArrayOfHandlers){
                eventHandler.onJoinChannelSuccessRTC(uid.toLong(), elapsed)
            }
        }

        // Two feedback events are recorded in this order and listeners are not notified. Any
        // frozen duration still open in the session is not closed here.
        override fun onLeaveChannel(stats: RtcStats ) {
            super.onLeaveChannel(stats)
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_LOCAL_VIDEO_BAD_DURATION)
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTC_LEAVE_CHANNEL)
            Logger.d(SCWujiRTCCommon.LOG_TAG + " LiveBroadcast:Teacher left RTC")
        }

        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
            Logger.d("${SCWujiRTCCommon.LOG_TAG} onRemoteAudioStateChanged uid=$uid  state=$state reason=$reason")

            // The mapping depends only on state, yet it is recomputed for every listener; each
            // listener gets the same pair. Example: state 3 gives (1, 1), state 0, 1 or 4 gives
            // (0, 2), and any other state, such as 2, gives (2, 3).
            for (eventHandler in mArrayOfHandlers) {
                var iFeedbackState = 0
                var iFeedbackReason = 0
                // 将 SDK 状态映射为反馈状态和原因
                when (state) {
                    0, 1, 4 -> {
                        iFeedbackState = 0
                        iFeedbackReason = 2
                    }
                    3 -> {
                        iFeedbackState = 1
                        iFeedbackReason = 1
                    }
                    else -> {
                        iFeedbackState = 2
                        iFeedbackReason = 3
                    }
                }
                eventHandler.onRemoteAudioStateChanged(uid.toLong(), iFeedbackState, iFeedbackReason, elapsed)
            }
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
            Logger.d("${SCWujiRTCCommon.LOG_TAG} onRemoteVideoStateChanged uid=$uid  state=$state reason=$reason")

            // Uses the same state mapping as the audio callback, except that reason can change the
            // feedback reason in two branches.
            for (eventHandler in mArrayOfHandlers) {
                var iFeedbackState = 0
                var iFeedbackReason = 0
                // 将 SDK 状态和原因映射为反馈状态和原因
                when (state) {
                    0, 1, 4 -> {
                        iFeedbackState = 0
                        iFeedbackReason = 2
                    }
                    3 -> {
                        iFeedbackState = 1
                        // Reason is checked only when state is 3: with reason 8 the pair is (1,
                        // 5), otherwise (1, 1).
                        if(reason == 8){
                            iFeedbackReason = 5
                        }else{
                            iFeedbackReason = 1
                        }
                    }
                    else -> {
                        iFeedbackState = 2
                        // Reason is checked only for states outside 0, 1, 3 and 4. State 2 with
                        // reason 9 gives (2, 6), but state 0 with reason 9 still gives (0, 2).
                        if(reason == 9){
                            iFeedbackReason = 6
                        }else{
                            iFeedbackReason = 3
                        }
                    }
                }
                eventHandler.onRemoteVideoStateChanged(uid.toLong(), iFeedbackState, iFeedbackReason, elapsed)
            }
        }

        //消息
        override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
            super.onStreamMessage(uid, streamId, data)
            // A null payload is dropped without notice. Bytes are decoded with the platform
            // default charset, so text only comes through intact if the sender used the same
            // encoding.
            if (data != null) {
                for (eventHandler in mArrayOfHandlers) {
                    eventHandler.onStreamMessageRTC(uid.toLong(), String(data, Charset.defaultCharset()))
                }
            }
        }

        //网络品质
        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(uid, txQuality, rxQuality)
            // If either direction reports 0, 6 or 8, the whole report is dropped for all
            // listeners, including the other direction's value.
            if(txQuality == 0 || txQuality == 6 || txQuality == 8
                || rxQuality == 0 || rxQuality == 6 || rxQuality == 8){
                return
            }
            for(eventHandler in mArrayOfHandlers){
                // The engine reports uid 0 here, and it is replaced with LoginManager.userId so
                // listeners receive a real id for the local user.
                if(uid == 0){
                    eventHandler.onNetworkQuality(LoginManager.userId.toLong(), txQuality, rxQuality)
                }else{
                    eventHandler.onNetworkQuality(uid.toLong(), txQuality, rxQuality)
                }
            }
        }

        //对端接收数据回调
        override fun onRemoteAudioStats(stats: RemoteAudioStats?) {
            super.onRemoteAudioStats(stats)

            // Null stats are ignored; non-null fields are passed through unchanged apart from
            // widening uid.
            if (stats == null) {
                return
            }
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onRemoteAudioStats(
                    stats.uid.toLong(),
                    stats.quality,
                    stats.networkTransportDelay,
                    stats.jitterBufferDelay,
                    stats.audioLossRate,
                    stats.numChannels,
                    stats.receivedSampleRate,
                    stats.receivedBitrate,
                    stats.totalFrozenTime,
                    stats.frozenRate
                )
            }
        }

        override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
            super.onRemoteVideoStats(stats)

            if (stats == null) {
                return
            }
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onRemoteVideoStats(
                    stats.uid.toLong(),
                    stats.width,
                    stats.height,
                    stats.receivedBitrate,
                    stats.decoderOutputFrameRate,
                    stats.rendererOutputFrameRate,
                    stats.packetLossRate,
                    stats.rxStreamType,
                    stats.frozenRate,
                    stats.totalFrozenTime
                )
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            super.onAudioRouteChanged(routing)
            Logger.d("${SCWujiRTCCommon.LOG_TAG} ==========curRouter : $routing")
        }

        // The fallback-or-recover flag is passed on as is.
        override fun onLocalPublishFallbackToAudioOnly(isFallbackOrRecover: Boolean) {
            super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover)
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onLocalVideoFallBackToAudioOnly(isFallbackOrRecover)
            }
        }

        override fun onRemoteSubscribeFallbackToAudioOnly(uid: Int, isFallbackOrRecover: Boolean) {
            super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover)
            // The uid is not forwarded, so listeners learn only the flag and not which remote user
            // fell back.
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onRemoteVideoFallBackToAudioOnly(isFallbackOrRecover)
            }
        }

        // State and error code are forwarded raw, unlike the remote audio and video states, which
        // are mapped first.
        override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
            super.onAudioMixingStateChanged(state, errorCode)
            Logger.d("${SCWujiRTCCommon.LOG_TAG} =========onAudioMixingStateChanged : $state, $errorCode")
            for (eventHandler in mArrayOfHandlers) {
                eventHandler.onAudioMixingStateChanged(state, errorCode)
            }
        }

        //本地视频统计回调
        override fun onLocalVideoStats( stats: LocalVideoStats?) {
            super.onLocalVideoStats(stats)

            // One timestamp is taken per report so that the start, recovery and duration of a
            // freeze all use the same clock reading.
            val now = System.currentTimeMillis()
            val session: TeacherSessionLiveStateModel = SCEventFeedBackModel.getTeacherSession()
            //当帧率小于/等于 5 帧时，视为视频卡顿
            val sendFrameRate = if(stats != null){
                stats.sentFrameRate
            }else{
                15
            }
            // recoverTime minus frozenStartTime is zero or more when both are reset to 0, so a
            // freeze can start. While a freeze is open, frozenStartTime is larger and the
            // difference is negative, so later low-fps reports record no second bad event.
            // Example: 3 fps at now 1000 sets the start to 1000, and the next 3 fps report gives 0
            // - 1000 < 0 and is skipped.
            if(sendFrameRate <= 5 && (session.videoRecoverTime - session.videoFrozenStartTime) >=0){
                session.videoFrozenStartTime = now
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_LOCAL_VIDEO_BAD)
            }else if(sendFrameRate > 5 && session.videoFrozenStartTime != 0L && now > session.videoFrozenStartTime){
                // Example: a freeze started at 1000 and 10 fps arrives at 4000, so recoverTime
                // becomes 4000 and videoDuration grows by 3000.
                session.videoRecoverTime = now
                SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_LOCAL_VIDEO_RECOVER)
                //更新总卡顿时间。
                session.videoDuration += session.videoRecoverTime - session.videoFrozenStartTime   //总卡顿时间。将上一次的卡顿事件时长计入
                // Both times return to 0, which lets the next low-fps report start a fresh freeze.
                session.videoFrozenStartTime = 0
                session.videoRecoverTime = 0
            }
        }

        //音量事件
        override fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>?, totalVolume: Int) {
            super.onAudioVolumeIndication(speakers, totalVolume)

            //No need to check if list is empty or not.
            for (eventHandler in mArrayOfHandlers) {
                // A new list is built for every listener, so each listener gets its own copy. Null
                // speakers are passed on as null, not as an empty list.
                val infos = if(speakers != null){
                    val arrayOfSpeakers = ArrayList<SCAudioVolumeInfo>(speakers.size)
                    for (speaker in speakers){
                        arrayOfSpeakers.add(SCAudioVolumeInfo(speaker.uid, speaker.volume))
                    }
                    arrayOfSpeakers
                }else{
                    null
                }

                eventHandler.onAudioVolumeIndication(infos, totalVolume)
            }

        }

    }

    //焦点监听结果回调
    fun onAudioFocusChange(isGain:Boolean) {
        for (eventHandler in mArrayOfHandlers)
            eventHandler.onAudioFocusChange(isGain)
    }
}
