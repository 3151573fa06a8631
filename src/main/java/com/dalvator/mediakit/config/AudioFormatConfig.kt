/*
 * Holds mutable defaults for AAC-LC audio encoding: MIME type, bit rate, sample rate, channel
 * count and profile.
 */
package com.dalvator.mediakit.config

import android.media.MediaCodecInfo

open class AudioFormatConfig {
    var audioFormatType: String = "audio/mp4a-latm"
    var bitRate: Int = 128_000
    var sampleRate:Int=44100
    var channel:Int=1
    val bitPerSample:Int=2
    var audioProfile:Int= MediaCodecInfo.CodecProfileLevel.AACObjectLC
}
