/*
 * Forwards mixed audio frames from the RTC observer callbacks to the recorder's data callback
 * while the inherited isRecoding list is non-empty; the record, playback and before-mixing
 * callbacks only return false.
 */
package com.dalvator.teacher.modules.record

import co.wuji.rtc.IAudioFrameObserver
import com.dalvator.mediakit.audio.AbsAudioRecorder

//Wuji SDK录音，取混音后的音频帧
class WujiAudioRecorder : AbsAudioRecorder, IAudioFrameObserver {

    private val TAG = "WujiAudioRecorder"

    constructor(isRecoding: List<Any>, dataCallBack: (size: Int, array: ByteArray) -> Unit) : super(
        isRecoding,
        dataCallBack
    )

    override fun run() {
        startRecord()
    }

    private fun startRecord() {
    }

    private fun stopRecord() {
    }

    override fun onRecordFrame(
        data: ByteArray?,
        samples: Int,
        channels: Int,
        sampleRate: Int,
        bytesPerSample: Int
    ): Boolean {
        return false
    }

    override fun onPlaybackFrame(
        data: ByteArray?,
        samples: Int,
        channels: Int,
        sampleRate: Int,
        bytesPerSample: Int
    ): Boolean {
        return false
    }

    override fun onMixedAudioFrame(
        data: ByteArray?,
        samples: Int,
        channels: Int,
        bitsPerSample: Int,
        frames: Int
    ): Boolean {
        // A non-empty isRecoding list works as the on switch, so null frames, or frames that
        // arrive while the list is empty, are dropped.
        if (data != null && isRecoding.isNotEmpty()) {
            // The frame is copied so the callback gets its own array, independent of data; the
            // size it receives is the copy's length, e.g. a 3840-byte frame yields (3840, copy).
            val bytes = ByteArray(data.size)
            System.arraycopy(data, 0, bytes, 0, data.size)
            dataCallBack.invoke(bytes.size, bytes)
        }
        return false
    }

    override fun onPlaybackAudioFrameBeforeMixing(
        uid: Int,
        data: ByteArray?,
        samples: Int,
        channels: Int,
        sampleRate: Int,
        bytesPerSample: Int
    ): Boolean {
        return false
    }
}
