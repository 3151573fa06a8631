/*
 * Carries fixed video encoding settings; size and frame rate are required, and the rest default to
 * AVC with surface input.
 */
package com.dalvator.mediakit.config

import android.media.MediaCodecInfo

open class FormatConfig(
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val videoFormatType: String = "video/avc",
    val bitRate: Int = 250_000,
    val frameColorFormat: Int = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
    val frameInterval: Int = 1
)
