/*
 * Records a composited view of the live lesson into a lazily built SCScreenRecorder, writing
 * either to an MP4 file or to a set output URL. startRecord configures and starts the encoder,
 * times one frame capture, then starts two loops on RecordHandler. The first collects frames at
 * the slower of the 15 fps interval and the measured capture time. The second runs only for file
 * recording: a one-second tick that advances currentTime, reports it as HH:mm:ss and cuts the file
 * by stopping and restarting. Both loops rely on isRecording and stopRecord to end.
 */
package com.dalvator.teacher.modules.live.liverecord

import android.graphics.Paint
import android.os.Handler
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.mediakit.audio.AbsAudioRecorder
import com.dalvator.mediakit.config.AudioFormatConfig
import com.dalvator.mediakit.config.FormatConfig
import com.dalvator.mediakit.video.RawVideoFrame
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.RtcType
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.record.EventListener
import com.dalvator.teacher.modules.record.SCScreenRecorder
import com.dalvator.teacher.modules.record.WujiAudioRecorder
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The view is held weakly and may be cleared by detachRecordView, so every access goes through
 * recordView?.get(), and frame collection does nothing once it is gone.
 */
class SCLiveRecorderManager(var recordView: WeakReference<SCRecordRelativeLayout>?) {

    companion object {
        const val TAG = "SCLiveRecorderManager"
        const val MSG_COLLECT = 0x01
        const val MSG_PROGRESS_NOTIFY = 0x02
        const val VIDEO_CUT_TIME = 3 * 60 // 三分钟以上还没继续录制后要进行MP4文件切片
    }

    private val frameRate = 15

    private var namePrefix: String = "maplecast"
    private var saveFold: String = ""
    /**
     * Integer division: 1000 / 15 gives 66 ms, the floor for the collection interval.
     */
    private var everyFrameTime = 1000 / frameRate
    private val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    var isUserControlRecording = false  //视频录制,当前是否在录制

    var mOutUrl: String? = null  // 录制输出地址

    var isRecording: Boolean = false
    /**
     * Measured once per start in tryCollectFirstFrame; if one capture takes longer than
     * everyFrameTime, the collection loop slows to match it.
     */
    private var collectOneFrameTime = 0L  // 收集一帧的时间
    /**
     * Counts progress ticks in seconds, not wall time, and only advances while
     * isUserControlRecording is true.
     */
    private var currentTime = 0L  // 当前录制的时间
    /**
     * Baseline for the cut check, set on each stop and by updateRecordTime.
     */
    private var currentStopTime = 0L  // 当前录制最后一次暂停时间
    private val date = Date()
    private val handler = RecordHandler(WeakReference(this))
    private val mPaint = Paint()
    private var mFrameHeight = 0
    private var mFrameWidth = 0

    var progressNotifyFunc: ((String) -> Unit)? = null

    /**
     * Built lazily on first use, including via getWujiAudioRecorder. mOutUrl must be set before
     * then, because later changes do not alter the audio source or the flag passed here.
     */
    private val videoGenerator: SCScreenRecorder by lazy {
        Logger.e("$TAG :  create   videoGenerator   =  ${mOutUrl}  ")
        // Course recording always uses the microphone; otherwise an empty mOutUrl selects the
        // audio of the active RTC type, and a set one selects the microphone.
        val audioSource = if (SCDataModelBean.isRecordCourse()) AbsAudioRecorder.AUDIO_FROM_MIC
        else {
            if (mOutUrl.isNullOrEmpty()) {
                when (SCDataModelBean.mRtcType) {
                    RtcType.AgoraRtcType -> AbsAudioRecorder.AUDIO_FROM_AGORA
                    RtcType.WujiRtcType -> AbsAudioRecorder.AUDIO_FROM_WUJI
                }
            } else AbsAudioRecorder.AUDIO_FROM_MIC
        }
        SCScreenRecorder(audioSource, object : EventListener {
            override fun onConfigError(error: String) {
                super.onConfigError(error)
            }

            override fun onStateError(error: String) {
                ToastUtils.showToast(R.string.record_too_fast)
            }

            override fun onGenerateError() {
                Logger.d("$TAG:该设备不支持录制")
                recordView?.get()?.onOpenMediaCodecError()
            }

        }, !mOutUrl.isNullOrEmpty())
    }

    /**
     * Reading this forces videoGenerator to be built, using whatever mOutUrl holds at that moment.
     */
    val wujiAudioRecorder: WujiAudioRecorder? get() = videoGenerator.getWujiAudioRecorder()

    init {
        initPaint()
        // Elapsed milliseconds are formatted as a time of day, so GMT+0 keeps the local offset out
        // of the result; 3725 seconds shows as 01:02:05, and 24 hours wraps to 00:00:00.
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+0")
    }

    private fun initPaint() {
        mPaint.isAntiAlias = true
        mPaint.isFilterBitmap = true
        mPaint.isDither = true
    }

    fun initLayoutRecorder(saveFile: String, prefix: String = "maplecast") {
        saveFold = saveFile
        namePrefix = prefix
        initFolder()
        Logger.d("$TAG:SCLiveRecorderManager初始化")
    }

    /**
     * Setting both values on resume keeps the cut check relative to the resumed point; resuming at
     * 500 means the next cut comes once currentTime passes 680.
     */
    fun updateRecordTime(recordedTime: Long) {
        currentTime = recordedTime
        currentStopTime = recordedTime
    }

    fun detachRecordView() {
        recordView = null
    }

    private fun initFolder() {
        val folder = File(saveFold)
        if (!folder.exists()) {
            folder.mkdirs()
        }
    }

    // 开始录制
    fun startRecord(videoWidth: Int, videoHeight: Int, rtmpPushCallBack: RTMPStreamMuxer.PushCallBack? = null): Boolean {
        val ts = System.currentTimeMillis()
        mFrameHeight = videoHeight
        mFrameWidth = videoWidth
        // The encoder is configured before start so the video size comes from the dimensions just
        // stored.
        videoGenerator.configEncoderManager(buildAudioConfig(), buildVideoConfig())
        // A non-empty mOutUrl is used as the target unchanged; otherwise a new file named from the
        // prefix and the start time in milliseconds is created under saveFold.
        val path = if (!mOutUrl.isNullOrEmpty()) mOutUrl else File(saveFold, "${namePrefix}${ts}.mp4").absolutePath
        if (videoGenerator.start(path!!, rtmpPushCallBack)) {
            Logger.d("$TAG:开始录制,时间=$currentTime")
            isRecording = true
            // The first frame goes to setHeaderPreparedFrame, and its duration sets
            // collectOneFrameTime before the loop is scheduled.
            tryCollectFirstFrame()
            handler.sendEmptyMessageDelayed(MSG_COLLECT, 0)
            if (mOutUrl.isNullOrEmpty())
                // The progress tick, and with it currentTime and automatic cutting, runs only when
                // recording to a file.
                handler.sendEmptyMessageDelayed(MSG_PROGRESS_NOTIFY, 0)
            return true
        } else {
            return false
        }
    }

    /**
     * Frames whose longer side reaches 1500 are scaled so the longer side is 1500, with the other
     * side scaled by the same ratio. Both sides are then rounded down to a multiple of 16. Example: 1920x1080
     * gives 1500x843, then 1488x832.
     */
    private fun buildVideoConfig(): FormatConfig {
        var width = mFrameWidth
        var height = mFrameHeight
        val maxSize = 1500
        if (Math.max(width, height) >= maxSize) {
            if (width >= height) {
                height = maxSize * mFrameHeight / mFrameWidth
                width = maxSize
            } else {
                width = maxSize * mFrameWidth / mFrameHeight
                height = maxSize
            }
        }
        val realWidth = if (width % 16 != 0) width - (width % 16) else width
        val realHeight = if (height % 16 != 0) height - (height % 16) else height
        val bitrate = videoGenerator.calcBitrateWithSize(realWidth, realHeight)
        return FormatConfig(realWidth, realHeight, frameRate, bitRate = bitrate)
    }


    private fun buildAudioConfig(): AudioFormatConfig = AudioFormatConfig()

    private fun tryCollectFirstFrame() {
        val ts = System.currentTimeMillis()
        collect(true)
        collectOneFrameTime = System.currentTimeMillis() - ts
        Logger.d("$TAG 收集一帧的时间:$collectOneFrameTime")
    }

    fun stopRecord() {
        Logger.d("$TAG:停止录制,时间=$currentTime")
        isRecording = false
        // Only the progress tick is removed; the collect loop ends by itself at its next tick
        // because isRecording is now false.
        handler.removeMessages(MSG_PROGRESS_NOTIFY)
        videoGenerator.stop()
        currentStopTime = currentTime
    }

    fun checkCutVideo() {
        // With currentStopTime at 0, the cut happens on the tick where currentTime reaches 181;
        // stopRecord then moves the baseline, so each later cut comes another 181 ticks on.
        if (currentTime - currentStopTime > VIDEO_CUT_TIME) {
            this.cutVideo()
        }
    }

    // 录制切片
    fun cutVideo() {
        Logger.d("$TAG 进行录制切片 time=$currentTime")
        stopRecord()
        // The restart reuses the last frame size and passes no push callback.
        handler.postDelayed({
            this.startRecord(mFrameWidth, mFrameHeight)
        }, 1200)
    }

    private fun collect(isFirst: Boolean = false) {
        if (recordView?.get() != null) {
            val first = recordView?.get()?.getLeftComponent()
            val second = recordView?.get()?.getRightComponent()
            // Both side components are required; the frame lists the right one first, then the
            // left, then the student head when present.
            if (second != null && first != null) {
                val frame = RawVideoFrame(arrayListOf(second, first))

                val student = recordView?.get()?.getStudentHeadComponent()
                student?.let {
                    frame.components.add(student)
                }

                if (isFirst) {
                    videoGenerator.setHeaderPreparedFrame(frame)
                } else {
                    videoGenerator.updateVideoFrame(frame)
                }
            }
        }
    }

    private fun notifyProgress() {
        if (isUserControlRecording) {
            // The value is formatted before the increment, so the first tick from 0 reports
            // 00:00:00.
            date.time = (currentTime++) * 1000
            if (progressNotifyFunc != null) {
                progressNotifyFunc!!(dateFormat.format(date))
            }
        }
    }

    /**
     * 获取当前录制时长
     */
    fun getCurrentFormatedRecordTime(): String {
        date.time = currentTime * 1000
        // Zero elapsed time yields an empty string rather than 00:00:00.
        return if (date.time == 0L) "" else dateFormat.format(date)
    }

    /*获取当前录制的时间*/
    fun getCurrentRecordTime(): Long = currentTime

    fun release() {
        videoGenerator.release()
    }

    fun onStop() {
        Logger.d("${TAG} 直播退到后台")
    }

    fun onStart() {
        Logger.d("${TAG} 直播进入前台")
    }

    /*设置视频尾缀文件*/
    fun setSuffix(courseName: String) {
        // The course name is stored under the current namePrefix, which initLayoutRecorder sets.
        LocalVideoManager.saveCourseName(namePrefix, courseName)
    }

    /**
     * Holds the manager weakly so queued messages do not keep it alive; the no-argument Handler
     * constructor binds to the looper of the thread that creates the manager.
     */
    class RecordHandler(private val recorderReference: WeakReference<SCLiveRecorderManager>) : Handler() {

        override fun handleMessage(msg: android.os.Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_COLLECT -> {
                    recorderReference.get()?.collect()

                    recorderReference.get()?.apply {
                        if (isRecording) {
                            // The next collection waits for the larger of 66 ms and the first
                            // frame's capture time, for example 120 ms if that capture took 120
                            // ms.
                            sendEmptyMessageDelayed(MSG_COLLECT, Math.max(everyFrameTime.toLong(), collectOneFrameTime))
                        }
                    }
                }
                MSG_PROGRESS_NOTIFY -> {
                    recorderReference.get()?.notifyProgress()
                    // The tick is reposted before checkCutVideo, so when a cut runs, stopRecord
                    // removes this new message and the tick resumes only with the next
                    // startRecord.
                    sendEmptyMessageDelayed(MSG_PROGRESS_NOTIFY, 1000)
                    recorderReference.get()?.checkCutVideo()
                }
            }
        }
    }

}
