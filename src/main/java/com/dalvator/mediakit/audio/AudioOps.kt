package com.dalvator.mediakit.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * The microphone of a recording: PCM at sampleRate with the channel mask and bytes per sample
 * given (2 bytes: 16-bit), read a buffer at a time.
 */
class AudioOps(
    val sampleRate: Int = 44100,
    val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,
    val bytesPerSample: Int = 2
) {
    private val audioEncoding =
        if (bytesPerSample == 1) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
    private val bufferSize: Int =
        AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding).let { if (it > 0) it else 4096 }
    private var audioRecord: AudioRecord? = null

    @SuppressLint("MissingPermission")
    fun start() {
        if (audioRecord == null) {
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioEncoding, bufferSize)
        }
        audioRecord?.startRecording()
    }

    /** Reads one buffer and hands the count read (negative on an error) with a fresh array. */
    fun read(block: (byteCount: Int, byteArray: ByteArray) -> Unit) {
        val record = audioRecord ?: return
        val buffer = ByteArray(bufferSize)
        val count = record.read(buffer, 0, bufferSize)
        block(count, if (count in 1 until bufferSize) buffer.copyOf(count) else buffer)
    }

    fun release() {
        audioRecord?.let {
            if (it.recordingState == AudioRecord.RECORDSTATE_RECORDING) it.stop()
            it.release()
        }
        audioRecord = null
    }
}
