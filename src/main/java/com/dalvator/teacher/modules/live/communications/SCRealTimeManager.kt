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
        /**
         * The audio quality values share their numbers with the SC_NETWORK grades below: 2, 3, 5
         * and 6.
         */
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
         * This limit is compared against string length in characters. It caps the drawing bucket
         * and decides whether a message also goes over RTC.
         */
        const val MAX_UDP_PACKET_SIZE = 800


        /**
         * This is false only for an ongoing record course or web course. With no ongoing course it
         * is true, so the guarded calls still run.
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
     * This must run before loading or before any event arrives. Both lateinit fields throw if read
     * earlier.
     */
    fun initRealTimeManager(realTimeInterface: SCRealTimeInterface, binaryReceiver: SCBinaryReceiver) {
        mRealTimeInterface = realTimeInterface
        this.mRealTimeBinaryReceiver = binaryReceiver
    }

    fun leaveManager() {

    }

    /*
      声网.无极
     */
    private var mWujiRTCCommon = SCWujiRTCCommon()
    private var mWujiRTCEventDelegate = SCWujiRTCEventDelegate()

    private var mAgoraRTCCommon = SCRTCCommon()
    private var mAgoraRTCEventDelegate = SCRTCEventDelegate()

    private var mInRTC = false

    /*
      加载 加入/创建会话
     */
    fun loadRTC() {
        // Loading twice is skipped. The flag is set only when the engine's loadRTC returns 0, so a
        // failed load can be retried.
        if (mInRTC) {
            Logger.d("LiveBroadcast:SCRealTimeManager.loadRTC() skipped, because it is already in RTC")
            return
        }
        with(SCEventFeedBackModel.getTeacherSession()) {
            rtcLoginStartTime = System.currentTimeMillis()
        }
        // 2001 marks the attempt. The branches below report 2002 on success and 2003 on failure.
        SCEventFeedBackModel.eventTeacher(2001)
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

    private fun initAgoraRtc() {
        mAgoraRTCEventDelegate.addEventHandler(mRTCHandler)
        // An ongoing course must be set before loading; a null course throws here.
        if (mAgoraRTCCommon.loadRTC(DalvaTorApplication.appContext, SCDataModelBean.mOngoingCourse!!.getAppId(), SCDataModelBean.mOngoingCourse!!.dynamicKey, mAgoraRTCEventDelegate, SCDataModelBean.mOngoingCourse!!.courseId.toLong(), SCDataModelBean.mOngoingCourse!!.courseScheduleId.toLong()) == 0) {
            SCEventFeedBackModel.eventTeacher(2002)
            mInRTC = true
        } else {
            mRealTimeInterface.mediaNetworkConnectFailure()
            SCEventFeedBackModel.eventTeacher(2003)
        }
    }

    private fun initWujiRtc() {
        //必须保证 有回调出去，否则 怎么收到
        mWujiRTCEventDelegate.addEventHandler(mRTCHandler)
        // The handler is registered before loadRTC, so events raised during loading already reach
        // mRTCHandler.
        if (mWujiRTCCommon.loadRTC(DalvaTorApplication.appContext, SCDataModelBean.mOngoingCourse!!.getAppId(), SCDataModelBean.mOngoingCourse!!.dynamicKey, mWujiRTCEventDelegate, SCDataModelBean.mOngoingCourse!!.courseId.toLong(), SCDataModelBean.mOngoingCourse!!.courseScheduleId.toLong()) == 0) {
            SCEventFeedBackModel.eventTeacher(2002)
            mInRTC = true
        } else {
            mRealTimeInterface.mediaNetworkConnectFailure()
            SCEventFeedBackModel.eventTeacher(2003)
        }
    }

    /**
     * Before a successful load this always asks for a restart. After that, the active engine
     * decides.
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

    fun leaveRTCManager() {
        if (mInRTC) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> {
                    // The handler is removed before leaving, so events raised while the engine
                    // shuts down no longer reach mRealTimeInterface.
                    mAgoraRTCEventDelegate.removeEventHandler(mRTCHandler)
                    mAgoraRTCCommon.leaveRTC()
                }
                RtcType.WujiRtcType -> {
                    mWujiRTCEventDelegate.removeEventHandler(mRTCHandler)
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
     * Only the sink for the active engine is used, and the other one is ignored. Before loading
     * this returns 0 without touching either engine.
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

    fun realEnableLocalAudio(enabled: Boolean, mutedLocalAudioStream: Boolean) {
        if (!mInRTC) {
            return
        }
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> mAgoraRTCCommon.realEnableLocalAudio(enabled, mutedLocalAudioStream)
            RtcType.WujiRtcType -> mWujiRTCCommon.realEnableLocalAudio(enabled, mutedLocalAudioStream)
        }
    }

    fun enableLocalVideo(enabled: Boolean) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            // Courses using the user head image never toggle local video through this call.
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
     * The audio-mixing calls return true, and the position and duration getters return 0, whenever
     * the engine is not loaded or isRealTimeWork is false.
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

    fun registerAudioObserver(mWujiAudioRecorder: WujiAudioRecorder? = null) {
        if (!mInRTC) {
            return
        }
        if (isRealTimeWork) {
            when (SCDataModelBean.mRtcType) {
                // This is wired only for the Wuji engine, where the recorder must not be null.
                // With Agora it does nothing.
                RtcType.WujiRtcType -> mWujiRTCCommon.registerAudioObserver(mWujiAudioRecorder!!)
                RtcType.AgoraRtcType -> {}
            }
        }
    }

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

    private var mInDataChannel = false

    fun loadDataChannel() {
        // A second load is skipped. mInDataChannel is set only when initDataChannels returns 0.
        if (mInDataChannel) {
            Logger.d("LiveBroadcast:SCRealTimeManager.loadDataChannel() skipped, because it is already in rtm")
            return
        }
        // 2021 marks the attempt. The outcome below is reported as 2022 or 2023.
        with(SCEventFeedBackModel.getTeacherSession()) {
            rtmLoginStartTime = System.currentTimeMillis()
        }
        SCEventFeedBackModel.eventTeacher(2021)
        // The state starts at 1 for each load, so a restart check right after loading sees 1.
        mConnectionState = 1

        var ret: Int = 0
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
        if (ret == 0) {
            mInDataChannel = true
            SCEventFeedBackModel.eventTeacher(2022)
        } else {
            mRealTimeInterface.mediaNetworkConnectFailure()
            SCEventFeedBackModel.eventTeacher(2023)
        }
    }

    /**
     * Unlike rtcNeedsRestart, this returns false before the data channel is loaded. Once loaded,
     * it is true only in connection states 1 and 5.
     */
    fun dataEngineNeedsRestart(): Boolean {
        return if (!mInDataChannel) {
            false
        } else mConnectionState == 1 || mConnectionState == 5
    }

    fun leaveDataChannelManager() {
        if (mInDataChannel) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> {
                    // The handler is removed before leaving the channels, so no late messages
                    // reach mDataHandler.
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
    var mConnectionState = 1
    private var mTimeStampLastFromDataChannel = System.currentTimeMillis()

    private var mTimeStampPublicMessageSent: Long = 0
    private val mPublicMessageSendingGap: Long = 50
    private val mArrayOfPublicMessages = ArrayList<SCAction>()

    fun enqueuePublicMessageForSending(messageAction: SCAction) {
        // Past 500 entries the oldest message is dropped unsent, so the queue holds at most 501.
        if (mArrayOfPublicMessages.size > 500) {
            mArrayOfPublicMessages.removeAt(0)
            Logger.d("public message count larger than 500, removing the first message without sending")
        }
        mArrayOfPublicMessages.add(messageAction)
        pacedPublicMessageSend()
    }

    /**
     * Public messages are spread over about one second. With a 50 ms gap, gapIndex is 1000 / 50 -
     * 1 = 19. More than 19 queued messages then schedule 20 tasks at 0, 50, ... 950 ms, and fewer
     * schedule size + 1 tasks. Each task sends the head of the queue only if it passes the gap
     * check.
     */
    fun pacedPublicMessageSend() {
        if (mArrayOfPublicMessages.count() == 0) return
        // The call returns when less than 70 ms (gap + 20) have passed since the last public send.
        // This keeps bursts of enqueue calls from stacking up more scheduled tasks.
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
            // The queue is a plain list with no locking. These posted tasks change it on the main
            // thread.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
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
        // When more than 5 public messages are waiting, the RTC copies are skipped (sendTimes 0).
        // Each message then goes only over the data channel, which drains the backlog faster.
        val sendTimes = if (mArrayOfPublicMessages.size > 5) 0 else 1
        val timeNow = System.currentTimeMillis()
        // The 45 ms threshold is a little under the 50 ms task spacing, so a task that fires
        // slightly early still sends. A refused message stays at the head for the next task.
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
    private val mArrayOfPrivateMessages = ArrayList<SCAction>()

    fun enqueuePrivateMessageForSending(messageAction: SCAction) {
        // Over 5 entries the oldest is dropped before adding, so at most 6 private messages wait.
        if (mArrayOfPrivateMessages.count() > 5) {
            mArrayOfPrivateMessages.removeAt(0)
            Logger.d("private message count larger than 5, removing the first message without sending")
        }
        mArrayOfPrivateMessages.add(messageAction)
        pacedPrivateMessageSend()
    }

    /**
     * This sends only the head, at most once per 990 ms. The rest waits for a later call, since
     * nothing here schedules a retry.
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

    private fun sendPrivateMessage(messageAction: SCAction): Boolean {
        val timeNow = System.currentTimeMillis()
        if (timeNow - mTimeStampPrivateMessageSent >= mPrivateMessageSendingGap - 10) {
            mArrayOfDrawingActionInOneBucket.clear()
            mArrayOfDrawingActionInOneBucket.add(messageAction)
            // Private messages use sendTimes 2: RTC copies at 0 and 300 ms, plus the data-channel
            // copy.
            sendMessage(mArrayOfDrawingActionInOneBucket, 2)
            mTimeStampPrivateMessageSent = timeNow
            mArrayOfDrawingActionInOneBucket.clear()
            return true
        }

        return false
    }

    /**
     * Status actions skip pacing and queueing. They go out at once with a single RTC copy.
     */
    fun enqueueStatusActionForSending(statusAction: SCAction) {
        mArrayOfDrawingActionInOneBucket.clear()
        mArrayOfDrawingActionInOneBucket.add(statusAction)
        sendMessage(mArrayOfDrawingActionInOneBucket, 1)
        mArrayOfDrawingActionInOneBucket.clear()
    }

    private val mArrayOfControls = ArrayList<SCAction>()
    private val mControlSendingGap: Long = 500
    private var mTimeStampControlSent: Long = 0
    /**
     * The control queue has no size cap. Controls are sent one per call with at least 490 ms
     * between them, each with three RTC copies.
     */
    fun enqueueControlActionForSending(controlAction: SCAction) {
        mArrayOfControls.add(controlAction)
        pacedControlSend()
    }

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
     * This is true when any queued control is a clear-all. Live drawing uses it to hold strokes
     * back.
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

    internal val mMessagePacker = SCMessagePackagingService()
    private val delayUnit = 300


    private val mDrawingSendingInterval: Long = 30
    private var mTimeStampDrawingSend: Long = 0
    private var mDrawingLockingSeconds = 0
    private var mArrayOfDrawingActionsImmediate = ArrayList<SCDrawingAction>()
    /**
     * This is a shared scratch list for every sender. Each user clears it before filling and after
     * sending, so no sender ships another's leftovers.
     */
    private var mArrayOfDrawingActionInOneBucket = ArrayList<SCAction>()
    private var mArrayOfBulkDrawingFastRequests = ArrayList<SCLateRequestFetch>()
    private var mArrayOfBulkDrawingSlowRequests = ArrayList<SCLateRequestFetch>()
    private var mCurrFastBulkSendingIndex = 0
    private var mCurrSlowBulkSendingIndex = 0

    fun registerUserIDForBulkSending(userID: Long, startIndex: Int, endIndex: Int, properIndex: Int, isFastMode: Boolean) {
        val noImmediateBulkAction = mArrayOfDrawingActionsImmediate.isEmpty() && mArrayOfBulkDrawingFastRequests.isEmpty() && mArrayOfBulkDrawingSlowRequests.isEmpty()
        val targetRequestList = if (isFastMode) mArrayOfBulkDrawingFastRequests else mArrayOfBulkDrawingSlowRequests

        // A user is first removed from every request in this mode's list. Each user then waits on
        // at most one request per mode.
        for (pastFetch in targetRequestList) {
            pastFetch.mArrayOfUserIDs.remove(userID)
        }

        var foundRedundant = false
        // Requests with the same start, end and proper index are shared. A second user asking for
        // the same range joins the existing fetch instead of creating a new one.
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

        // A new loop is started only when all three lists were empty before this call. Otherwise
        // the self-rescheduling task is already running, and a second one would double the send
        // rate.
        if (noImmediateBulkAction) {
            postSendingDrawingTask(true)
        }
    }

    fun enqueueDrawingActionsForSending(drawingAction: SCDrawingAction) {
        // The emptiness check is taken before queueing. This way only the call that turns the
        // lists non-empty starts the sending loop.
        var nullAction = mArrayOfDrawingActionsImmediate.isEmpty() && mArrayOfBulkDrawingFastRequests.isEmpty() && mArrayOfBulkDrawingSlowRequests.isEmpty()
        var mergedAction: SCDrawingAction? = null
        if (mArrayOfDrawingActionsImmediate.size > 0) {
            // A new stroke is folded into the last unsent action when mergeWith accepts it. The
            // merged action is then stored again under the existing index, so no new index is used
            // up.
            mergedAction = mArrayOfDrawingActionsImmediate[mArrayOfDrawingActionsImmediate.size - 1].mergeWith(drawingAction)
            if (mergedAction != null) {
                mArrayOfDrawingActionsImmediate[mArrayOfDrawingActionsImmediate.size - 1] = mergedAction
                SCDataModelBean.mOngoingCourse!!.storeInstruction(mergedAction, mergedAction.mDrawingIndex)
            }
        }
        if (mergedAction == null) {
            // Only unmerged actions take a fresh index from the course. They are stored with a
            // null index argument.
            drawingAction.mDrawingIndex = SCDataModelBean.mOngoingCourse!!.getNextActionIndex()
            mArrayOfDrawingActionsImmediate.add(drawingAction)
            SCDataModelBean.mOngoingCourse!!.storeInstruction(drawingAction, null)
        }

        if (nullAction) {
            postSendingDrawingTask(true)
        }
    }

    /**
     * Each call lowers the lock by one, down to 0.
     */
    fun pacedDecreaseDrawingLock() {
        if (mDrawingLockingSeconds > 0) --mDrawingLockingSeconds
    }

    /**
     * Negative values and values below the current lock are ignored, so the lock can only be
     * raised here. It is capped at 5. From 3, a call with 2 does nothing and a call with 8 sets 5.
     */
    fun resetDrawingLock(lockingSecs: Int) {
        if (lockingSecs < 0) return
        if (lockingSecs < mDrawingLockingSeconds) return
        mDrawingLockingSeconds = Math.min(5, lockingSecs)
    }

    private fun postSendingDrawingTask(sendImmediate: Boolean) {
        if (sendImmediate) {
            Handler(Looper.getMainLooper()).post(runnableSendDrawingTask)
        } else {
            Handler(Looper.getMainLooper()).postDelayed(runnableSendDrawingTask, mDrawingSendingInterval)
        }
    }

    /**
     * The task reschedules itself every 30 ms as long as any of the three lists still holds work.
     * It stops by itself once they are all empty.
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
     * This is one drawing tick, at most once per 30 ms. Live strokes go first, then up to two fast
     * bulk batches. A slow bulk batch goes only if nothing else was sent in this tick, so late
     * joiners never hold back live drawing.
     */
    private fun sendDrawingActions() {
        if (mArrayOfDrawingActionsImmediate.size == 0 && mArrayOfBulkDrawingFastRequests.size == 0 && mArrayOfBulkDrawingSlowRequests.size == 0) return
        var timeNow: Long = System.currentTimeMillis()
        if (timeNow - mTimeStampDrawingSend < mDrawingSendingInterval) return
        var sentSomething = false
        // Live strokes stay queued while a clear-all control is waiting or while the drawing lock
        // is above zero. This keeps strokes from going out ahead of the clear or during the lock.
        if (!hasClearAllControlAction() && mDrawingLockingSeconds <= 0 && mArrayOfDrawingActionsImmediate.size > 0) {
            mTimeStampDrawingSend = timeNow
            var accumulatedBytesInOneBucket = 0
            mArrayOfDrawingActionInOneBucket.clear()
            while (mArrayOfDrawingActionsImmediate.size > 0) {
                accumulatedBytesInOneBucket += mArrayOfDrawingActionsImmediate[0].toString().length
                // The first action always enters the bucket, even if it alone is over 800
                // characters. Length is counted as toString() characters. With pending lengths
                // 300, 300 and 300, the first two go (600), and the third would make 900, so it
                // waits for the next tick.
                if (mArrayOfDrawingActionInOneBucket.size > 0 && accumulatedBytesInOneBucket > MAX_UDP_PACKET_SIZE) {
                    break
                }
                mArrayOfDrawingActionInOneBucket.add(mArrayOfDrawingActionsImmediate[0])
                // The course consolidates a sent index only while no bulk request is pending. Bulk
                // replies may still need to read the unconsolidated entries.
                if (mArrayOfBulkDrawingFastRequests.size == 0 && mArrayOfBulkDrawingSlowRequests.size == 0) {
                    SCDataModelBean.mOngoingCourse!!.consolidateAfterSending(mArrayOfDrawingActionsImmediate[0].mDrawingIndex)
                }
                mArrayOfDrawingActionsImmediate.removeAt(0)
                sentSomething = true
            }
            // Live strokes use sendTimes 3: one data-channel copy, plus three RTC copies when the
            // packed string is short enough.
            sendMessage(mArrayOfDrawingActionInOneBucket, 3)
            mArrayOfDrawingActionInOneBucket.clear()
        }

        // The fast list is served round-robin, up to two batches per tick. The index is wrapped by
        // the current size before each use because entries get removed. A request is dropped once
        // retrieval returns null or marks the last batch.
        if (mArrayOfBulkDrawingFastRequests.size > 0) {
            for (trial in 0..1) {
                mCurrFastBulkSendingIndex %= mArrayOfBulkDrawingFastRequests.size
                val bulkMessage: SCControlBulkMessage? = SCDataModelBean.mOngoingCourse!!.retrieveBulkDrawingActionOnRequest(mArrayOfBulkDrawingFastRequests[mCurrFastBulkSendingIndex], true)
                if (bulkMessage != null) {
                    mArrayOfDrawingActionInOneBucket.clear()
                    mArrayOfDrawingActionInOneBucket.add(bulkMessage)
                    // sendTimes 0 means bulk replies travel only on the data channel, never as RTC
                    // copies.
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
        // At most one slow batch per tick, and only when the tick sent nothing else. The slow list
        // keeps its own round-robin index.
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
     * Every packed string goes out on the data channel exactly once. Strings shorter than
     * MAX_UDP_PACKET_SIZE characters also go over the RTC channel sendTimes times: the first copy
     * at once and the copies after it at 300 ms steps. With sendTimes 3 the RTC copies go at 0,
     * 300 and 600 ms. With sendTimes 0 only the data-channel copy is sent. Nothing is sent when
     * isRealTimeWork is false or packMessage returns null.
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
                    // Each delayed copy reads mRtcType when it runs, not when it was scheduled. It
                    // sends the same captured sendString.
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
                mAgoraDataCommon.sendDataMessage(sendString, null, true, -1)
            }
            RtcType.WujiRtcType -> {
                mWuJiDataCommon.sendDataMessage(sendString, null, true, -1)
            }
        }
    }

    /**
     * Binary payloads go only over the data channel. The receipt ID is passed both in the packed
     * header and to the send call.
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
    private var mRTCHandler: SCRTCEventHandlerInterface = RtcEventHandler(this)


    /*
       RTM 数据通道及其监听
      */
    private var mWuJiDataCommon = SCWujiRTMCommon()
    private var mWuJiDataEventDelegate = SCWuJiRTMEventDelegate()

    /*
      RTM 数据通道的监听：学生的消息（主通道）和分片的二进制（其他通道），回调统一切到主线程处理
     */
    private var mDataHandler = object : SCDataEventHandlerInterface {
        // Aborted (5) means another login or the server took this client off the data channel.
        override fun onStateChanged(state: Int, reason: Int) {
            mConnectionState = state
            if (state == 5) {
                mMainHandler.post { mRealTimeInterface.onDataChannelKickout() }
            }
        }

        override fun onJoinDataChannelSuccess(inMainDataChannel: Boolean) {
            if (inMainDataChannel) {
                mMainHandler.post { mRealTimeInterface.dataNetworkConnected() }
            }
        }

        override fun onDataChannelTokenExpired() {
            Logger.e("LiveBroadcast: data channel token expired")
        }

        override fun onJoinDataChannelFailure(inMainDataChannel: Boolean) {
            if (inMainDataChannel) {
                mMainHandler.post { mRealTimeInterface.dataNetworkConnectFailure() }
            }
        }

        override fun onMemberJoined(uid: Long, inMainDataChannel: Boolean) {
            if (inMainDataChannel) {
                mMainHandler.post { mRealTimeInterface.userGetOnlineData(uid) }
            }
        }

        override fun onMemberLeft(uid: Long, inMainDataChannel: Boolean) {
            if (inMainDataChannel) {
                mMainHandler.post { mRealTimeInterface.userGetOfflineData(uid) }
            }
        }

        // 元类型 7 为学生时长消息，其余按普通学生消息处理（同 RtcEventHandler 的数据流消息）
        override fun onMessageArrivedFromMain(messageBody: String, uid: Long) {
            mMainHandler.post {
                mTimeStampLastFromDataChannel = System.currentTimeMillis()
                val message = mMessagePacker.unpackMessage(messageBody, uid) ?: return@post
                if (message.mActionMetaType == 7) {
                    mRealTimeInterface.actionStudentDurationMessage(message)
                } else {
                    mRealTimeInterface.actionMessageFromStudent(message)
                }
            }
        }

        // 分片的二进制交给 SCBinaryReceiver 拼合
        override fun onMessageArrivedFromAlt(messageBody: String, rawData: ByteArray, uid: Long) {
            mMainHandler.post {
                mTimeStampLastFromDataChannel = System.currentTimeMillis()
                val partition = mMessagePacker.unpackMessageWithRawData(messageBody, rawData, uid) ?: return@post
                mRealTimeBinaryReceiver.binaryMessageFromStudent(partition)
            }
        }

        override fun onGetMainChannelMemberListFailure() {
            Logger.e("LiveBroadcast: main data channel member list failed")
        }

        override fun onConnectRTMFailure() {
            mMainHandler.post { mRealTimeInterface.dataNetworkConnectFailure() }
        }
    }
}
