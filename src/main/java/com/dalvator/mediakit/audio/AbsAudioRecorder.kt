/*
 * Abstract Runnable base that holds a shared list, a byte callback and a sample rate, which
 * defaults to 44100.
 */
package com.dalvator.mediakit.audio

abstract class AbsAudioRecorder(
    val isRecoding: List<Any>,
    val dataCallBack: (byteCount: Int, byteArray: ByteArray) -> Unit,
    val sampleRate: Int = 44100,
) : Runnable {
    companion object {
        const val AUDIO_FROM_MIC = 1
        const val AUDIO_FROM_AGORA = 2
        const val AUDIO_FROM_WUJI = 3
    }
}
