/*
 * Merges audio and video packets from two queues into one RTMP stream, in presentation-time order.
 * start stores the output settings, replaces any earlier worker HandlerThread and posts a task to
 * it. That task waits until both track lists have an entry, then either ends at once (when
 * isRecording is empty) or runs startInner. pushAudio and pushVideo fill the queues from the
 * producer side, while startInner drains them on the worker. When isRecording becomes empty,
 * release closes the muxer and onMuxEnd is called.
 */
package com.dalvator.teacher.videoedit

import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread

import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.audio.AudioPacket
import com.dalvator.mediakit.video.VideoPacket
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer
import com.tencent.bugly.crashreport.BuglyLog

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

/**
 *
 * 多轨道合并RTMP推流 混合录屏  把音频队列 和 视频队列按照PTS 合并到一起
 *
 */
class RTMPPublicMuxer(val onMuxEnd: () -> Unit) : BaseMuxer {

    private val TAG = "RTMPPublicMuxer"

    /**
     * Producers offer into this queue while the worker thread peeks and polls it, so the two sides
     * share it across threads.
     */
    val audioQueue: ConcurrentLinkedQueue<AudioPacket> by lazy {
        ConcurrentLinkedQueue<AudioPacket>()
    }
    val videoQueue: ConcurrentLinkedQueue<VideoPacket> by lazy {
        ConcurrentLinkedQueue<VideoPacket>()
    }

    private var mThread: HandlerThread? = null
    private var handler: Handler? = null

    private var startTime = 0L;

    private var mOutUrl:String? = null;

    private var mWidth:Int = 0;
    private var mHeight:Int=0;

    private var hasVideo = false
    private var hasAudio = false;

    private var muxFile: File? = null

    private var mediaMuxer: RTMPStreamMuxer? = null;

    @Synchronized
    override fun start(isRecording: List<Any>, videoTracks: MutableList<MediaFormat>, audioTracks: MutableList<MediaFormat>, outputUrl: String, width: Int, height: Int, rtmpPushCallBack: RTMPStreamMuxer.PushCallBack?) {
        mOutUrl = outputUrl
        mWidth = width
        mHeight = height
        startTime = System.currentTimeMillis()
        // Pending tasks of a previous session are dropped before its thread is replaced, so an old
        // loop task cannot start after the new one.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
        if (mThread != null) {
            mThread!!.quitSafely()
        }

        // The hashCode suffix gives each muxer instance its own thread name.
        mThread = HandlerThread(THREAD_NAME + hashCode())
        mThread!!.start()
        if (handler == null) {
            handler = Handler(mThread!!.looper);
        }
        handler!!.post(object : Runnable {
            override fun run() {
                // 等待音视频轨道都就绪
                while (videoTracks.isEmpty() || audioTracks.isEmpty()) {}
                // isRecording is read only for emptiness; the streaming loop below checks it the
                // same way on every pass.
                if (isRecording.isEmpty()) {
                    release()
                    onMuxEnd()
                } else {
                    startInner(isRecording, videoTracks[0], audioTracks[0], rtmpPushCallBack)
                }
            }
        })
    }

    private fun clearQueue() {
        try {
            audioQueue.clear()
            videoQueue.clear()
        } catch (e: Exception) {
        }

    }

    /**
     * 开启独立线程处理
     */
    private fun startInner(
            isRecording: List<Any>,
            videoTrack: MediaFormat?,
            audioTrack: MediaFormat?,
            rtmpPushCallBack: RTMPStreamMuxer.PushCallBack? = null
    ) {
        // Only one RTMPStreamMuxer may exist per session; release sets mediaMuxer back to null so
        // a later start can open a new one.
        if (mediaMuxer != null) {
            throw RuntimeException("MediaMuxer already init")
        }

        mediaMuxer = RTMPStreamMuxer()

        if(mOutUrl.isNullOrEmpty()){
            release()
            onMuxEnd()
            return
        }

        mediaMuxer!!.open(mOutUrl, mWidth, mHeight, rtmpPushCallBack)


        hasVideo = false
        hasAudio = false
        // Each pass writes the head packet with the smaller PTS. For example, with audio at 40000
        // µs and video at 33000 µs, video is written first. On equal PTS video goes first, because
        // the comparison is strict.
        while (isRecording.isNotEmpty()) {
            val audioPacket = audioQueue.peek()
            val videoPacket = videoQueue.peek()
            // Both heads are needed before they can be compared, so the worker sleeps 20 ms and
            // retries.
            if (audioPacket == null || videoPacket == null) {
                Thread.sleep(20L)
                continue
            }
            val audioPts = audioPacket.bufferInfo.presentationTimeUs
            val videoPts = videoPacket.bufferInfo.presentationTimeUs
            // A PTS of -1 marks a packet to discard; it is removed without being written, and the
            // heads are compared again.
            if (audioPts == -1L || videoPts == -1L) {
                if (audioPts == -1L) audioQueue.poll()
                if (videoPts == -1L) videoQueue.poll()
                continue
            }
            //音频PTS 微妙
            if (audioPts < videoPts) {
                hasAudio = true
                val packet = audioQueue.poll()
                mediaMuxer?.writeAudio(packet.buffer, 0, packet.buffer.size, packet.bufferInfo)
            } else {//视频PTS
                hasVideo = true
                val packet = videoQueue.poll()
                mediaMuxer?.writeVideo(packet.buffer, 0, packet.buffer.size, packet.bufferInfo)
            }

        }
        // A failure in release is only logged, so onMuxEnd is still reached.
        try {
            release()
        } catch (e: Exception) {
            Logger.d("$Companion:  end exception")
            BuglyLog.e(TAG, e.toString())
        }
        onMuxEnd()

    }

    override fun pushVideo(videoPacket: VideoPacket) {
        videoQueue.offer(videoPacket)
    }

    override fun pushAudio(audioPacket: AudioPacket) {
        audioQueue.offer(audioPacket)

    }

    /**
     * Clearing the queues discards any packets not yet written, and closing the muxer ends the
     * stream.
     */
    override fun release() {
        videoQueue.clear()
        audioQueue.clear()
        handler?.removeCallbacksAndMessages(null)
        mThread?.interrupt()
        mThread?.quitSafely()
        handler = null
        mediaMuxer?.close()
        mediaMuxer = null
        Logger.d("$Companion: release  all ")
    }

    companion object {

        const val THREAD_NAME = "Dalvator_Video_Muxer"
    }
}
