package com.dalvator.mediakit.util

import android.media.MediaCodecList

import com.dalvator.mediakit.config.FormatConfig

object MediaCodecUtils {

    /** The result of the last canMediaCodecBeUsed check; true until a check finds no encoder. */
    var mCanUseMediaCodecEncoder = true

    /** Whether the device has an encoder of the config's type that takes its size and frame rate. */
    fun canMediaCodecBeUsed(config: FormatConfig): Boolean {
        val codecInfos = try {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        } catch (e: Exception) {
            mCanUseMediaCodecEncoder = false
            return false
        }
        return codecInfos.any { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(config.videoFormatType, true) } &&
                try {
                    info.getCapabilitiesForType(config.videoFormatType).videoCapabilities
                        ?.areSizeAndRateSupported(config.width, config.height, config.frameRate.toDouble()) ?: true
                } catch (e: IllegalArgumentException) {
                    false
                }
        }.also { mCanUseMediaCodecEncoder = it }
    }
}
