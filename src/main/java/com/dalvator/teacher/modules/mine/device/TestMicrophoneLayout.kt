package com.dalvator.teacher.modules.mine.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.czt.mp3recorder.Mp3Recorder
import com.czt.mp3recorder.Mp3RecorderUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.config.AppConfig
import java.io.File

/**
 * Device-test view for the microphone: while recording, the bar shows the level the recorder
 * hears, so the user can tell whether the microphone picks up sound. Nothing records until
 * startRecord is called, and stopRecord does nothing before that.
 */
class TestMicrophoneLayout : RelativeLayout {

    private var mRecorder: Mp3Recorder? = null

    // Only the level counts; the take itself is deleted when recording stops.
    private val mRecordFile: File

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_device_setting_microphone, this)
        mRecordFile = File(getContext().cacheDir, "device_testing_record.mp3")
    }

    fun startRecord() {
        if (mRecorder == null) {
            Mp3RecorderUtil.init(context.applicationContext, AppConfig.isDebug)
            mRecorder = Mp3Recorder()
        }
        mRecorder!!.setOutputFile(mRecordFile.absolutePath)
                .setCallback(object : Mp3Recorder.Callback {
                    override fun onStart() {
                        updateVolume(0.0)
                    }

                    override fun onPause() {}

                    override fun onResume() {}

                    override fun onStop(action: Int) {
                        updateVolume(0.0)
                    }

                    override fun onReset() {}

                    override fun onRecording(duration: Double, volume: Double) {
                        updateVolume(volume)
                    }

                    override fun onMaxDurationReached() {}
                })
        try {
            mRecorder!!.start()
        } catch (e: Exception) {
            Logger.d("录音出错 e=${e.message}")
        }
    }

    fun stopRecord() {
        mRecorder?.stop(3)
        mRecordFile.delete()
    }

    private fun updateVolume(volume: Double) {
        findViewById<ProgressBar>(R.id.volumeProgressBar).progress = volume.toInt()
    }
}
