package com.dalvator.teacher.modules.live.communications.agora

import android.content.Context

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.utils.FileUtils

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.mediaio.IVideoSink
import io.agora.rtc.plugin.rawdata.MediaDataObserverPlugin
import io.agora.rtc.plugin.rawdata.MediaPreProcessing
import io.agora.rtc.video.AgoraVideoFrame
import io.agora.rtc.video.VideoEncoderConfiguration

class SCRTCCommon {
    private val TAG = "SCRTCCommon"

    // Идентификатор потока данных для сообщений RTC
    private var mStreamID = -1
    private var mContext: Context? = null
    // Получить id класса
    private var mCourseID: Long = 0L
    // Получить id расписания класса
    private var mCourseScheduleID: Long = 0L
    // Настройка объекта движка RTC
    private lateinit var mRtcEngine: RtcEngine
    private var mAgoraAppID: String = ""
    // Aудиофокус
    private val mRtcHelper = SCRTCCommonHelper()

    /**
     * Инициализация RTC и вход в канал
     * @param context контекст
     * @param agoraAppID appid
     * @param rtcToken токен
     * @param eventDelegate обратный вызов обработчика событий
     * @param courseID id класса
     * @param courseScheduleID id расписания класса
     * */
    fun loadRTC(context: Context, agoraAppID: String, rtcToken: String, eventDelegate: SCRTCEventDelegate, courseID: Long, courseScheduleID: Long): Int {
        mContext = context.applicationContext
        mCourseID = courseID
        mCourseScheduleID = courseScheduleID
        mAgoraAppID = agoraAppID
        // Загрузка RTC
        mRtcHelper.initWithContext(mContext!!, eventDelegate::onAudioFocusChange)
        // Запрос фокуса аудио
        mRtcHelper.requestAudioFocus()
        try {
            initializeAgoraEngine(eventDelegate.mRtcEventHandler)
        } catch (e: Exception) {
            Logger.d("SCRTCCommon, 初始化异常")
            mRtcHelper.abandonAudioFocus()
            return -1
        }

        // Параметр установки
        setupSenderSetting()

        // Установите наблюдателя
        addMediaObserver()

        // Видео
        setupVideoProfile()

        // Аудио
        setupAudioProfile()

        // Показ стрима
        startPreview()
        // Вход в канал
        return joinChannel(rtcToken, mCourseScheduleID.toString(), LoginManager.getUserId())
    }

    fun needsRestarts(): Boolean {
        return (mRtcEngine.connectionState == Constants.CONNECTION_STATE_DISCONNECTED) || (mRtcEngine.connectionState == Constants.CONNECTION_STATE_FAILED)
    }

    @Throws(Exception::class)
    private fun initializeAgoraEngine(mRtcEventHandler: IRtcEngineEventHandler) {
        // Создание RTCEngine
        mRtcEngine = RtcEngine.create(mContext, mAgoraAppID, mRtcEventHandler)
        // Настройки базы
        mRtcEngine.setLogFile(FileUtils.getAgoraFilePath(mCourseID.toString(), mCourseID.toString())) // Устанавливаем область сохранения логов
        mRtcEngine.setLogFilter(15)                                                                  // Устанавливаем уровень логов
        mRtcEngine.setLogFileSize(1024)                                                              // 1M для диагностических файлов
        // Преподаватель ведёт трансляцию, поэтому ему требуется роль CLIENT_ROLE_BROADCASTER
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)                                  // Установите роль клиента (роль трансляции)
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)                     // Установитть контент канала (Прямая трансляция)
        mRtcEngine.enableDualStreamMode(true)                                                        // Enable dual stream mode.
        mRtcEngine.setLocalVideoMirrorMode(Constants.VIDEO_MIRROR_MODE_ENABLED)                      // Set the local video mirror mode.
        mRtcEngine.adjustPlaybackSignalVolume(100)                                                   // Устанавливаем громкость воспроизведения
        mRtcEngine.enableAudioVolumeIndication(2000, 3, false)                                             // Задаем период индикации громкости 2000 мс и сглаживание 3
        // Установи внешний источник звука
        mRtcEngine.setExternalAudioSource(false, 8000, 2)
        mRtcEngine.setEncryptionSecret(mCourseID.toString())
        mRtcEngine.setEncryptionMode("aes-128-xts")

        mRtcEngine.setMixedAudioFrameParameters(44100, 1024)
        // Telling the engine to use user defined video source, user need wrap VideoFrame into a AgoraVideoFrame
        // and send through pushExternalVideoFrame method to the engine
        // This first boolean indicates whether we would like to use external video source.
        mRtcEngine.setExternalVideoSource(true, false, true)
        Logger.d(TAG + " Agora Rtc Version : " + RtcEngine.getSdkVersion())
    }

    private fun setupSenderSetting() {
        mRtcEngine.setLocalPublishFallbackOption(Constants.STREAM_FALLBACK_OPTION_AUDIO_ONLY)
        mRtcEngine.setRemoteSubscribeFallbackOption(Constants.STREAM_FALLBACK_OPTION_AUDIO_ONLY)
        mRtcEngine.setDefaultMuteAllRemoteAudioStreams(false)
        mRtcEngine.setDefaultMuteAllRemoteVideoStreams(false)
        mRtcEngine.setRemoteDefaultVideoStreamType(Constants.VIDEO_STREAM_LOW)
        // Создание DataStream для отправки сообщений
        mStreamID = mRtcEngine.createDataStream(false, false)
    }

    // Set up media stream observer
    private fun addMediaObserver() {
        val plugin = MediaDataObserverPlugin.the()
        MediaPreProcessing.setCallback(plugin)
        MediaPreProcessing.setAudioMixByteBuffer(plugin.byteBufferAudioMix)
    }

    private fun setupAudioProfile() {
        mRtcEngine.setAudioProfile(1, Constants.AUDIO_SCENARIO_EDUCATION)		                 // Установите аудио профиль. Задаем аудио домен
        mRtcEngine.enableAudio()                                                                 // Включить аудио (включить)     --->    Если не включить, то мы не сможем делать ничего с аудио
        mRtcEngine.setParameters("{\"che.audio.live_for_comm\":true}")
        enableLocalAudio(true)                                                                         // Включаем локальное аудио
    }

    /**
     * Установка видео
     * */
    private fun setupVideoProfile() {
        // Для недорогого класса или класса с аватаром пользователя видео отключаем
        if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true || SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() == true) {
            Logger.d(TAG + "   disableVideo() ")
            mRtcEngine.disableVideo()
            return
        }
        Logger.d(TAG + "   enableVideo() ")
        // Включаем видео для стриму (говорим что видео будет иметь место в этом стриме)
        mRtcEngine.enableVideo()                                                              // Включаем видео
        val mVideoEncoderConfiguration = VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_240x240,                                                       // Разрешение видео
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,                                     // Частота кадров
            -1,                                                                                         // Битрейт
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE                        // Ориентация видео
        )
        mVideoEncoderConfiguration.minBitrate = 150                                               // Битрейт не может быть ниже 150
        mVideoEncoderConfiguration.bitrate = 300
        mRtcEngine.setVideoEncoderConfiguration(mVideoEncoderConfiguration)                                         // Настраиваем конфигурацию видео
        // Установите параметры потока с низким битрейтом
        mRtcEngine.setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":180,\"height\":180,\"frameRate\":15,\"bitRate\":100}}")
        enableLocalVideo(true)
    }

    // Настройка кодирования видео в зависимости от ситуации
    fun setVideoEncoderConfiguration(occassion: Int) {
        mRtcEngine.disableVideo()
        val mVideoEncoderConfiguration = VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_240x240,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            1000,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
        )
        mVideoEncoderConfiguration.minBitrate = 150
        mVideoEncoderConfiguration.bitrate = 300
        if (occassion == 1) {
            mVideoEncoderConfiguration.dimensions = VideoEncoderConfiguration.VD_640x480
            mVideoEncoderConfiguration.minBitrate = 800
            mVideoEncoderConfiguration.bitrate = 1000
            mVideoEncoderConfiguration.frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10.value
        } else if (occassion == 2) {
            mVideoEncoderConfiguration.dimensions = VideoEncoderConfiguration.VD_840x480
            mVideoEncoderConfiguration.minBitrate = 800
            mVideoEncoderConfiguration.bitrate = 1000
            mVideoEncoderConfiguration.frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10.value
        }
        mRtcEngine.setVideoEncoderConfiguration(mVideoEncoderConfiguration)
        mRtcEngine.enableVideo()
    }

    // Вход в канал
    private fun joinChannel(token: String, channelName: String, uid: String): Int {
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        return mRtcEngine.joinChannel(token, channelName, "", uid.toInt())
    }

    private fun startPreview() {
    }

    // Выход из канала
    fun leaveRTC() {
        mRtcEngine.stopPreview()
        mRtcEngine.enableLocalVideo(false)
        mRtcEngine.enableLocalAudio(false)
        mRtcEngine.leaveChannel()
        RtcEngine.destroy()
        mContext = null

        MediaDataObserverPlugin.the().removeAllBuffer()
        MediaPreProcessing.releasePoint()
        MediaDataObserverPlugin.destroyThe()
        // Отпустите аудиофокус
        mRtcHelper.abandonAudioFocus()
    }

    fun checkAudioFocusState(isNeedGain: Boolean) {
        if (isNeedGain) {
            mRtcHelper.requestAudioFocus()
        } else {
            mRtcHelper.abandonAudioFocus()
        }
    }

    // region *** Api ***
    fun pushExternalVideoFrame(videoFrame: AgoraVideoFrame) {
        mRtcEngine.pushExternalVideoFrame(videoFrame)
    }

    // Установите отображение видео с локальной камеры
    fun setLocalVideoRenderer(render: IVideoSink?): Int {
        return mRtcEngine.setLocalVideoRenderer(render)
    }

    // Установите отображение видео с удаленной камеры
    fun setRemoteVideoRenderer(uid: Int, render: IVideoSink?): Int {
        return mRtcEngine.setRemoteVideoRenderer(uid, render)
    }

    fun enableLocalAudio(enabled: Boolean) {
        Logger.d("enableLocalAudio : $enabled")
        mRtcEngine.muteLocalAudioStream(!enabled)
        if (enabled) {
            // Громкость записи 100
            mRtcEngine.adjustRecordingSignalVolume(100)
        } else {
            mRtcEngine.adjustRecordingSignalVolume(0)
        }
    }

    fun realEnableLocalAudio(enabled: Boolean, mutedLocalAudioStream: Boolean) {
        mRtcEngine.enableLocalAudio(enabled)
        enableLocalAudio(!mutedLocalAudioStream)
    }

    // Включаем локальное видео
    fun enableLocalVideo(enabled: Boolean) {
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalVideoStream(!enabled)
        }
    }

    fun sendRTCMessage(messageBody: String) {
        mRtcEngine.sendStreamMessage(mStreamID, messageBody.toByteArray())
    }

    // Включаем локальную камеру
    fun enableLocalCamera(enabled: Boolean) {
        if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() != true && SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() != true) {
            mRtcEngine.enableLocalVideo(enabled)
        }
    }

    fun muteRemoteVideo(uid: Int, muted: Boolean) {
        mRtcEngine.muteRemoteVideoStream(uid, muted)
    }

    fun setRemoteVideoStreamType(streamType: Int, uid: Int) {
        if (streamType == 1) {
            mRtcEngine.setRemoteVideoStreamType(uid, 0)
        } else {
            mRtcEngine.setRemoteVideoStreamType(uid, 1)
        }
    }

    // Открываем аудио
    fun startAudioMixing(filePath: String): Boolean {
        val startAudioMixing: Int = mRtcEngine.startAudioMixing(filePath, false, false, 1)
        /** 调节音频混音大小
         int adjustAudioMixingVolume(int volume)
         调节音频混音音量
         int adjustAudioMixingPlayoutVolume(int volume)
         调节音频混音播放音量
         int adjustAudioMixingPublishVolume(int volume)
         调节发布到对端的音频混音音量
         * */
        mRtcEngine.adjustAudioMixingVolume(30)
        mRtcEngine.adjustAudioMixingPlayoutVolume(30) //local playback volume
        mRtcEngine.adjustAudioMixingPublishVolume(30) //remote playback volume
        mRtcEngine.setAudioMixingPosition(0)
        return startAudioMixing == 0
    }

    fun pauseAudioMixing(): Boolean {
        /** 暂停播放音频混音文件
         If returns 0, the method call is successful. */
        return mRtcEngine.pauseAudioMixing() == 0
    }

    fun resumeAudioMixing(): Boolean {
        /** 恢复混音播放
         If returns 0, the method call is successful. */
        return mRtcEngine.resumeAudioMixing() == 0
    }

    fun stopAudioMixing(): Boolean {
        /** 结束音乐播放
         如果方法调用成功，返回0 */
        return mRtcEngine.stopAudioMixing() == 0
    }

    /** 设备音乐播放进度，即快进快退
    Sets the playback starting position (ms) of a music file.
    If returns 0, the method call is successful.
     * */

    fun seekToTime(timestamp: Int): Boolean {
        return mRtcEngine.setAudioMixingPosition(timestamp) == 0
    }

    /** 获取当前播放进度
    Gets the playback position (ms) of a music file.
     * */

    fun getAudioMixingCurPosition(): Int {
        return mRtcEngine.audioMixingCurrentPosition
    }

    /** 获取当前播放的时间
    Gets the playback time (ms) of a music file.
     * */

    fun getAudioMixingDuration(): Int {
        return mRtcEngine.audioMixingDuration
    }
}
