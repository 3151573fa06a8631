/*
 * Runs the two muxers, each with one AVC video format and one AAC audio format. Muxer writes to a
 * cache file: four one-byte packets pushed out of order must land in time order, and an output
 * path whose folder doesn't exist must still end the recording. RTMPPublicMuxer pushes to a local
 * rtmp address; the test reads its private mediaMuxer by reflection and checks that it is
 * disconnected once the recording ends. Each test passes a one-element list to start and awaits
 * the end callback through a latch.
 */
package com.dalvator.teacher.videoedit

import android.media.MediaCodec
import android.media.MediaFormat
import com.dalvator.mediakit.audio.AudioPacket
import com.dalvator.mediakit.kotlinExt.safeList
import com.dalvator.mediakit.video.VideoPacket
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A local recording's muxer: the two encoders' packets go into the file in presentation-time order. */
@RunWith(RobolectricTestRunner::class)
class MuxerTest {

    /**
     * Clears the global Koin context after each test, so one test's Koin state can't leak into the
     * next.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Offset 0, size 1, the given presentation time in microseconds and no flags, so every packet
     * is one byte.
     */
    private fun info(timeUs: Long) = MediaCodec.BufferInfo().apply { set(0, 1, timeUs, 0) }

    @Test
    fun packetsOfBothTracksGoIntoTheFileInTimeOrder() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "class.mp4")
        val recording = safeList<Any>().apply { add(1) }
        val ended = CountDownLatch(1)
        val muxer = Muxer { ended.countDown() }
        muxer.start(recording, mutableListOf(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240)),
            mutableListOf(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)), file.path, 320, 240, null)
        // Pushed at 0, 20000, 66000 and 40000 µs, with video and audio interleaved out of order;
        // in time order that is 0 (1), 20000 (2), 40000 (4), 66000 (3), hence the expected bytes
        // 1, 2, 4, 3.
        muxer.pushVideo(VideoPacket(byteArrayOf(1), 1, 0, info(0)))
        muxer.pushAudio(AudioPacket(byteArrayOf(2), 1, info(20_000)))
        muxer.pushVideo(VideoPacket(byteArrayOf(3), 1, 66_000, info(66_000)))
        muxer.pushAudio(AudioPacket(byteArrayOf(4), 1, info(40_000)))
        // Clearing the list is the only stop the test gives before waiting for the end callback.
        recording.clear()

        assertTrue(ended.await(10, TimeUnit.SECONDS))
        assertArrayEquals(byteArrayOf(1, 2, 4, 3), file.readBytes())
    }

    @Test
    fun aFileThatCannotBeOpenedStillEndsTheRecording() {
        // The removed folder is never created, so the file can't be opened, and the end callback
        // must still fire.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "removed/class.mp4")
        val ended = CountDownLatch(1)
        Muxer { ended.countDown() }.start(safeList<Any>().apply { add(1) },
            mutableListOf(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240)),
            mutableListOf(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)), file.path, 320, 240, null)

        assertTrue(ended.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun thePushedStreamIsClosedWhenTheRecordingStops() {
        val recording = safeList<Any>().apply { add(1) }
        val ended = CountDownLatch(1)
        val muxer = RTMPPublicMuxer { ended.countDown() }
        muxer.start(recording, mutableListOf(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240)),
            mutableListOf(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)), "rtmp://127.0.0.1/live/class", 320, 240, null)
        val field = RTMPPublicMuxer::class.java.getDeclaredField("mediaMuxer").apply { isAccessible = true }
        val end = System.currentTimeMillis() + 10_000
        // Polls every 10 ms for up to 10 s; the field may still be null while the connection is
        // being set up, hence the safe call.
        while ((field.get(muxer) as RTMPStreamMuxer?)?.isConnected != true && System.currentTimeMillis() < end) Thread.sleep(10)
        // Throws if the field is still null after the deadline.
        val stream = field.get(muxer) as RTMPStreamMuxer
        recording.clear()

        assertTrue(ended.await(10, TimeUnit.SECONDS))
        // The stream object captured while it was connected reports disconnected once the end
        // callback has run.
        assertFalse(stream.isConnected)
    }
}
