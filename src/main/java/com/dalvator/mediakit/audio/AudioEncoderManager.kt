/*
 * run() is meant for a worker thread. Its loop polls PCM, queues each chunk and drains output
 * without waiting. Once isRecording empties, it queues an empty end-of-stream buffer, drains with
 * a wait, then stops and releases the codec and clears leftover PCM. One bufferInfo is reused for
 * every output buffer.
 */
package com.dalvator.mediakit.audio

import android.media.MediaCodec
import android.media.MediaFormat

import com.dalvator.mediakit.kotlinExt.handleOutputBuffer

import java.nio.ByteBuffer
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Encodes the PCM of pcmQueue with an encoder of format (AAC) while isRecording is not empty, then
 * ends the stream. Each encoded buffer goes to dataCallback, the encoder's output format once to
 * outputFormatChanged (the muxer waits for it).
 */
class AudioEncoderManager(
    private val isRecording: List<Any>,
    private val format: MediaFormat,
    private val pcmQueue: BlockingQueue<ByteArray>,
    private val dataCallback: (ByteBuffer, MediaCodec.BufferInfo) -> Unit,
    private val outputFormatChanged: (MediaFormat) -> Unit = {}
) : Runnable {

    private val bufferInfo = MediaCodec.BufferInfo()
    private var isFormatChanged = false
    // The zero point for input timestamps, set just after the codec starts.
    private var startTimeNanos = 0L

    override fun run() {
        val codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        startTimeNanos = System.nanoTime()
        while (isRecording.isNotEmpty()) {
            // The short poll timeout lets the loop see isRecording empty even when no PCM arrives.
            val pcm = pcmQueue.poll(20, TimeUnit.MILLISECONDS) ?: continue
            queuePcm(codec, pcm, 0)
            drain(codec, false)
        }
        // An empty array still queues one buffer: length 0 and offset 0 >= size 0, so it is the
        // last and carries the end flag.
        queuePcm(codec, ByteArray(0), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        drain(codec, true)
        codec.stop()
        codec.release()
        pcmQueue.clear()
    }

    private fun queuePcm(codec: MediaCodec, pcm: ByteArray, flags: Int) {
        var offset = 0
        while (true) {
            // A negative index means no input buffer freed within the wait, so it retries until
            // one does.
            val index = codec.dequeueInputBuffer(10_000)
            if (index < 0) continue
            val input = codec.getInputBuffer(index) ?: return
            input.clear()
            // PCM larger than a buffer is split. For example, 4096 bytes with 2048 free fill two
            // buffers, and only the second gets flags.
            val length = minOf(input.remaining(), pcm.size - offset)
            input.put(pcm, offset, length)
            offset += length
            // Microseconds since start, the unit queueInputBuffer takes.
            val timeUs = (System.nanoTime() - startTimeNanos) / 1000
            val last = offset >= pcm.size
            codec.queueInputBuffer(index, 0, length, timeUs, if (last) flags else 0)
            if (last) return
        }
    }

    private fun drain(codec: MediaCodec, isEnd: Boolean) {
        codec.handleOutputBuffer(
            bufferInfo,
            if (isEnd) 10_000L else 0L,
            handleOutputFormatChanged = {
                if (!isFormatChanged) {
                    // Reported only once, however many format changes the codec signals.
                    outputFormatChanged(codec.outputFormat)
                    isFormatChanged = true
                }
            },
            block = { index ->
                val output = codec.getOutputBuffer(index)
                if (bufferInfo.size != 0 && output != null) {
                    // Narrows the buffer to the valid encoded bytes before handing it over.
                    output.position(bufferInfo.offset)
                    output.limit(bufferInfo.offset + bufferInfo.size)
                    dataCallback(output, bufferInfo)
                }
                codec.releaseOutputBuffer(index, false)
            },
            doFinish = !isEnd
        )
    }
}
