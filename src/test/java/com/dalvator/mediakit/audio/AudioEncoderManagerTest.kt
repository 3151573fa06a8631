package com.dalvator.mediakit.audio

import android.media.MediaFormat
import com.dalvator.mediakit.kotlinExt.genData
import com.dalvator.mediakit.kotlinExt.safeList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import java.util.concurrent.ArrayBlockingQueue

/**
 * A recording's sound: the PCM the recorder queues goes through the AAC encoder (Robolectric's
 * codec, which hands the bytes on as they are) to the muxer, the encoder's format once, and the
 * stream ends when the recording stops.
 */
@RunWith(RobolectricTestRunner::class)
class AudioEncoderManagerTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun queuedPcmIsEncodedUntilTheRecordingStops() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        val recording = safeList<Any>().apply { add(1) }
        val pcm = ArrayBlockingQueue<ByteArray>(20).apply { offer(ByteArray(100) { 1 }); offer(ByteArray(50) { 2 }) }
        val packets = safeList<ByteArray>()
        val formats = safeList<MediaFormat>()
        val encoder = Thread(AudioEncoderManager(recording, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), pcm,
            { buffer, _ -> packets.add(buffer.genData()) }, { formats.add(it) }))
        encoder.start()
        val end = System.currentTimeMillis() + 10_000
        while (packets.size < 2 && System.currentTimeMillis() < end) Thread.sleep(10)
        recording.clear()
        encoder.join(10_000)

        assertFalse(encoder.isAlive)
        assertEquals(1, formats.size)
        assertArrayEquals(arrayOf(ByteArray(100) { 1 }, ByteArray(50) { 2 }), packets.toTypedArray())
    }
}
