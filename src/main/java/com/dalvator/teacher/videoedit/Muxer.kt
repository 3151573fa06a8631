package com.dalvator.teacher.videoedit

import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread

import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.audio.AudioPacket
import com.dalvator.mediakit.video.VideoPacket
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Writes a local recording: once both encoders gave their formats, the packets of the two queues
 * go into an MP4 file at outputUrl in presentation-time order; when recording stops, what is left
 * is written, the file is closed and onMuxEnd runs.
 */
class Muxer(val onMuxEnd: () -> Unit) : BaseMuxer {

    private val audioQueue = ConcurrentLinkedQueue<AudioPacket>()
    private val videoQueue = ConcurrentLinkedQueue<VideoPacket>()
    @Volatile
    private var mThread: HandlerThread? = null
    private var handler: Handler? = null

    @Synchronized
    override fun start(
        isRecording: List<Any>,
        videoTracks: MutableList<MediaFormat>,
        audioTracks: MutableList<MediaFormat>,
        outputUrl: String,
        width: Int,
        height: Int,
        rtmpPushCallBack: RTMPStreamMuxer.PushCallBack?
    ) {
        handler?.removeCallbacksAndMessages(null)
        mThread?.quitSafely()
        val thread = HandlerThread(THREAD_NAME + hashCode())
        thread.start()
        mThread = thread
        handler = Handler(thread.looper).apply {
            post {
                while ((videoTracks.isEmpty() || audioTracks.isEmpty()) && isRecording.isNotEmpty()) {
                    Thread.sleep(10L)
                }
                if (videoTracks.isEmpty() || audioTracks.isEmpty()) {
                    release()
                    onMuxEnd()
                } else {
                    writeFile(isRecording, videoTracks[0], audioTracks[0], outputUrl)
                }
            }
        }
    }

    private fun writeFile(isRecording: List<Any>, videoFormat: MediaFormat, audioFormat: MediaFormat, outputUrl: String) {
        var muxer: MediaMuxer? = null
        try {
            muxer = MediaMuxer(outputUrl, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val videoTrack = muxer.addTrack(videoFormat)
            val audioTrack = muxer.addTrack(audioFormat)
            muxer.start()
            while (mThread === Thread.currentThread()) {
                val recording = isRecording.isNotEmpty()
                val audioPacket = audioQueue.peek()
                val videoPacket = videoQueue.peek()
                if (audioPacket == null && videoPacket == null) {
                    if (!recording) break
                    Thread.sleep(20L)
                    continue
                }
                // While recording, a packet waits for one of the other track to keep the order.
                if (recording && (audioPacket == null || videoPacket == null)) {
                    Thread.sleep(20L)
                    continue
                }
                if (videoPacket == null || (audioPacket != null &&
                            audioPacket.bufferInfo.presentationTimeUs < videoPacket.bufferInfo.presentationTimeUs)) {
                    val packet = audioQueue.poll() ?: continue
                    packet.bufferInfo.offset = 0
                    packet.bufferInfo.size = packet.size
                    muxer.writeSampleData(audioTrack, ByteBuffer.wrap(packet.buffer, 0, packet.size), packet.bufferInfo)
                } else {
                    val packet = videoQueue.poll() ?: continue
                    packet.bufferInfo.offset = 0
                    packet.bufferInfo.size = packet.size
                    muxer.writeSampleData(videoTrack, ByteBuffer.wrap(packet.buffer, 0, packet.size), packet.bufferInfo)
                }
            }
            muxer.stop()
        } catch (e: Exception) {
            Logger.d("Muxer: write failed $e")
        } finally {
            muxer?.release()
            synchronized(this) {
                if (mThread === Thread.currentThread()) release()
            }
            onMuxEnd()
        }
    }

    override fun pushVideo(videoPacket: VideoPacket) {
        videoQueue.offer(videoPacket)
    }

    override fun pushAudio(audioPacket: AudioPacket) {
        audioQueue.offer(audioPacket)
    }

    override fun release() {
        handler?.removeCallbacksAndMessages(null)
        mThread?.quitSafely()
        handler = null
    }

    companion object {
        const val THREAD_NAME = "Dalvator_Video_File_Muxer"
    }
}
