/*
 * Checks that an AudioRecorder, built from an empty recording list, a data callback that does
 * nothing and an AudioFormatConfig, reports the config's sampleRate.
 */
package com.dalvator.mediakit.audio

import com.dalvator.mediakit.config.AudioFormatConfig
import com.dalvator.mediakit.kotlinExt.safeList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The microphone recorder of a recording tells the sample rate it captures at. */
@RunWith(RobolectricTestRunner::class)
class AudioRecorderTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun sampleRateIsTheConfigsRate() {
        // Only sampleRate is set on the config; its other fields keep their defaults.
        val config = AudioFormatConfig().apply { sampleRate = 16000 }
        assertEquals(16000, AudioRecorder(safeList(), { _, _ -> }, config).sampleRate)
    }
}
