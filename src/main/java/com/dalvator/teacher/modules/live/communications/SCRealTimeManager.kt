/*
 * Routes a live class's real-time traffic through one of two engine pairs (Agora or Wuji), picked
 * by SCDataModelBean.mRtcType: an RTC engine for audio, video and short messages, and a data
 * channel for messages and binary payloads. loadRTC and loadDataChannel join each side and set
 * mInRTC and mInDataChannel, and most media calls check those flags and isRealTimeWork before
 * calling the matching engine wrapper. Outgoing actions pass through paced queues (public,
 * private, control, drawing) that share one scratch list and end in sendMessage. Incoming
 * data-channel events reach mDataHandler, which unpacks them and forwards them to the receivers
 * that initRealTimeManager must set first.
 */
package com.dalvator.teacher.modules.live.communications

import android.os.Handler
import android.os.Looper

import co.wuji.rtc.video.WujiVideoFrame
import co.wuji.rtc.mediaio.IVideoSink as WujiIVideoSink

import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.modules.live.communications.agora.SCDataEventHandlerInterface
import com.dalvator.teacher.modules.live.communications.agora.SCRTCCommon
import com.dalvator.teacher.modules.live.communications.agora.SCRTCEventDelegate
import com.dalvator.teacher.modules.live.communications.agora.SCRTCEventHandlerInterface
import com.dalvator.teacher.modules.live.communications.agora.SCRTMCommon
import com.dalvator.teacher.modules.live.communications.agora.SCRTMEventDelegate
import com.dalvator.teacher.modules.live.communications.wuji.SCWuJiRTMEventDelegate
import com.dalvator.teacher.modules.live.communications.wuji.SCWujiRTCCommon
import com.dalvator.teacher.modules.live.communications.wuji.SCWujiRTCEventDelegate
import com.dalvator.teacher.modules.live.communications.wuji.SCWujiRTMCommon
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.RtcType
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlBulkMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlClearAll
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.record.WujiAudioRecorder

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.mediaio.IVideoSink
import io.agora.rtc.video.AgoraVideoFrame

class SCRealTimeManager {
    companion object {
        const val AUDIO_EXCELLENT = 2     // extreme high quality
        const val AUDIO_OK = 3            // the quality sounds good
        const val AUDIO_POOR = 5
        const val AUDIO_BAD = 6           // not capable of communication

        const val AUDIO_MUTED = 0         // mute
        const val AUDIO_FROZEN = 1        // lag
        const val AUDIO_NORMAL = 2        // normal


        const val AUDIO_REASON_REMOTE_MUTE = 2   // mute
        const val AUDIO_REASON_BAD_NETWORK = 1   // lag
        const val AUDIO_REASON_NORMAL = 3        // normal
        const val AUDIO_REASON_INITIAL = 4        // initial state


        const val VIDEO_REASON_REMOTE_MUTE = 2   // close
        const val VIDEO_REASON_BAD_NETWORK = 1   // lag
        const val VIDEO_REASON_NORMAL = 3        // normal
        const val VIDEO_REASON_INITIAL = 4
        const val VIDEO_REASON_AUDIO_FALLBACK = 5
        const val VIDEO_REASON_AUDIO_FALLBACK_RECOVER = 6

        const val VIDEO_MUTED = 0                     // close
        const val VIDEO_FROZEN = 1                    // lag
        const val VIDEO_NORMAL = 2                    // normal
        const val VIDEO_STREAM_TYPE_HIGN = 1             //HIGH
        const val VIDEO_STREAM_TYPE_LOW = 2              //LOW


        const val SC_NETWORK_UNKNOWN = 0   //  THE GRADE IS UNKNOWN.
        const val SC_NETWORK_EXCELLENT = 2 //  the current network quality is excellent.
        const val SC_NETWORK_OK = 3        // The current network quality is good, but can't match the best network quality.
        const val SC_NETWORK_POOR = 5      // The quality of the current network is poor, and some transmission is unsuccessful.
        const val SC_NETWORK_BAD = 6       //  Indicates that the current network quality can only support basic communication.

        const val SC_CLIENT_ANDROID = 1
        const val SC_CLIENT_IPHONE = 100
        const val SC_CLIENT_IPAD = 200
        const val SC_CLIENT_WINDOWS = 300

        /**
         * Used as two limits. sendDrawingActions stops filling a bucket once the summed toString
         * lengths pass it. sendMessage uses the RTC path only when the packed string is shorter
         * than it. Both measure characters of a String.
         */
        const val MAX_UDP_PACKET_SIZE = 800


        /**
         * True unless an ongoing course exists and is a record course or a web course, so it is
         * also true when there is no ongoing course. It is read on every call and follows changes
         * to mOngoingCourse. When it is false, most media calls below return their neutral value
         * and sendMessage sends nothing.
         */
        val isRealTimeWork: Boolean get() = !(SCDataModelBean.mOngoingCourse != null && SCDataModelBean.mOngoingCourse!!.isRecordCourse()) && !(SCDataModelBean.mOngoingCourse != null && SCDataModelBean.mOngoingCourse!!.isWebCourse())
    }

    private val mMainHandler = Handler(Looper.getMainLooper())

    /*
        初始化realTime业务的时候，必须要设置 这两个类 ，都是可以收到 对方 端 的信息
     */
    internal lateinit var mRealTimeInterface: SCRealTimeInterface
    private lateinit var mRealTimeBinaryReceiver: SCBinaryReceiver
    /**
     * Both receivers are lateinit, so this must run before loadRTC, loadDataChannel or any engine
     * event. A failed load calls mRealTimeInterface at once, and reading it uninitialised throws
     * UninitializedPropertyAccessException.
     */
    fun initRealTimeManager(realTimeInterface: SCRealTimeInterface, binaryReceiver: SCBinaryReceiver) {
        mRealTimeInterface = realTimeInterface
        this.mRealTimeBinaryReceiver = binaryReceiver
    }

    /**
     * Leaves the RTC side first and then the data channel. Each step only logs when its flag shows
     * it is not joined, so a second call just writes two log lines.
     */
    fun leaveManager() {
        leaveRTCManager()
        leaveDataChannelManager()
    }

    /*
      声网.无极
     */
    private var mWujiRTCCommon = SCWujiRTCCommon()
    private var mWujiRTCEventDelegate = SCWujiRTCEventDelegate()

    /**
     * Both engine pairs are created up front. Only the pair chosen by mRtcType at loadRTC time
     * gets mRtcEventHandler and is loaded.
     */
    private var mAgoraRTCCommon = SCRTCCommon()
    private var mAgoraRTCEventDelegate = SCRTCEventDelegate()

    // The engines' events reach the class through RtcEventHandler, on the main thread.
    private val mRtcEventHandler = RtcEventHandler(this)

    /**
     * Set only after the chosen engine's loadRTC returns 0, and cleared in leaveRTCManager. It
     * blocks a second load, and it makes the media calls below return early until a join succeeds.
     */
    private var mInRTC = false

    /*
      加载 加入/创建会话
     */
    fun loadRTC() {
        if (mInRTC) {
            Logger.d("LiveBroadcast:SCRealTimeManager.loadRTC() skipped, because it is already in RTC")
            return
        }
        // The login start time is stamped before the start event is raised and before the engine
        // is loaded.
        with(SCEventFeedBackModel.getTeacherSession()) {
            rtcLoginStartTime = System.currentTimeMillis()
        }
        SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_START_RTC_CONNNECT)
        // The branch is fixed by mRtcType at this moment. leaveRTCManager and every media call
        // read mRtcType again, so it must not change while mInRTC is true, or those calls reach an
        // engine that was never loaded.
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {//声网
                if (AppConfig.isDebug) {
                    DalvaTorApplication.instance.toast(msg = "当前使用声网SDK")
                }
                Logger.d("devuser  当前使用声网sdK")
                initAgoraRtc()
            }
            RtcType.WujiRtcType -> {// 无极
                if (AppConfig.isDebug) {
                    DalvaTorApplication.instance.toast(msg = "当前使用无极SDK")
                }
                Logger.d("devuser  当前使用无极sdK")
                initWujiRtc()
            }
        }
    }

    /**
     * Adds mRtcEventHandler to the Agora delegate before loading, as initWujiRtc does. It then
     * loads with the ongoing course's app id, dynamic key, course id and schedule id, so a null
     * mOngoingCourse throws at the !!. A return of 0 counts as joined. Any other value reports
     * mediaNetworkConnectFailure and leaves mInRTC false, so the next loadRTC tries again.
     */
    private fun initAgoraRtc() {
        mAgoraRTCEventDelegate.addEventHandler(mRtcEventHandler)
        if (mAgoraRTCCommon.loadRTC(DalvaTorApplication.appContext, SCDataModelBean.mOngoingCourse!!.getAppId(), SCDataModelBean.mOngoingCourse!!.dynamicKey, mAgoraRTCEventDelegate, SCDataModelBean.mOngoingCourse!!.courseId.toLong(), SCDataModelBean.mOngoingCourse!!.courseScheduleId.toLong()) == 0) {
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTC_CONNECT_SUCCESS)
            mInRTC = true
        } else {
            mRealTimeInterface.mediaNetworkConnectFailure()
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTC_CONNECT_FAILURE)
        }
    }

    /**
     * The Wuji counterpart of initAgoraRtc, with the same inputs, the same success test and the
     * same failure reporting.
     */
    private fun initWujiRtc() {
        //必须保证 有回调出去，否则 怎么收到
        mWujiRTCEventDelegate.addEventHandler(mRtcEventHandler)
        // The handler is registered before loadRTC, so events raised during loading already reach
        // mRtcEventHandler.
        if (mWujiRTCCommon.loadRTC(DalvaTorApplication.appContext, SCDataModelBean.mOngoingCourse!!.getAppId(), SCDataModelBean.mOngoingCourse!!.dynamicKey, mWujiRTCEventDelegate, SCDataModelBean.mOngoingCourse!!.courseId.toLong(), SCDataModelBean.mOngoingCourse!!.courseScheduleId.toLong()) == 0) {
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTC_CONNECT_SUCCESS)
            mInRTC = true
        } else {
            mRealTimeInterface.mediaNetworkConnectFailure()
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTC_CONNECT_FAILURE)
        }
    }

    /**
     * Returns true whenever the RTC side is not joined, so a caller's restart check also covers
     * the never-loaded case. Once joined, the loaded engine's needsRestarts decides.
     */
    fun rtcNeedsRestart(): Boolean {
        if (!mInRTC) {
            return true
        }

        return when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> mAgoraRTCCommon.needsRestarts()
            RtcType.WujiRtcType -> mWujiRTCCommon.needsRestarts()
        }
    }

    /**
     * Removes mRtcEventHandler from the delegate before asking the engine to leave. It then clears
     * mInRTC so that loadRTC can join again.
     */
    fun leaveRTCManager() {
        if (mInRTC) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> {
                    mAgoraRTCEventDelegate.removeEventHandler(mRtcEventHandler)
                    mAgoraRTCCommon.leaveRTC()
                }
                RtcType.WujiRtcType -> {
                    mWujiRTCEventDelegate.removeEventHandler(mRtcEventHandler)
                    mWujiRTCCommon.leaveRTC()
                }
            }
            mInRTC = false
        } else {
            Logger.d("LiveBroadcast:SCRealTimeManager.leaveRTCManager() skipped, because it is not in RTC")
        }
    }

    //设置编码相关参数
    fun setVideoEncoderConfiguration(occassion: Int) {
        // Unlike most calls here, this does not test mInRTC. It skips only record and web courses
        // and passes occassion unchanged to the chosen engine.
        if (SCRealTimeManager.isRealTimeWork) {
            with(SCDataModelBean) {
                when (mRtcType) {
                    RtcType.AgoraRtcType -> {
                        mAgoraRTCCommon.setVideoEncoderConfiguration(occassion)
                    }
                    RtcType.WujiRtcType -> {
                        mWujiRTCCommon.setVideoEncoderConfiguration(occassion)
                    }
                }
            }
        }
    }

    /**
     * Neither mInRTC nor isRealTimeWork is checked, so this reaches the engine before a join and
     * for every course type.
     */
    fun checkAudioFocusState(isNeedGain: Boolean) {
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {
                mAgoraRTCCommon.checkAudioFocusState(isNeedGain)
            }
            RtcType.WujiRtcType -> {
                mWujiRTCCommon.checkAudioFocusState(isNeedGain)
            }
        }
    }

    /**
     * Returns 0 without touching an engine before a join, and it ignores isRealTimeWork. Each
     * engine reads only its own sink: Agora gets render and Wuji gets wujiRender. The caller must
     * supply the sink for the engine in use, and the other may stay null. After a join the
     * engine's own return value comes back.
     */
    fun setRemoteVideoRenderer(uid: Int, render: IVideoSink? = null, wujiRender: WujiIVideoSink? = null): Int {
        if (!mInRTC) {
            return 0
        }
        return when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> mAgoraRTCCommon.setRemoteVideoRenderer(uid, render)
            RtcType.WujiRtcType -> mWujiRTCCommon.setRemoteVideoRenderer(uid, wujiRender)
        }
    }

    /**
     * Like most media setters, this does nothing before a join or when isRealTimeWork is false
     * (record and web courses).
     */
    fun enableLocalAudio(enabled: Boolean) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.enableLocalAudio(enabled)
                RtcType.WujiRtcType -> mWujiRTCCommon.enableLocalAudio(enabled)
            }
        }
    }

    /**
     * Skips the isRealTimeWork test that enableLocalAudio applies. After a join it reaches the
     * engine for every course type and passes both flags unchanged.
     */
    fun realEnableLocalAudio(enabled: Boolean, mutedLocalAudioStream: Boolean) {
        if (!mInRTC) {
            return
        }
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> mAgoraRTCCommon.realEnableLocalAudio(enabled, mutedLocalAudioStream)
            RtcType.WujiRtcType -> mWujiRTCCommon.realEnableLocalAudio(enabled, mutedLocalAudioStream)
        }
    }

    /**
     * Adds one more condition: the local video switch is left alone for a user-head-image course.
     * With no ongoing course the call goes through.
     */
    fun enableLocalVideo(enabled: Boolean) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            if (SCDataModelBean.mOngoingCourse == null || !SCDataModelBean.mOngoingCourse!!.isUserHeadImageCourse()) {
                when (SCDataModelBean.mRtcType) {
                    RtcType.AgoraRtcType -> mAgoraRTCCommon.enableLocalVideo(enabled)
                    RtcType.WujiRtcType -> mWujiRTCCommon.enableLocalVideo(enabled)
                }
            }
        }
    }

    fun enableLocalCamera(enabled: Boolean) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.enableLocalCamera(enabled)
                RtcType.WujiRtcType -> mWujiRTCCommon.enableLocalCamera(enabled)
            }
        }
    }


    fun muteRemoteVideo(uid: Int, muted: Boolean) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.muteRemoteVideo(uid, muted)
                RtcType.WujiRtcType -> mWujiRTCCommon.muteRemoteVideo(uid, muted)
            }
        }
    }

    /**
     * Callers pass a frame for each engine. Only the frame that matches mRtcType is pushed, and
     * the other is not used.
     */
    fun pushExternalViewSource(videoFrame: AgoraVideoFrame, wujiVideoFrame: WujiVideoFrame) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.pushExternalVideoFrame(videoFrame)
                RtcType.WujiRtcType -> mWujiRTCCommon.pushExternalVideoFrame(wujiVideoFrame)
            }
        }
    }

    fun setRemoteVideoStreamType(streamType: Int, uid: Int) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.setRemoteVideoStreamType(streamType, uid)
                RtcType.WujiRtcType -> mWujiRTCCommon.setRemoteVideoStreamType(streamType, uid)
            }
        }
    }

    /**
     * Each mixing call returns true when it is skipped, either because there is no join or because
     * isRealTimeWork is false. A skipped call therefore reads as success to the caller. Otherwise
     * the engine's own result is returned.
     */
    fun startAudioMixing(filePath: String): Boolean {
        if (!mInRTC) {
            return true
        }
        if (isRealTimeWork) {
            return when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.startAudioMixing(filePath)
                RtcType.WujiRtcType -> mWujiRTCCommon.startAudioMixing(filePath)
            }
        }
        return true
    }

    fun resumeAudioMixing(): Boolean {
        if (!mInRTC) {
            return true
        }
        if (isRealTimeWork) {
            return when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.resumeAudioMixing()
                RtcType.WujiRtcType -> mWujiRTCCommon.resumeAudioMixing()
            }
        }
        return true
    }

    fun pauseAudioMixing(): Boolean {
        if (!mInRTC) {
            return true
        }
        if (isRealTimeWork) {
            return when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.pauseAudioMixing()
                RtcType.WujiRtcType -> mWujiRTCCommon.pauseAudioMixing()
            }
        }
        return true
    }

    fun stopAudioMixing(): Boolean {
        if (!mInRTC) {
            return true
        }
        if (isRealTimeWork) {
            return when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.stopAudioMixing()
                RtcType.WujiRtcType -> mWujiRTCCommon.stopAudioMixing()
            }
        }
        return true
    }

    fun seekToTime(timestamp: Int): Boolean {
        if (!mInRTC) {
            return true
        }
        if (isRealTimeWork) {
            return when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.seekToTime(timestamp)
                RtcType.WujiRtcType -> mWujiRTCCommon.seekToTime(timestamp)
            }
        }
        return true
    }

    /**
     * Position and duration return 0 when skipped, so a caller cannot tell a skipped call from a
     * zero reading.
     */
    fun getAudioMixingPosition(): Int {
        if (!mInRTC) {
            return 0
        }
        if (isRealTimeWork) {
            return when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.getAudioMixingCurPosition()
                RtcType.WujiRtcType -> mWujiRTCCommon.getAudioMixingCurPosition()
            }
        }
        return 0
    }

    /**
     * Only the Wuji engine takes an audio observer, and for Agora the call does nothing. On Wuji
     * the recorder must be non-null, because the !! throws before the engine is reached.
     */
    fun registerAudioObserver(mWujiAudioRecorder: WujiAudioRecorder? = null) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                RtcType.WujiRtcType -> mWujiRTCCommon.registerAudioObserver(mWujiAudioRecorder!!)
                RtcType.AgoraRtcType -> {}
            }
        }
    }

    /**
     * Mirror of registerAudioObserver. It acts only on Wuji, and only after a join for live
     * courses.
     */
    fun unregisterAudioObserver() {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                RtcType.WujiRtcType -> mWujiRTCCommon.unregisterAudioObserver()
                RtcType.AgoraRtcType -> {}
            }
        }
    }

    fun getAudioMixingDuration(): Int {
        if (!mInRTC) {
            return 0
        }
        if (isRealTimeWork) {
            return when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> mAgoraRTCCommon.getAudioMixingDuration()
                RtcType.WujiRtcType -> mWujiRTCCommon.getAudioMixingDuration()
            }
        }
        return 0
    }

    /**
     * Set when the chosen data engine's initDataChannels returns 0 and cleared by
     * leaveDataChannelManager. The double-load guard and dataEngineNeedsRestart both read it.
     */
    private var mInDataChannel = false

    fun loadDataChannel() {
        if (mInDataChannel) {
            Logger.d("LiveBroadcast:SCRealTimeManager.loadDataChannel() skipped, because it is already in rtm")
            return
        }
        with(SCEventFeedBackModel.getTeacherSession()) {
            rtmLoginStartTime = System.currentTimeMillis()
        }
        SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_START_RTM_CONNECT)
        // Reset to 1 before connecting. onConnectionStateChanged overwrites it with each state the
        // data engine reports, and dataEngineNeedsRestart treats 1 as needing a restart.
        mConnectionState = 1

        var ret: Int = 0
        // mDataHandler is added to the chosen delegate before initDataChannels runs. Both engines
        // get the same inputs from the ongoing course (app id, rtmToken, schedule id), so a null
        // mOngoingCourse throws.
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {
                mDataEventDelegate.addEventHandler(mDataHandler)
                ret = mAgoraDataCommon.initDataChannels(DalvaTorApplication.appContext, SCDataModelBean.mOngoingCourse!!.getAppId(), SCDataModelBean.mOngoingCourse!!.rtmToken, SCDataModelBean.mOngoingCourse!!.courseScheduleId.toLong(), mDataEventDelegate)
            }
            RtcType.WujiRtcType -> {
                mWuJiDataEventDelegate.addEventHandler(mDataHandler)
                ret = mWuJiDataCommon.initDataChannels(DalvaTorApplication.appContext, SCDataModelBean.mOngoingCourse!!.getAppId(), SCDataModelBean.mOngoingCourse!!.rtmToken, SCDataModelBean.mOngoingCourse!!.courseScheduleId.toLong(), mWuJiDataEventDelegate)
            }
        }
        // Only a result of 0 marks the channel as joined. Any other value reports
        // mediaNetworkConnectFailure, the same callback the RTC side uses, and leaves
        // mInDataChannel false so the next loadDataChannel retries.
        if (ret == 0) {
            mInDataChannel = true
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_SUCCESS)
        } else {
            mRealTimeInterface.mediaNetworkConnectFailure()
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_RTM_CONNECT_FAILURE)
        }
    }

    /**
     * Returns false when the data channel is not joined, the opposite of rtcNeedsRestart's answer
     * for an RTC side that is not joined. Once joined, it returns true while mConnectionState is 1
     * (the value set before connecting) or 5, as last stored by onConnectionStateChanged.
     */
    fun dataEngineNeedsRestart(): Boolean {
        return if (!mInDataChannel) {
            false
        } else mConnectionState == 1 || mConnectionState == 5
    }

    /**
     * Removes mDataHandler and leaves, using the mRtcType read now, then clears the flag. When not
     * joined it only logs.
     */
    fun leaveDataChannelManager() {
        if (mInDataChannel) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> {
                    mDataEventDelegate.removeEventHandler(mDataHandler)
                    mAgoraDataCommon.leaveDataChannels()
                }
                RtcType.WujiRtcType -> {
                    mWuJiDataEventDelegate.removeEventHandler(mDataHandler)
                    mWuJiDataCommon.leaveDataChannels()
                }
            }
            mInDataChannel = false
        } else {
            Logger.d("LiveBroadcast:SCRealTimeManager.leaveDataChannelManager() skipped, because it is not in rtm")
        }
    }

    private var mAgoraDataCommon = SCRTMCommon()
    private var mDataEventDelegate = SCRTMEventDelegate()
    /**
     * Public, starting at 1. Within this class it is written only in loadDataChannel and
     * onConnectionStateChanged.
     */
    var mConnectionState = 1
    private var mTimeStampLastFromDataChannel = System.currentTimeMillis()

    private var mTimeStampPublicMessageSent: Long = 0
    private val mPublicMessageSendingGap: Long = 50
    /**
     * Public chat actions waiting to be sent, oldest first. The head is removed only after
     * sendPublicMessage reports a send.
     */
    private val mArrayOfPublicMessages = ArrayList<SCAction>()

    /**
     * Keeps the queue bounded. When it already holds more than 500 items the oldest is dropped
     * unsent, so it holds at most 501 after the add. Each enqueue then tries to schedule a burst
     * of sends.
     */
    fun enqueuePublicMessageForSending(messageAction: SCAction) {
        if (mArrayOfPublicMessages.size > 500) {
            mArrayOfPublicMessages.removeAt(0)
            Logger.d("public message count larger than 500, removing the first message without sending")
        }
        mArrayOfPublicMessages.add(messageAction)
        pacedPublicMessageSend()
    }

    /**
     * A burst is scheduled only if at least 70 ms (gap 50 plus 20) have passed since the last
     * public send. With the 50 ms gap, gapIndex is 1000 / 50 - 1 = 19. With 30 queued, maxIndex
     * becomes 19 and the inclusive range 0..19 posts 20 tasks at 0, 50, …, 950 ms. With 3 queued,
     * maxIndex stays 3 and 4 tasks are posted; a task that finds the queue empty does nothing.
     */
    fun pacedPublicMessageSend() {
        if (mArrayOfPublicMessages.count() == 0) return
        if (System.currentTimeMillis() - mTimeStampPublicMessageSent < mPublicMessageSendingGap + 20) return

        // 一秒内按发送间隔分批投递，批次数不超过一秒可容纳的次数
        var maxIndex = mArrayOfPublicMessages.size
        if (mPublicMessageSendingGap > 1) {
            val gapIndex: Int = (1000 / mPublicMessageSendingGap - 1).toInt()
            if (maxIndex > gapIndex && gapIndex > 1) {
                maxIndex = gapIndex
            }
        }
        for (index in 0..maxIndex) {
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    // Each task reads the head only when it runs, so items added after scheduling
                    // are also sent. If the 45 ms check in sendPublicMessage fails, the head stays
                    // for a later task or burst.
                    if (mArrayOfPublicMessages.size > 0) {
                        val messageAction: SCAction = mArrayOfPublicMessages[0]
                        if (sendPublicMessage(messageAction)) {
                            mArrayOfPublicMessages.removeAt(0)
                        }
                    }
                }
            }, index * mPublicMessageSendingGap)
        }
    }

    private fun sendPublicMessage(messageAction: SCAction): Boolean {
        // When more than 5 public items wait, sendTimes is 0. sendMessage then skips the RTC path
        // and the item goes only over the data channel. With 5 or fewer waiting it also goes once
        // over RTC when short enough.
        val sendTimes = if (mArrayOfPublicMessages.size > 5) 0 else 1
        val timeNow = System.currentTimeMillis()
        // Needs 45 ms since the last public send (gap 50 minus 5), which tasks posted 50 ms apart
        // meet. The shared bucket is cleared before and after, so no other sender's actions go out
        // with this one.
        if (timeNow - mTimeStampPublicMessageSent >= mPublicMessageSendingGap - 5) {
            mArrayOfDrawingActionInOneBucket.clear()
            mArrayOfDrawingActionInOneBucket.add(messageAction)
            sendMessage(mArrayOfDrawingActionInOneBucket, sendTimes)
            mTimeStampPublicMessageSent = timeNow
            mArrayOfDrawingActionInOneBucket.clear()
            return true
        }

        return false
    }

    private var mTimeStampPrivateMessageSent: Long = 0
    private val mPrivateMessageSendingGap: Long = 1000
    /**
     * Private actions, oldest first. They have their own timestamp, so public and private pacing
     * do not hold each other back.
     */
    private val mArrayOfPrivateMessages = ArrayList<SCAction>()

    /**
     * Drops the oldest when more than 5 are already queued, so at most 6 remain after the add. For
     * example, with 6 queued, a seventh evicts the first and leaves 6.
     */
    fun enqueuePrivateMessageForSending(messageAction: SCAction) {
        if (mArrayOfPrivateMessages.count() > 5) {
            mArrayOfPrivateMessages.removeAt(0)
            Logger.d("private message count larger than 5, removing the first message without sending")
        }
        mArrayOfPrivateMessages.add(messageAction)
        pacedPrivateMessageSend()
    }

    /**
     * Sends at most the head, once per call. Nothing here schedules a retry, so an item refused by
     * the 990 ms gap waits for the next call of enqueuePrivateMessageForSending or
     * pacedPrivateMessageSend.
     */
    fun pacedPrivateMessageSend() {
        if (mArrayOfPrivateMessages.count() > 0) {
            val messageAction: SCAction = mArrayOfPrivateMessages.get(0)
            val success: Boolean = sendPrivateMessage(messageAction)
            if (success) {
                mArrayOfPrivateMessages.removeAt(0)
            } else {
                return
            }
        }
    }

    /**
     * Needs 990 ms since the last private send (1000 minus 10). Private actions use sendTimes 2:
     * RTC at once and again 300 ms later when the packed text is short enough, plus one
     * data-channel send.
     */
    private fun sendPrivateMessage(messageAction: SCAction): Boolean {
        val timeNow = System.currentTimeMillis()
        if (timeNow - mTimeStampPrivateMessageSent >= mPrivateMessageSendingGap - 10) {
            mArrayOfDrawingActionInOneBucket.clear()
            mArrayOfDrawingActionInOneBucket.add(messageAction)
            sendMessage(mArrayOfDrawingActionInOneBucket, 2)
            mTimeStampPrivateMessageSent = timeNow
            mArrayOfDrawingActionInOneBucket.clear()
            return true
        }

        return false
    }

    /**
     * Status actions skip queues and pacing. Each goes out at once: once over RTC when short, and
     * once over the data channel.
     */
    fun enqueueStatusActionForSending(statusAction: SCAction) {
        mArrayOfDrawingActionInOneBucket.clear()
        mArrayOfDrawingActionInOneBucket.add(statusAction)
        sendMessage(mArrayOfDrawingActionInOneBucket, 1)
        mArrayOfDrawingActionInOneBucket.clear()
    }

    /**
     * Control actions, oldest first, with no size cap. While an SCControlClearAll waits here,
     * sendDrawingActions holds back immediate drawing actions.
     */
    private val mArrayOfControls = ArrayList<SCAction>()
    private val mControlSendingGap: Long = 500
    private var mTimeStampControlSent: Long = 0
    fun enqueueControlActionForSending(controlAction: SCAction) {
        mArrayOfControls.add(controlAction)
        pacedControlSend()
    }

    /**
     * Sends only the head, at most once per call, and removes it after a successful send. The
     * warning is logged when more than 10 remain before that removal. An item refused by the 490
     * ms gap stays until the next call.
     */
    fun pacedControlSend() {
        if (mArrayOfControls.count() > 0) {
            val controlAction: SCAction = mArrayOfControls.get(0)
            val success: Boolean = sentControl(controlAction)
            if (success) {
                if (mArrayOfControls.count() > 10) {
                    Logger.d("control message count larger than 10, execution may be delayed")
                }
                mArrayOfControls.removeAt(0)
            } else {
                return
            }
        }
    }

    /**
     * Scans the control queue and stops at the first SCControlClearAll. An empty queue gives
     * false.
     */
    private fun hasClearAllControlAction(): Boolean {
        if (mArrayOfControls.size == 0) return false
        var hasClearAll = false
        for (action in mArrayOfControls) {
            hasClearAll = action is SCControlClearAll
            if (hasClearAll) break
        }

        return hasClearAll
    }

    /**
     * Needs 490 ms since the last control send (500 minus 10). Controls use sendTimes 3, so short
     * ones reach RTC at 0, 300 and 600 ms, and every packed control also goes once over the data
     * channel.
     */
    private fun sentControl(controlAction: SCAction): Boolean {
        val timeNow = System.currentTimeMillis()
        if (timeNow - mTimeStampControlSent >= mControlSendingGap - 10) {
            mArrayOfDrawingActionInOneBucket.clear()
            mArrayOfDrawingActionInOneBucket.add(controlAction)
            sendMessage(mArrayOfDrawingActionInOneBucket, 3)
            mTimeStampControlSent = timeNow
            mArrayOfDrawingActionInOneBucket.clear()
            return true
        }

        return false
    }

    /**
     * Packs outgoing action lists and binary descriptions, and unpacks incoming data-channel
     * messages.
     */
    internal val mMessagePacker = SCMessagePackagingService()
    /**
     * Milliseconds between repeated RTC sends in sendMessage: repeat n goes out n * 300 ms after
     * the first.
     */
    private val delayUnit = 300


    /**
     * Minimum spacing, in ms, between immediate drawing buckets, and also the repost delay of
     * runnableSendDrawingTask.
     */
    private val mDrawingSendingInterval: Long = 30
    private var mTimeStampDrawingSend: Long = 0
    /**
     * Seconds during which immediate drawing is held back. resetDrawingLock sets it with a cap of
     * 5, and pacedDecreaseDrawingLock lowers it by one per call.
     */
    private var mDrawingLockingSeconds = 0
    /**
     * New drawing actions in index order. The tail can still be merged with a newer action until
     * it is sent.
     */
    private var mArrayOfDrawingActionsImmediate = ArrayList<SCDrawingAction>()
    /**
     * Scratch list shared by every sender in this class. Each sender clears it before filling it
     * and again after sendMessage returns.
     */
    private var mArrayOfDrawingActionInOneBucket = ArrayList<SCAction>()
    /**
     * Bulk requests, each holding one start, end and proper-start index triple and the user ids
     * that asked for it. The fast and slow lists are served by different rules in
     * sendDrawingActions.
     */
    private var mArrayOfBulkDrawingFastRequests = ArrayList<SCLateRequestFetch>()
    private var mArrayOfBulkDrawingSlowRequests = ArrayList<SCLateRequestFetch>()
    /**
     * Round-robin cursors into the fast and slow lists. Each is reduced modulo the list size
     * before use, so it may run past the end between passes.
     */
    private var mCurrFastBulkSendingIndex = 0
    private var mCurrSlowBulkSendingIndex = 0

    /**
     * The user id is first removed from every request in the target list. It is then added to each
     * request with the same three indices, or to a new request if none matches. Requests left with
     * no user ids are not removed here. The sending loop is posted only if all three drawing lists
     * were empty before this call; otherwise the running loop picks the request up.
     */
    fun registerUserIDForBulkSending(userID: Long, startIndex: Int, endIndex: Int, properIndex: Int, isFastMode: Boolean) {
        val noImmediateBulkAction = mArrayOfDrawingActionsImmediate.isEmpty() && mArrayOfBulkDrawingFastRequests.isEmpty() && mArrayOfBulkDrawingSlowRequests.isEmpty()
        val targetRequestList = if (isFastMode) mArrayOfBulkDrawingFastRequests else mArrayOfBulkDrawingSlowRequests

        for (pastFetch in targetRequestList) {
            pastFetch.mArrayOfUserIDs.remove(userID)
        }

        var foundRedundant = false
        for (request in targetRequestList) {
            if (request.mStartIndex == startIndex && request.mEndIndex == endIndex && request.mProperStartIndex == properIndex) {
                request.mArrayOfUserIDs.add(userID)
                foundRedundant = true
            }
        }

        if (!foundRedundant) {
            val request = SCLateRequestFetch()
            request.mArrayOfUserIDs.add(userID)
            request.mStartIndex = startIndex
            request.mEndIndex = endIndex
            request.mProperStartIndex = properIndex
            targetRequestList.add(request)
        }

        if (noImmediateBulkAction) {
            postSendingDrawingTask(true)
        }
    }

    /**
     * Tries mergeWith on the last unsent action. A non-null result replaces the tail and is stored
     * again under its existing mDrawingIndex. Otherwise the new action takes the course's next
     * index, is appended, and is stored with a null index. The sending task is posted only when
     * all three drawing lists were empty on entry.
     */
    fun enqueueDrawingActionsForSending(drawingAction: SCDrawingAction) {
        var nullAction = mArrayOfDrawingActionsImmediate.isEmpty() && mArrayOfBulkDrawingFastRequests.isEmpty() && mArrayOfBulkDrawingSlowRequests.isEmpty()
        var mergedAction: SCDrawingAction? = null
        if (mArrayOfDrawingActionsImmediate.size > 0) {
            mergedAction = mArrayOfDrawingActionsImmediate[mArrayOfDrawingActionsImmediate.size - 1].mergeWith(drawingAction)
            if (mergedAction != null) {
                mArrayOfDrawingActionsImmediate[mArrayOfDrawingActionsImmediate.size - 1] = mergedAction
                SCDataModelBean.mOngoingCourse!!.storeInstruction(mergedAction, mergedAction.mDrawingIndex)
            }
        }
        if (mergedAction == null) {
            drawingAction.mDrawingIndex = SCDataModelBean.mOngoingCourse!!.getNextActionIndex()
            mArrayOfDrawingActionsImmediate.add(drawingAction)
            SCDataModelBean.mOngoingCourse!!.storeInstruction(drawingAction, null)
        }

        if (nullAction) {
            postSendingDrawingTask(true)
        }
    }

    /**
     * Lowers the lock by one per call and stops at 0.
     */
    fun pacedDecreaseDrawingLock() {
        if (mDrawingLockingSeconds > 0) --mDrawingLockingSeconds
    }

    /**
     * Ignores negative values and any value below the current lock, so it can only raise the lock,
     * and the result is capped at 5. With the lock at 2, reset(8) gives 5. With the lock at 4,
     * reset(3) keeps 4.
     */
    fun resetDrawingLock(lockingSecs: Int) {
        if (lockingSecs < 0) return
        if (lockingSecs < mDrawingLockingSeconds) return
        mDrawingLockingSeconds = Math.min(5, lockingSecs)
    }

    /**
     * true posts to the main looper at once, and false waits 30 ms. Both use the main looper, so
     * the drawing queues are worked on the main thread.
     */
    private fun postSendingDrawingTask(sendImmediate: Boolean) {
        if (sendImmediate) {
            Handler(Looper.getMainLooper()).post(runnableSendDrawingTask)
        } else {
            Handler(Looper.getMainLooper()).postDelayed(runnableSendDrawingTask, mDrawingSendingInterval)
        }
    }

    /**
     * Reposts itself every 30 ms while any drawing list is non-empty, and stops once all are
     * empty. A held lock or a queued clear-all therefore keeps it polling without sending
     * immediate actions.
     */
    private val runnableSendDrawingTask: Runnable = object : Runnable {
        override fun run() {
            sendDrawingActions()
            if (mArrayOfDrawingActionsImmediate.size > 0 || mArrayOfBulkDrawingFastRequests.size > 0 || mArrayOfBulkDrawingSlowRequests.size > 0) {
                postSendingDrawingTask(false)
            }
        }
    }

    /**
     * One pass sends immediate actions first and then up to two fast bulk batches. It sends one
     * slow bulk batch only if nothing else went out in this pass.
     */
    private fun sendDrawingActions() {
        if (mArrayOfDrawingActionsImmediate.size == 0 && mArrayOfBulkDrawingFastRequests.size == 0 && mArrayOfBulkDrawingSlowRequests.size == 0) return
        var timeNow: Long = System.currentTimeMillis()
        // The 30 ms check uses mTimeStampDrawingSend, which only immediate buckets update. Bulk
        // sending is therefore also skipped within 30 ms of an immediate bucket.
        if (timeNow - mTimeStampDrawingSend < mDrawingSendingInterval) return
        var sentSomething = false
        // Immediate actions wait while a clear-all control is queued or the lock is above 0. Bulk
        // requests below are still served during that time.
        if (!hasClearAllControlAction() && mDrawingLockingSeconds <= 0 && mArrayOfDrawingActionsImmediate.size > 0) {
            mTimeStampDrawingSend = timeNow
            var accumulatedBytesInOneBucket = 0
            mArrayOfDrawingActionInOneBucket.clear()
            while (mArrayOfDrawingActionsImmediate.size > 0) {
                // Lengths are summed before the test. With lengths 300, 400 and 200 the totals are
                // 300, 700 and 900, so the first two go and the third stays at the head for the
                // next pass. The first item is always taken even when it is longer than 800, so
                // the queue keeps moving.
                accumulatedBytesInOneBucket += mArrayOfDrawingActionsImmediate[0].toString().length
                if (mArrayOfDrawingActionInOneBucket.size > 0 && accumulatedBytesInOneBucket > MAX_UDP_PACKET_SIZE) {
                    break
                }
                mArrayOfDrawingActionInOneBucket.add(mArrayOfDrawingActionsImmediate[0])
                // Actions sent while any bulk request is pending are not consolidated in the
                // course.
                if (mArrayOfBulkDrawingFastRequests.size == 0 && mArrayOfBulkDrawingSlowRequests.size == 0) {
                    SCDataModelBean.mOngoingCourse!!.consolidateAfterSending(mArrayOfDrawingActionsImmediate[0].mDrawingIndex)
                }
                mArrayOfDrawingActionsImmediate.removeAt(0)
                sentSomething = true
            }
            // Immediate buckets use sendTimes 3: RTC at 0, 300 and 600 ms when short, and once
            // over the data channel.
            sendMessage(mArrayOfDrawingActionInOneBucket, 3)
            mArrayOfDrawingActionInOneBucket.clear()
        }

        // Up to two trials per pass. Each serves the request at the cursor with sendTimes 0 (data
        // channel only) and drops it when the course returns null or marks the batch last. With
        // one request, both trials serve it. With A, B, C and A finished at cursor 0, the list
        // becomes B, C and the cursor moves to 1, so C is served next.
        if (mArrayOfBulkDrawingFastRequests.size > 0) {
            for (trial in 0..1) {
                mCurrFastBulkSendingIndex %= mArrayOfBulkDrawingFastRequests.size
                val bulkMessage: SCControlBulkMessage? = SCDataModelBean.mOngoingCourse!!.retrieveBulkDrawingActionOnRequest(mArrayOfBulkDrawingFastRequests[mCurrFastBulkSendingIndex], true)
                if (bulkMessage != null) {
                    mArrayOfDrawingActionInOneBucket.clear()
                    mArrayOfDrawingActionInOneBucket.add(bulkMessage)
                    sendMessage(mArrayOfDrawingActionInOneBucket, 0)
                    mArrayOfDrawingActionInOneBucket.clear()
                    sentSomething = true
                }
                if (bulkMessage == null || bulkMessage.mIsLastBatch) {
                    mArrayOfBulkDrawingFastRequests.removeAt(mCurrFastBulkSendingIndex)
                }
                mCurrFastBulkSendingIndex++
                if (mArrayOfBulkDrawingFastRequests.size == 0) break
            }
        }
        // Slow requests get one batch per pass, and only in passes where no immediate bucket and
        // no fast batch was sent.
        if (!sentSomething && mArrayOfBulkDrawingSlowRequests.size > 0) {
            mCurrSlowBulkSendingIndex %= mArrayOfBulkDrawingSlowRequests.size
            val bulkMessage: SCControlBulkMessage? = SCDataModelBean.mOngoingCourse!!.retrieveBulkDrawingActionOnRequest(mArrayOfBulkDrawingSlowRequests[mCurrSlowBulkSendingIndex], false)
            if (bulkMessage != null) {
                mArrayOfDrawingActionInOneBucket.clear()
                mArrayOfDrawingActionInOneBucket.add(bulkMessage)
                sendMessage(mArrayOfDrawingActionInOneBucket, 0)
                mArrayOfDrawingActionInOneBucket.clear()
            }
            if (bulkMessage == null || bulkMessage.mIsLastBatch) {
                mArrayOfBulkDrawingSlowRequests.removeAt(mCurrSlowBulkSendingIndex)
            }
            mCurrSlowBulkSendingIndex++
        }
    }

    /**
     * Does nothing for record and web courses, or when packMessage returns null. A packed string
     * shorter than 800 characters goes over RTC sendTimes times. Every packed string then goes
     * once over the data channel, whatever its length. sendTimes 2 gives RTC sends at 0 and 300
     * ms, and sendTimes 0 means data channel only.
     */
    private fun sendMessage(actionArray: ArrayList<SCAction>, sendTimes: Int) {
        if (!isRealTimeWork) return
        val sendString: String = mMessagePacker.packMessage(actionArray) ?: return
        if (sendString.length < MAX_UDP_PACKET_SIZE) {
            //短消息经 RTC 通道发送 sendTimes 次，首次立即发送，其余按 delayUnit 间隔延迟重发
            for (index in 0 until sendTimes) {
                if (index == 0) {
                    when (SCDataModelBean.mRtcType) {
                        RtcType.AgoraRtcType -> {
                            mAgoraRTCCommon.sendRTCMessage(sendString)
                        }
                        RtcType.WujiRtcType -> {
                            mWujiRTCCommon.sendRTCMessage(sendString)
                        }
                    }
                } else {
                    // Each delayed repeat holds the packed string and reads mRtcType again when it
                    // runs. Clearing the shared bucket after sendMessage returns does not change
                    // it.
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            when (SCDataModelBean.mRtcType) {
                                RtcType.AgoraRtcType -> {
                                    mAgoraRTCCommon.sendRTCMessage(sendString)
                                }
                                RtcType.WujiRtcType -> {
                                    mWujiRTCCommon.sendRTCMessage(sendString)
                                }
                            }
                        }
                    }, delayUnit.toLong() * index)
                }
            }
        }

        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {
                // The arguments here differ from those in sendBulkDataInAlterNative, which passes
                // raw bytes, false and its receipt id.
                mAgoraDataCommon.sendDataMessage(sendString, null, true, -1)
            }
            RtcType.WujiRtcType -> {
                mWuJiDataCommon.sendDataMessage(sendString, null, true, -1)
            }
        }
    }

    /**
     * Binary payloads skip RTC and pacing. The description is packed with receiptID and sent with
     * rawData over the data channel in one call, with no length check. Nothing is sent for record
     * or web courses.
     */
    fun sendBulkDataInAlterNative(describeText: String, rawData: ByteArray?, receiptID: Long) {
        if (!isRealTimeWork) return
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {
                mAgoraDataCommon.sendDataMessage(mMessagePacker.packBinaryPartition(describeText, receiptID), rawData, false, receiptID)
            }
            RtcType.WujiRtcType -> {
                mWuJiDataCommon.sendDataMessage(mMessagePacker.packBinaryPartition(describeText, receiptID), rawData, false, receiptID)
            }
        }
    }

    internal var mTimeStampLastFromVideoChannel = System.currentTimeMillis()

    /*
      RTC 事件监听
     */
    private var mRTCHandler = object : SCRTCEventHandlerInterface {

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            mRealTimeInterface.onNetworkQuality(uid, txQuality, rxQuality)
        }

        override fun onJoinChannelSuccess(reconnect: Boolean) {
            mRealTimeInterface.onJoinChannelSuccess(reconnect)
        }

        override fun onError(err: Int) {
            mRealTimeInterface.onError(err)
        }

        override fun onConnectionLost() {
            mRealTimeInterface.onConnectionLost()
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
            mRealTimeInterface.onLeaveChannel(stats)
        }

        override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {
            mRealTimeInterface.onRtcStats(stats)
            mMainHandler.post(object : Runnable {
                override fun run() {
                    //统计 大流和小流的所需要消耗的流量
                    with(SCNetworkRateEntity) {
                        mRealTimeInterface.rtcRefresh(uplinkTotal, uplinkBigTotal, uplinkSmallTotal)
                    }
                }
            })

        }

        override fun onLastmileQuality(quality: Int) {
            mRealTimeInterface.onLastmileQuality(quality)
        }

        override fun onNetworkTypeChanged(type: Int) {
            when (type) {
                SC_NETWORK_TYPE_NONE -> {
                    Logger.d("LiveBroadcast:网络连接出错，请检查你的网络设备")
                }
                SC_NETWORK_TYPE_UNKNOWN -> {
                    Logger.d("LiveBroadcast:网络类型未知")
                }
                SC_NETWORK_TYPE_MOBILE -> {
                    Logger.d("LiveBroadcast:你现在的网络类型为 【移动数据】")
                }
                SC_NETWORK_TYPE_2G -> {
                    Logger.d("LiveBroadcast:你现在的网络类型为 【移动数据】 -- 2G")
                }
                SC_NETWORK_TYPE_3G -> {
                    Logger.d("LiveBroadcast:你现在的网络类型为 【移动数据】 -- 3G")
                }
                SC_NETWORK_TYPE_4G -> {
                    Logger.d("LiveBroadcast:你现在的网络类型为 【移动数据】 -- 4G")
                }
                SC_NETWORK_TYPE_WIFI -> {
                    Logger.d("LiveBroadcast:你现在的网络类型为 【WIFI】")
                }
            }
        }

        override fun onMediaEnginePrepared(success: Boolean) {
            mRealTimeInterface.onMediaEnginePrepared(success)
        }

        override fun onUserJoined(uid: Int) {
            mRealTimeInterface.onUserJoined(uid)
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            mRealTimeInterface.onUserMuteAudio(uid, muted)
        }

        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            mRealTimeInterface.onUserMuteVideo(uid, muted)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            mRealTimeInterface.onUserOffline(uid, reason)
        }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            mRealTimeInterface.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
        }

        override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
            mRealTimeInterface.onFirstRemoteVideoFrame(uid, width, height, elapsed)
        }

        override fun onVideoSizeChanged(uid: Int, width: Int, height: Int, rotation: Int) {
            mRealTimeInterface.onVideoSizeChanged(uid, width, height, rotation)
        }

        override fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {
            mRealTimeInterface.onAudioQuality(uid, quality, delay, lost)
        }

        override fun onDataStreamReceived(uid: Int, streamId: Int, data: ByteArray?, length: Int) {
            mRealTimeInterface.onDataStreamReceived(uid, streamId, data, length)
        }
    }


    /*
       RTM 数据通道及其监听
      */
    private var mWuJiDataCommon = SCWujiRTMCommon()
    private var mWuJiDataEventDelegate = SCWuJiRTMEventDelegate()

    private var mDataHandler = object : SCDataEventHandlerInterface {
        // The data channels' events, as the delegates hand them on: joins, members and the
        // students' messages in the current format (the same packing as the video channel's).
        override fun onStateChanged(state: Int, reason: Int) {
            // Routed to onConnectionStateChanged, so both entry points forward the change and
            // update mConnectionState in the same way.
            onConnectionStateChanged(state, reason)
        }

        override fun onJoinDataChannelSuccess(inMainDataChannel: Boolean) {
            // Joins and failures of non-main data channels are not reported; only the main
            // channel's result reaches the interface.
            if (inMainDataChannel) mRealTimeInterface.dataNetworkConnected()
        }

        override fun onJoinDataChannelFailure(inMainDataChannel: Boolean) {
            if (inMainDataChannel) mRealTimeInterface.dataNetworkConnectFailure()
        }

        override fun onConnectRTMFailure() {
            // A connect failure is always reported, unlike the per-channel failure above, which
            // needs the main channel.
            mRealTimeInterface.dataNetworkConnectFailure()
        }

        override fun onMemberJoined(uid: Long, inMainDataChannel: Boolean) {
            // Member changes in non-main channels are ignored.
            if (inMainDataChannel) mRealTimeInterface.userGetOnlineData(uid)
        }

        override fun onMemberLeft(uid: Long, inMainDataChannel: Boolean) {
            if (inMainDataChannel) mRealTimeInterface.userGetOfflineData(uid)
        }

        override fun onMessageArrivedFromMain(messageBody: String, uid: Long) {
            mTimeStampLastFromDataChannel = System.currentTimeMillis()
            // Messages that fail to unpack are dropped. Student-duration messages go to their own
            // callback, and every other kind goes to actionMessageFromStudent.
            val message = mMessagePacker.unpackMessage(messageBody, uid) ?: return
            if (message.mActionMetaType == SCMessagePackagingService.MESSAGE_META_FOR_STUDENT_DURATION) {
                mRealTimeInterface.actionStudentDurationMessage(message)
            } else {
                mRealTimeInterface.actionMessageFromStudent(message)
            }
        }

        override fun onMessageArrivedFromAlt(messageBody: String, rawData: ByteArray, uid: Long) {
            mTimeStampLastFromDataChannel = System.currentTimeMillis()
            // Combines the text header and raw bytes into one binary message for
            // mRealTimeBinaryReceiver. A null unpack result is dropped.
            val binary = mMessagePacker.unpackMessageWithRawData(messageBody, rawData, uid) ?: return
            mRealTimeBinaryReceiver.binaryMessageFromStudent(binary)
        }

        override fun onChannelMessageReceived(message: String?) {
            val robotMessageContentNotation = "Request robot to send message as "
            // A robot request is handled before the role check and without updating
            // mTimeStampLastFromDataChannel. The prefix is cut off and the rest is delivered as a
            // robot-identity message.
            if (message!!.startsWith(robotMessageContentNotation)) {
                val messageContent = message.substring(robotMessageContentNotation.length)
                var singleWebFrame: SingleWebFrame? = null
                // For a web course with a logic service instance, the backup web frame is sent
                // after the robot message. It is withheld once its progress reaches
                // fictionLastWebFrameIndex, so progress 7 with last index 7 sends no frame.
                if (SCDataModelBean.mOngoingCourse != null && SCDataModelBean.mOngoingCourse!!.isWebCourse()) {
                    if (SCClassroomWebLogicService.sharedInstance != null) {
                        singleWebFrame = SCClassroomWebLogicService.sharedInstance!!.backupWebFrame
                        if (singleWebFrame!!.mWebFrameProgress >= SCDataModelBean.mOngoingCourse!!.fictionLastWebFrameIndex) {
                            singleWebFrame = null
                        }
                    }
                }

                //发送消息内容
                mRealTimeInterface.receivePublicOrPrivateMessage(false, EnumIdentity.RobotIdentity.value, "som", -1, messageContent)
                if (singleWebFrame != null) {
                    mRealTimeInterface.onWebFrameEntryReceived(singleWebFrame)
                }

                return
            }
            mTimeStampLastFromDataChannel = System.currentTimeMillis()
            // When mPrivateChatRole equals 300, non-robot channel messages are not parsed, and the
            // interface only receives messageReceptionFailure.
            if (SCDataModelBean.mPrivateChatRole == 300) {
                mRealTimeInterface.messageReceptionFailure()
                return
            }

            // Only the first six comma-separated fields are kept, and missing ones keep their
            // initial values. Text after a sixth comma is dropped: "1,0,a,b,c,hi,there" gives
            // field 5 = "hi".
            val headerCommaSplitBricks: Array<String> = message.split(",".toRegex()).toTypedArray()
            var headerCommaIndex = 0
            var headerValues = arrayOf("", "", "", "", "", "")
            for (brick : String in headerCommaSplitBricks) {
                if (headerCommaIndex >= 6) {
                    break
                }
                headerValues[headerCommaIndex] = brick
                headerCommaIndex++
            }

            var isSaid = true
            var isDrew = false
            // Fields 0 and 1 are flags, where 1 means set. If field 0 does not parse, both
            // defaults hold (said true, drew false). If only field 1 fails, drew stays false. A
            // header starting "x," is therefore treated as speech.
            try {
                isSaid = headerValues[0].toInt() == 1
                isDrew = headerValues[1].toInt() == 1
            } catch (error: Exception) {
                // 消息头无法解析时按默认值处理
            }

            // Speech is chosen over drawing when both flags are 1. It passes fields 2, 3 and 5
            // with -1, and field 4 is not used.
            if (isSaid) {
                //说话内容
                mRealTimeInterface.receivePublicOrPrivateMessage(false, headerValues[2], headerValues[3], -1, headerValues[5])
            } else if (isDrew) {
                mMessagePacker.unpackMessage(true, message)
            } else {
                //控制信息
                val actionArray = mMessagePacker.unpackMessage(false, message)
                if (actionArray != null) {
                    for (action : SCAction in actionArray) {
                        if (action is SCControlJoinCourse) {
                            if (action.mJoinCourse != null) {
                                mRealTimeInterface.receiveJoinCourseIndication(action.mJoinCourse!!)
                            }
                        } else if (action is SCWebActionFetchWebFrame) {
                            if (action.mFetchWebFrame != null) {
                                mRealTimeInterface.webActionFetchWebFrame(action.mFetchWebFrame!!)
                            }
                        } else if (action is SCControlRefreshWebFrame) {
                            if (action.mRefreshWebFrame != null) {
                                mRealTimeInterface.webControlRefreshWebFrame(action.mRefreshWebFrame!!)
                            }
                        }
                    }
                }
            }
        }

        override fun onAudioReceiverLost() {
            // Receiver loss and resume map to the transceiver and receiver callbacks, and
            // blocked-buffer counts pass through unchanged.
            mRealTimeInterface.transceiverChannelLost()
        }

        override fun onAudioReceiverResumed() {
            mRealTimeInterface.receiverChannelResume()
        }

        override fun onAudioBufferBlocked(blockedTimes: Int) {
            mRealTimeInterface.onAudioBufferBlocked(blockedTimes)
        }

        override fun onStreamStatusChanged(type: Int, stream: Int, reason: Int, status: Int, timestamp: Int) {
            // For audio, a muted status reports AUDIO_MUTED with the bad-network interruption for
            // every reason, known or not; normal is only logged and frozen is not handled. For
            // video, muted reports only the three listed reasons and ignores others, frozen always
            // reports VIDEO_FROZEN, and normal reports a resume with the fallback-recover object
            // or a new SCVideoSessionInterruption.
            when (type) {
                SCDataEventBasicInterface.AUDIO_STREAMING_STATE_AUDIO -> {
                    when (status) {
                        SCRealTimeManager.AUDIO_MUTED -> {
                            when (reason) {
                                SCDataEventBasicInterface.AUDIO_STREAMING_REASON_NETWORK_CONGESTION -> {
                                    Logger.d("LiveBroadcast:由于网络拥塞导致音频停止")
                                    mRealTimeInterface.audioSessionDidInterrupted(AUDIO_MUTED, AudioSessionInterruptionBadNetwork)
                                }
                                SCDataEventBasicInterface.AUDIO_STREAMING_REASON_SERVER_FORBIDDEN -> {
                                    Logger.d("LiveBroadcast:由于服务器原因导致音频停止")
                                    mRealTimeInterface.audioSessionDidInterrupted(AUDIO_MUTED, AudioSessionInterruptionBadNetwork)
                                }
                                else -> {
                                    Logger.d("LiveBroadcast:由于某些原因导致音频停止")
                                    mRealTimeInterface.audioSessionDidInterrupted(AUDIO_MUTED, AudioSessionInterruptionBadNetwork)
                                }
                            }
                        }
                        SCRealTimeManager.AUDIO_NORMAL -> Logger.d("LiveBroadcast:恢复接收音频")
                    }
                }

                SCDataEventBasicInterface.AUDIO_STREAMING_STATE_VIDEO -> {
                    when (status) {
                        SCRealTimeManager.VIDEO_MUTED -> {
                            when (reason) {
                                SCDataEventBasicInterface.VIDEO_STERAMING_REASON_AUDIO_FALLBACK -> {
                                    Logger.d("LiveBroadcast:由于网络较差主动降级到只接收音频，停止了视频接收")
                                    mRealTimeInterface.videoSessionDidInterrupted(VIDEO_MUTED, VideoSessionInterruptionBadNetwork)
                                }
                                SCDataEventBasicInterface.VIDEO_STREAMING_REASON_NETWORKCONGESTION -> {
                                    Logger.d("LiveBroadcast:由于网络拥塞导致视频卡顿")
                                    mRealTimeInterface.videoSessionDidInterrupted(VIDEO_MUTED, AudioSessionInterruptionBadNetwork)
                                }
                                SCDataEventBasicInterface.VIDEO_STERAMING_REASON_SERVER_FORBIDDEN -> {
                                    Logger.d("LiveBroadcast:由于服务器原因导致视频停止")
                                    mRealTimeInterface.videoSessionDidInterrupted(VIDEO_MUTED, VideoSessionInterruptionBadNetwork)
                                }
                            }
                        }
                        SCRealTimeManager.VIDEO_FROZEN -> {
                            Logger.d("LiveBroadcast:视频卡顿")
                            mRealTimeInterface.videoSessionDidInterrupted(VIDEO_FROZEN, AudioSessionInterruptionBadNetwork)
                        }
                        SCRealTimeManager.VIDEO_NORMAL -> {
                            when (reason) {
                                SCDataEventBasicInterface.VIDEO_STREAMING_REASON_AUDIO_FALLBACK_RECOVER -> {
                                    Logger.d("LiveBroadcast:网络变好，开始恢复视频接收")
                                    mRealTimeInterface.videoSessionDidResumed(VIDEO_NORMAL, AudioSessionInterruptionAudioFallbackRecover)
                                }
                                else -> {
                                    Logger.d("LiveBroadcast:恢复接收视频")
                                    mRealTimeInterface.videoSessionDidResumed(VIDEO_NORMAL, SCVideoSessionInterruption())
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Forwards every change first and then raises the extra callbacks. mConnectionState is
            // stored last, so dataEngineNeedsRestart sees the new state once this returns.
            mRealTimeInterface.onConnectionStateChanged(state, reason)
            when (state) {
                // Connected with reason resumed or new engine calls rtmResumed in both cases but
                // logs a different feedback event. Other reasons for connected add nothing.
                SCDataEventBasicInterface.SC_AGORA_RTM_CONNECTION_STATE_CONNECTED -> {
                    when (reason) {
                        SCDataEventBasicInterface.SC_AGORA_RTM_CONNECTION_CHANGE_REASON_RESUMED -> {
                            mRealTimeInterface.rtmResumed()
                            SCEventFeedBackModel.eventTeacher(EVENT_RTM_RESUMED)
                        }
                        SCDataEventBasicInterface.SC_AGORA_RTM_CONNECTION_CHANGE_REASON_NEW_ENGINE -> {
                            mRealTimeInterface.rtmResumed()
                            SCEventFeedBackModel.eventTeacher(EVENT_RTM_NEW_ENGINE)
                        }
                    }
                }
                // Aborted always reports an invalid session. Disconnected reports remote login for
                // logout and a server kick for a ban, and other disconnect reasons get only the
                // general forward above.
                SCDataEventBasicInterface.SC_AGORA_RTM_CONNECTION_STATE_ABORTED -> {
                    mRealTimeInterface.rtmAborted(SCDataEventBasicInterface.SC_AGORA_RTM_INVALID_SESSION)
                }
                SCDataEventBasicInterface.SC_AGORA_RTM_CONNECTION_STATE_DISCONNECTED -> {
                    when (reason) {
                        SCDataEventBasicInterface.SC_AGORA_RTM_CONNECTION_CHANGE_REASON_LOGOUT -> {
                            mRealTimeInterface.rtmAborted(SCDataEventBasicInterface.SC_AGORA_RTM_REMOTE_LOGIN)
                        }
                        SCDataEventBasicInterface.SC_AGORA_RTM_CONNECTION_CHANGE_REASON_BANNED_BY_SERVER -> {
                            mRealTimeInterface.rtmAborted(SCDataEventBasicInterface.SC_AGORA_RTM_KICKED_BY_SERVER)
                        }
                    }
                }
            }
            mConnectionState = state
        }
    }
}
