/*
 * Pairs a byte buffer and its valid length with MediaCodec buffer timing; toString shows the
 * timestamp and size.
 */
package com.dalvator.mediakit.audio

import android.media.MediaCodec

class AudioPacket(val buffer: ByteArray, val size: Int, val bufferInfo: MediaCodec.BufferInfo) {
    override fun toString(): String {
        return "AudioPacket:time=${bufferInfo.presentationTimeUs},size=$size"
    }
}
