package com.dalvator.mediakit.video

import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface

import com.dalvator.mediakit.config.FormatConfig
import com.dalvator.mediakit.core.BaseEncoder

/** The video encoder of a recording: frames come in through its input surface. */
class VideoEncoder(private val config: FormatConfig) : BaseEncoder() {

    lateinit var inputSurface: Surface
        private set

    override fun findCodec(): String? = null

    override fun createMediaFormat(): MediaFormat =
        MediaFormat.createVideoFormat(config.videoFormatType, config.width, config.height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, config.frameColorFormat)
            setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate)
            setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.frameInterval)
        }

    /** The input surface can only be made between configure and start. */
    override fun onEncoderConfigured(encoder: MediaCodec) {
        inputSurface = encoder.createInputSurface()
    }
}
