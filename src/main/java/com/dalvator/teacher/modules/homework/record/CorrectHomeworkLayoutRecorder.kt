/*
 * Records a CorrectHomeworkRecordLayout as MP4 segments by pulling frame bitmaps from the view on
 * a Handler loop and passing them to an SCScreenRecorder configured with microphone audio. Callers
 * must call initLayoutRecorder before startRecord, because the save folder is a lateinit field,
 * and must attach the view before any frame can be collected. Each successful startRecord opens a
 * new numbered file and appends it to outFileList. stopRecord ends both message loops and the
 * encoder, and resetRecord clears the file list, the part counter and the elapsed seconds. A
 * second message loop reports elapsed time once a second as mm:ss through progressNotifyFunc.
 */
package com.dalvator.teacher.modules.homework.record

import android.graphics.Paint
import android.os.Handler
import android.os.Message
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.mediakit.audio.AbsAudioRecorder
import com.dalvator.mediakit.config.AudioFormatConfig
import com.dalvator.mediakit.config.FormatConfig
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.record.EventListener
import com.dalvator.teacher.modules.record.SCScreenRecorder
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

class CorrectHomeworkLayoutRecorder {

    private var recordView: CorrectHomeworkRecordLayout? = null
    private val frameRate = 10
    private var mFrameWidth = 0
    private var mFrameHeight = 0
    var isRecording = false
    private var currentTime = 0
    private var part = 0
    /**
     * The handler holds the recorder only weakly, so queued messages do not keep it alive. The
     * no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * recorder.
     */
    private val handler = RecordHandler(WeakReference(this))
    private val paint = Paint()
    private lateinit var saveFold: String
    private var namePrefix = "dalvator"

    /**
     * 1000 / 10 gives 100 ms, the shortest gap between collected frames.
     */
    private val everyFrameTime = (1000 / frameRate)


    private val videoGenerator = SCScreenRecorder(AbsAudioRecorder.AUDIO_FROM_MIC, object : EventListener {
        override fun onConfigError(error: String) {
            super.onConfigError(error)
        }

        override fun onStateError(error: String) {
            ToastUtils.showToast(R.string.record_too_fast)
        }

        override fun onGenerateError() {
            Logger.d("SCLiveRecorderManager:该设备不支持录制")
            ToastUtils.showToast(R.string.not_support_record)
        }
    })

    init {
        initPaint()
    }

    //初始化录制
    fun initLayoutRecorder(saveFile: String, prefix: String = "dalvator") {
        saveFold = saveFile
        namePrefix = prefix
        initFolder()
    }

    //依附上绘制的view
    fun attachRecordView(view: CorrectHomeworkRecordLayout) {
        recordView = view
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
    }

    private fun initFolder() {
        val file = File(saveFold)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    fun startRecord(videoWidth: Int, videoHeight: Int) {
        // The part counter increments even when start fails, so the first file after a reset ends
        // in _0.mp4 and the next attempt in _1.mp4.
        val fileName = "${namePrefix}_${System.currentTimeMillis()}_${part++}.mp4"
        val saveFile = File(saveFold, fileName)
        mFrameWidth = videoWidth
        mFrameHeight = videoHeight
        videoGenerator.configEncoderManager(buildAudioConfig(), buildVideoConfig())
        // Only a successful start sets isRecording, starts both loops and adds the file to
        // outFileList.
        if (videoGenerator.start(saveFile.absolutePath)) {
            isRecording = true
            tryCollectFirstFrame()
            handler.sendEmptyMessageDelayed(MSG_COLLECT, 0)
            handler.sendEmptyMessageDelayed(MSG_PROGRESS_NOTIFY, 0)
            outFileList.add(saveFile)
        }
    }

    private fun buildVideoConfig(): FormatConfig {
        var w = mFrameWidth
        var h = mFrameHeight
        // For a 1920x1080 capture the long side is capped at 1500 and the short side scales with
        // integer division, so 1080 * 1500 / 1920 = 843. Square sizes take the else branch.
        if ((max(w, h)) >= 1500) {
            /*上限为1500；最长边设置,最短边等比例缩放
            */
            if (w > h) {
                h = mFrameHeight * 1500 / mFrameWidth
                w = 1500
            } else {
                w = mFrameWidth * 1500 / mFrameHeight
                h = 1500
            }
        }
        // Both sides are rounded down to a multiple of 16, so the 1500x843 example becomes
        // 1488x832.
        if (w % 16 != 0)
            w -= w % 16
        if (h % 16 != 0)
            h -= h % 16
        val bitRate = videoGenerator.calcBitrateWithSize(w, h)
        return FormatConfig(w, h, frameRate, bitRate = bitRate)
    }


    /**
     * 构建音频参数
     */
    private fun buildAudioConfig(): AudioFormatConfig {
        return AudioFormatConfig()
    }

    /**
     * 计时
     */
    private fun tryCollectFirstFrame() {
        val t = System.currentTimeMillis()
        collect(true)
        // This first capture time becomes the floor for the collect interval for the whole
        // segment, as applied in RecordHandler.
        collectOneFrameTime = System.currentTimeMillis() - t
    }


    /**
     * 结束录制
     */
    fun stopRecord() {
        isRecording = false
        // Progress and collect ticks are both removed here, so a later start runs a single
        // collect loop.
        handler.removeMessages(MSG_PROGRESS_NOTIFY)
        handler.removeMessages(MSG_COLLECT)
        videoGenerator.stop()
    }

    /**
     * 重置
     */
    fun resetRecord() {
        // stopRecord does not clear currentTime, so elapsed time keeps counting across segments
        // until this runs.
        currentTime = 0
        outFileList.clear()
        part = 0
    }

    private var collectOneFrameTime = 0.toLong()

    private fun collect(isFirst: Boolean = false) {
        // With no attached view, or when the view returns null, the tick sends nothing to the
        // encoder.
        val bitmap = recordView?.getCollectFrameComponents()
        bitmap?.apply {
            if (isFirst) {
                videoGenerator.setHeaderPreparedFrame(this)
            } else {
                videoGenerator.updateVideoFrame(this)
            }
        }
    }

    private val dateFormat = SimpleDateFormat("mm:ss", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("GMT+0") }
    val outFileList: ArrayList<File> = ArrayList()
    private val date = Date()
    var progressNotifyFunc: ((String) -> Unit)? = null
    private fun notifyProgress() {
        // Because of the post-increment, the first report is 00:00. With GMT+0 and an mm:ss
        // pattern, 65 seconds formats as 01:05.
        date.time = currentTime++ * 1000L
        progressNotifyFunc?.invoke(dateFormat.format(date))
    }

    fun release() {
        videoGenerator.release()
    }

    class RecordHandler(private val recorderReference: WeakReference<CorrectHomeworkLayoutRecorder>) :
        Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_COLLECT -> {
                    recorderReference.get()?.collect()
                    if (recorderReference.get()?.isRecording == true) {
                        // The collect tick reschedules only while recording, with a delay of
                        // max(100 ms, first-frame capture time). For example, a 150 ms first
                        // capture gives 150 ms ticks. The 60 ms fallbacks apply only once the
                        // recorder has been garbage-collected.
                        sendEmptyMessageDelayed(
                            MSG_COLLECT,
                            max(
                                recorderReference.get()?.everyFrameTime?.toLong() ?: 60L,
                                recorderReference.get()?.collectOneFrameTime ?: 60L
                            )
                        )
                    }
                }
                MSG_PROGRESS_NOTIFY -> {
                    recorderReference.get()?.notifyProgress()
                    // The progress tick reschedules itself every second regardless of state, so
                    // only the removeMessages call in stopRecord ends this loop.
                    sendEmptyMessageDelayed(MSG_PROGRESS_NOTIFY, 1000)
                }
            }
        }
    }

    companion object {
        const val MSG_COLLECT = 1
        const val MSG_PROGRESS_NOTIFY = 2
        const val TAG = "CorrectHomeworkLayoutRecorder"
    }
}
