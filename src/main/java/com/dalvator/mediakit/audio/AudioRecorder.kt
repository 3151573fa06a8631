/*
 * Records audio on whichever thread executes run. It builds AudioOps from the optional config and
 * reads in a loop while the shared list has entries. Each positive read goes to the callback.
 */
package com.dalvator.mediakit.audio

import android.media.AudioFormat
import com.dalvator.mediakit.config.AudioFormatConfig

class AudioRecorder(
    isRecoding: List<Any>,
    dataCallBack: (byteCount: Int, byteArray: ByteArray) -> Unit,
    config: AudioFormatConfig?
) : AbsAudioRecorder(isRecoding, dataCallBack, config?.sampleRate ?: 44100) {

    /**
     * Built on first access, which is run's start call. A null config uses the AudioOps defaults;
     * channel 1 gives mono, and any other count gives stereo.
     */
    private val audioOps by lazy {
        if (config == null) {
            AudioOps()
        } else {
            if (config.channel == 1) {
                AudioOps(
                    config.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    config.bitPerSample
                )
            } else {
                AudioOps(
                    config.sampleRate,
                    AudioFormat.CHANNEL_IN_STEREO,
                    config.bitPerSample
                )
            }
        }
    }

    override fun run() {
        audioOps.start()
        // Recording continues while the shared list is non-empty
        while (isRecoding.isNotEmpty()) {
            audioOps.read { byteCount, byteArray -> if (byteCount > 0) dataCallBack(byteCount, byteArray) }
        }
        // After the loop ends, a count of -1 with an empty array marks the end of data before
        // AudioOps is released.
        dataCallBack(-1, byteArrayOf())
        audioOps.release()
    }

}
