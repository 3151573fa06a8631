/*
 * Wraps one RtcEngine for a live class session and the audio focus that goes with it. loadRTC
 * first takes audio focus through the helper, then creates and configures the engine, sets
 * fallbacks and a data stream, applies video and audio profiles, and joins the channel named after
 * the schedule ID. The public methods that follow all work on that same engine: mic, camera,
 * encoder, remote streams, music mixing, data messages and audio-frame observers. mRtcEngine is
 * lateinit, so calling any method that touches it before loadRTC has created the engine throws.
 * leaveRTC stops and destroys the engine, then gives up focus.
 */
package com.dalvator.teacher.modules.live.communications.wuji

import android.content.Context

import co.wuji.rtc.IRtcEngineEventHandler
import co.wuji.rtc.RtcEngine
import co.wuji.rtc.mediaio.IVideoSink
import co.wuji.rtc.video.VideoEncoderConfiguration
import co.wuji.rtc.video.WujiVideoFrame

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.agora.SCRTCCommonHelper
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.record.WujiAudioRecorder
import com.dalvator.teacher.utils.FileUtils

/**
 RTC Common Module
 需要在init的时候绑定 回调的Handler
 join RTC、leave RTC、 视频录制、流通信、view设置、媒体播放与配置、RTC 资源的释放
 */
class SCWujiRTCCommon {

    companion object {
        val LOG_TAG = "SCWujiRTCCommon "
    }

    /**
     * Holds the application context rather than the caller's; leaveRTC sets it back to null.
     */
    private var mContext: Context? = null;
    private lateinit var mRtcEngine: RtcEngine
    private val mRtcHelper: SCRTCCommonHelper = SCRTCCommonHelper()

    /**
     * Set by createDataStream in setupSenderSetting and read by sendRTCMessage; stays -1 until
     * loadRTC gets that far.
     */
    private var mStreamID: Int = -1
    /**
     * Used both to build the engine log file path and as the encryption secret.
     */
    private var mCourseID: Long = 0
    private var mCourseScheduleID: Long = 0
    private var mAgoraAppID: String = ""

    /**
     * Returns -1 if engine creation throws, after handing back the focus it already took;
     * otherwise returns joinChannel's result. LoginManager.userId is parsed with toInt, which
     * throws NumberFormatException for non-numeric text.
     */
    fun loadRTC(context: Context, agoraAppID: String, rtcToken: String, eventDelegate: SCWujiRTCEventDelegate, courseID: Long, courseScheduleID: Long): Int {

        mContext = context.applicationContext
        mCourseID = courseID
        mCourseScheduleID = courseScheduleID
        mAgoraAppID = agoraAppID

        // Forwards each focus change from the helper to the delegate.
        mRtcHelper.initWithContext(mContext!!,
                { focusGain -> eventDelegate.onAudioFocusChange(focusGain) })
        // Focus is taken before the engine exists, which is why the catch below must abandon it.
        mRtcHelper.requestAudioFocus();

        // Init Wuji
        try {
            initializeAgoraEngine(eventDelegate.mWujiRtcEventHandler)
        } catch (e: Exception) {
            Logger.d(LOG_TAG + " SCRTCCommon, 初始化异常")
            mRtcHelper.abandonAudioFocus();
            return -1;
        }
        // These steps need the engine, so they run only after creation succeeded.
        setupSenderSetting()

        addMediaObserver()
        setupVideoProfile()
        setupAudioProfile()
        startPreview()

        return joinChannel(rtcToken, mCourseScheduleID.toString(), LoginManager.userId)
    }

    // 连接状态为 1 或 5 时需要重启
    fun needsRestarts(): Boolean {
        // Any connection state other than the two codes named above returns false.
        return mRtcEngine.connectionState == 1 || mRtcEngine.connectionState == 5
    }

    // 初始化 Wuji，配置 数据流
    @Throws(Exception::class)
    private fun initializeAgoraEngine(handler: IRtcEngineEventHandler) {
        // May throw; loadRTC catches it, and every setting below applies to this new instance
        // before joining.
        mRtcEngine = RtcEngine.create(mContext, mAgoraAppID, handler)
        // 日志文件设置
        mRtcEngine.setLogFile(FileUtils.getAgoraFilePath(mCourseID.toString(), mCourseID.toString()));
        mRtcEngine.setLogFilter(15)
        mRtcEngine.setLogFileSize(1024)
        // 主播模式
        mRtcEngine.setClientRole(1)

        // 媒体预览设置
        mRtcEngine.setChannelProfile(1)
        mRtcEngine.enableDualStreamMode(true)
        mRtcEngine.setLocalVideoMirrorMode(1)
        mRtcEngine.adjustPlaybackSignalVolume(100)

        mRtcEngine.enableAudioVolumeIndication(2000, 3)
        mRtcEngine.setExternalAudioSource(false, 8000, 2)

        // 设置加密
        mRtcEngine.setEncryptionSecret(mCourseID.toString())
        mRtcEngine.setEncryptionMode("aes-128-xts")

        mRtcEngine.setMixedAudioFrameParameters(44100, 1024)
        // 强制数据源模式
        mRtcEngine.setExternalVideoSource(true, false, true)

        Logger.d(LOG_TAG + "  Agora Rtc Version : " + RtcEngine.getSdkVersion())
    }

    private fun setupSenderSetting() {
        mRtcEngine.setLocalPublishFallbackOption(2)
        mRtcEngine.setRemoteSubscribeFallbackOption(2)
        mRtcEngine.setDefaultMuteAllRemoteAudioStreams(false)
        mRtcEngine.setDefaultMuteAllRemoteVideoStreams(false)
        mRtcEngine.setRemoteDefaultVideoStreamType(1)
        // The data stream ID is kept for sendRTCMessage.
        mStreamID = mRtcEngine.createDataStream(false, false)
    }

    // 设置音频配置
    private fun setupAudioProfile() {
        mRtcEngine.setAudioProfile(1, 2)
        mRtcEngine.enableAudio()
        mRtcEngine.setParameters("{\"che.audio.live_for_comm\":true}")


        enableLocalAudio(true)
    }

    // 设置视频预览
    private fun setupVideoProfile() {
        // Low-price and head-image courses return here with video off and no encoder config set;
        // enableLocalCamera applies the same check, so the camera is never turned on for them.
        if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true || SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() == true) {
            Logger.d(LOG_TAG + "   disableVideo() ")
            mRtcEngine.disableVideo()
            return
        }

        Logger.d(LOG_TAG + "   enableVideo() ")
        mRtcEngine.enableVideo()
        // The -1 bitrate passed here is replaced by the apply block below, giving 240x240 at 15
        // fps with bitrate 300 and minimum 150.
        val config = VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_240x240,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                -1,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
        )
        config.apply {
            minBitrate = 150
            bitrate = 300
        }
        mRtcEngine.setVideoEncoderConfiguration(config)
        // Sets the small stream used by the dual stream mode turned on during engine setup:
        // 180x180, 15 fps, bitrate 100.
        mRtcEngine.setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":180,\"height\":180,\"frameRate\":15,\"bitRate\":100}}")
        enableLocalVideo(true)
    }

    /**
     * occassion 1 gives 640x480, 2 gives 840x480, both at 10 fps with bitrate 1000 and minimum
     * 800. Any other value keeps 240x240 at 15 fps with 300/150, because the 1000 from the
     * constructor is overwritten. Video is disabled while the config changes and enabled
     * afterwards, with no course check.
     */
    fun setVideoEncoderConfiguration(occassion: Int) {
        mRtcEngine.disableVideo()

        val config = VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_240x240,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                1000,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
        )
        config.apply {
            minBitrate = 150
            bitrate = 300
        }

        if (occassion == 1) {
            config.apply {
                dimensions = VideoEncoderConfiguration.VD_640x480
                minBitrate = 800
                bitrate = 1000
                frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10.value
            }
        } else if (occassion == 2) {
            config.apply {
                dimensions = VideoEncoderConfiguration.VD_840x480
                minBitrate = 800
                bitrate = 1000
                frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10.value
            }
        }
        mRtcEngine.setVideoEncoderConfiguration(config)
        mRtcEngine.enableVideo()
    }

    // init 完成后，开始 Joining Channel
    private fun joinChannel(token: String, channelName: String, uid: String): Int {
        // The role is set again, as in engine setup. The channel name is the schedule ID, with
        // empty extra info.
        mRtcEngine.setClientRole(1)
        return mRtcEngine.joinChannel(token, channelName, "", uid.toInt())
    }

    // Rtc 资源释放
    fun leaveRTC() {
        unregisterAudioObserver()

        mRtcEngine.stopPreview()
        mRtcEngine.enableLocalVideo(false)
        mRtcEngine.enableLocalAudio(false)

        mRtcEngine.leaveChannel()
        RtcEngine.destroy()
        mContext = null

        mRtcHelper.abandonAudioFocus();
    }

    /**
     * true requests focus through the helper; false abandons it.
     */
    fun checkAudioFocusState(isNeedGain:Boolean) {
        if (isNeedGain) {
            mRtcHelper.requestAudioFocus();
        } else {
            mRtcHelper.abandonAudioFocus();
        }
    }

    fun pushExternalVideoFrame(videoFrame: WujiVideoFrame) {
        // The external source setting is reapplied with the same arguments as during setup before
        // each frame is pushed.
        mRtcEngine.setExternalVideoSource(true, false, true)
        mRtcEngine.pushExternalVideoFrame(videoFrame)
    }

    fun setLocalVideoRenderer(render: IVideoSink): Int {
        return mRtcEngine.setLocalVideoRenderer(render)
    }

    fun setRemoteVideoRenderer(uid: Int, render: IVideoSink?): Int {
        return mRtcEngine.setRemoteVideoRenderer(uid, render)
    }

    private fun addMediaObserver() {
    }

    private fun startPreview() {
    }

    ///////
    ///       音视频质量调试开关
    ///
    fun enableLocalAudio(enabled: Boolean) {
        Logger.d("devname enableLocalAudio : " + enabled)
        Logger.d("enableLocalAudio : " + enabled)
        // Mic capture keeps running; this only mutes publishing and sets recording volume to 100
        // or 0.
        mRtcEngine.muteLocalAudioStream(!enabled)
        if (enabled) {
            // 打开本地音频
            mRtcEngine.adjustRecordingSignalVolume(100)
        } else {
            // 关闭本地音频
            mRtcEngine.adjustRecordingSignalVolume(0)
        }
    }

    /**
     * Capture is switched with the engine call, then publishing follows the second flag. For
     * example, (true, true) captures the mic but sends nothing, at volume 0.
     */
    fun realEnableLocalAudio(enabled: Boolean, mutedLocalAudioStream: Boolean) {
        mRtcEngine.enableLocalAudio(enabled)

        enableLocalAudio(!mutedLocalAudioStream)
    }

    fun enableLocalVideo(enabled: Boolean) {
        // Only mutes or unmutes publishing; camera capture is switched by enableLocalCamera.
        mRtcEngine.muteLocalVideoStream(!enabled)
    }

    ////////
    // RTC 通信
    // 设置要传送到远端客户端的信息
    fun sendRTCMessage(messageBody: String) {
        // Sends the UTF-8 bytes of the text on the stream created during loadRTC.
        mRtcEngine.sendStreamMessage(mStreamID, messageBody.toByteArray())
    }

    fun enableLocalCamera(enabled: Boolean) {
        if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true || SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() == true) {
            return;
        }

        mRtcEngine.enableLocalVideo(enabled)
    }

    /* 是否接收远端视频流 */
    fun muteRemoteVideo(uid: Int, muted: Boolean) {
        mRtcEngine.muteRemoteVideoStream(uid, muted)
    }

    fun setRemoteVideoStreamType(streamType: Int, uid: Int) {
        // The mapping is inverted: streamType 1 requests engine type 0, and any other value
        // requests type 1.
        if (streamType == 1) {
            mRtcEngine.setRemoteVideoStreamType(uid, 0)
        } else {
            mRtcEngine.setRemoteVideoStreamType(uid, 1)
        }
    }

    //////////////////////////////////////////////////
    // 混合音轨逻辑
    fun startAudioMixing(filePath: String): Boolean {
        // All three mixing volumes are set to 30 and the position reset to 0 whatever the start
        // call returned. true means that call returned 0.
        val audioValue = mRtcEngine.startAudioMixing(filePath, false, false, 1)
        mRtcEngine.adjustAudioMixingVolume(30)
        mRtcEngine.adjustAudioMixingPlayoutVolume(30)
        mRtcEngine.adjustAudioMixingPublishVolume(30) //for publish
        mRtcEngine.setAudioMixingPosition(0)
        return audioValue == 0
    }

    fun pauseAudioMixing(): Boolean {
        // These wrappers treat an engine return of 0 as success.
        return mRtcEngine.pauseAudioMixing() == 0
    }

    fun resumeAudioMixing(): Boolean {
        return mRtcEngine.resumeAudioMixing() == 0
    }

    fun stopAudioMixing(): Boolean {
        return mRtcEngine.stopAudioMixing() == 0
    }

    fun seekToTime(timestamp: Int): Boolean {
        return mRtcEngine.setAudioMixingPosition(timestamp) == 0
    }

    fun getAudioMixingCurPosition(): Int {
        // Returns the engine's value unchanged.
        return mRtcEngine.audioMixingCurrentPosition
    }

    fun getAudioMixingDuration(): Int {
        return mRtcEngine.audioMixingDuration
    }

    /// 声音回放的处理
    // 取消注册
    fun unregisterAudioObserver() {
        // Passing null removes any observer; leaveRTC calls this first.
        mRtcEngine.registerAudioFrameObserver(null);
    }

    // 注册监听
    fun registerAudioObserver(mWujiAudioRecorder: WujiAudioRecorder) {
        Logger.d(LOG_TAG + " registerAudioObserver")
        // The recorder receives audio frames until unregisterAudioObserver or leaveRTC runs.
        mRtcEngine.registerAudioFrameObserver(mWujiAudioRecorder);
    }
}
