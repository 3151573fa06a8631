/*
 * Runs an encode loop on the thread that executes it. It binds a GLEncodeCore to a VideoEncoder's
 * input surface. Then, while isRecording is non-empty, it renders preparedFrame through GL and
 * drains the encoder output to dataCallback. preparedFrame is set from outside and never cleared
 * here, so a frame is encoded again until it is replaced. After the loop it signals end of stream,
 * drains again and releases everything.
 */
package com.dalvator.mediakit.video

import android.media.MediaCodec
import android.media.MediaCodec.BufferInfo
import android.media.MediaFormat
import android.os.SystemClock
import android.view.Surface

import com.dalvator.mediakit.config.FormatConfig
import com.dalvator.mediakit.gl.GLEncodeCore
import com.dalvator.mediakit.kotlinExt.handleOutputBuffer

import java.nio.ByteBuffer

class VideoEncoderManager(
  private val config: FormatConfig,
  private val isRecording: List<Any>,
  private val dataCallback: (timeMills: Long, BufferInfo, ByteBuffer) -> Unit,
  private val outputFormatChanged: ((MediaFormat) -> Unit) = {}
) :
  Runnable {
  private val TAG = "VideoEncoderManager"
  private lateinit var videoEncoder: VideoEncoder
  private lateinit var glEncoderCore: GLEncodeCore
  private lateinit var bufferInfo: BufferInfo
  private var startFrameProcessTime: Long = 0
  var preparedFrame: RawVideoFrame? = null
  private var encoderProcessInterval: Long = 0
  private lateinit var codec: MediaCodec
  private lateinit var inputSurface: Surface
  private var frameProcessTime: Long = 0
  private var isFormatChanged: Boolean = false

  override fun run() {
    bufferInfo = BufferInfo()
    glEncoderCore = GLEncodeCore(config.width, config.height)
    videoEncoder = VideoEncoder(config)
    videoEncoder.prepare()
    inputSurface = videoEncoder.inputSurface
    codec = videoEncoder.encoder!!
    glEncoderCore.buildEGLSurface(inputSurface)
    // Frame timestamps passed to drainFrame are the nanoseconds elapsed since this point.
    val startTime = SystemClock.elapsedRealtimeNanos()
    while (isRecording.isNotEmpty()) {
      // A zero or negative interval skips the sleep, as when the last frame took longer than the
      // frame period.
      if (encoderProcessInterval > 0) Thread.sleep(encoderProcessInterval)
      if (preparedFrame == null) continue
      startFrameProcessTime = System.currentTimeMillis()
      val preparedFrame = preparedFrame!!
      val viewFrame = preparedFrame.mergeComponent()
      glEncoderCore.drainFrame(viewFrame, SystemClock.elapsedRealtimeNanos() - startTime)
      viewFrame.recycle()
      drainEncoder()
      // At frameRate 30 and 10 ms of work, the next sleep is 1000/30 - 10 - 1 = 22 ms, using
      // integer division.
      frameProcessTime = System.currentTimeMillis() - startFrameProcessTime
      // Sleep for the rest of the frame period before encoding the next frame
      encoderProcessInterval = 1000 / config.frameRate - frameProcessTime - 1
    }
    // Runs only after the loop exits, so end of input is signalled once, before the encoder is
    // released.
    drainEncoder(true)
    videoEncoder.release()
    glEncoderCore.release()
    inputSurface.release()
  }

  private fun drainEncoder(isEnd: Boolean = false) {
    if (isEnd) codec.signalEndOfInputStream()
    codec.handleOutputBuffer(
      bufferInfo,
      0L,
      handleOutputFormatChanged = {
        if (isFormatChanged.not()) {
          // Only the first format change for each instance reaches outputFormatChanged.
          outputFormatChanged(codec.outputFormat)
          isFormatChanged = true
        }
      },
      block = { index ->
        val outputBuffer: ByteBuffer? = codec.getOutputBuffer(index)
        if (bufferInfo.size != 0 && outputBuffer != null) {
          // Limits the buffer to the encoded bytes; the callback must use them before returning,
          // because the buffer is released right after.
          outputBuffer.position(bufferInfo.offset)
          outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
          dataCallback.invoke(bufferInfo.presentationTimeUs, bufferInfo, outputBuffer)
        }
        codec.releaseOutputBuffer(index, false)
      },
      doFinish = isEnd.not()
    )
  }
}
