package com.dalvator.teacher.modules.record

import com.dalvator.mediakit.audio.AbsAudioRecorder

/**
 * Audio of a recording taken from the RTC engine's mixed sound, like WujiAudioRecorder: the engine's
 * audio observer hands each mixed frame to onMixedAudioFrame; run has nothing to start.
 */
class AgoraAudioRecorder(
    isRecoding: List<Any>,
    dataCallBack: (size: Int, array: ByteArray) -> Unit
) : AbsAudioRecorder(isRecoding, dataCallBack) {

    override fun run() {
    }

    /** Forwards a copy of the frame while recording; returns false as the engine's observers do. */
    fun onMixedAudioFrame(data: ByteArray?): Boolean {
        if (data != null && isRecoding.isNotEmpty()) {
            dataCallBack.invoke(data.size, data.copyOf())
        }
        return false
    }
}
