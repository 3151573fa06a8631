/*
 * Holds one encoded video frame's bytes, size, time and BufferInfo; toString shows only the time.
 */
package com.dalvator.mediakit.video

import android.media.MediaCodec

class VideoPacket(
  val buffer: ByteArray,
  val size: Int,
  val timeMills: Long,
  val bufferInfo: MediaCodec.BufferInfo
) {
  override fun toString(): String {
    return "VideoPacket:time=$timeMills"
  }
}
