/*
 * Logs in, leaves two unfinished recording folders under the temp record dir, opens the main
 * screen and waits for both folders to be cleared. The folder with one readable 64-byte segment
 * ends up as a single file in the store dir, and the 8-byte segments are deleted along with their
 * folders.
 */
package com.dalvator.teacher.modules.tool.video

import android.content.Intent
import android.media.MediaMetadataRetriever
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalVideoManagerComposeTest {

    private lateinit var driver: AppDriver

    @Before
    fun setUp() {
        driver = AppDriver()
    }

    @After
    fun tearDown() {
        driver.close()
    }

    @Test
    fun theMainScreenKeepsALoneRecordedSegmentAndDropsBrokenOnes() {
        driver.loginAsTeacher()
        val recording = File(FileUtils.getRecordCourseSaveTempDir(), "1001").apply { mkdirs() }
        val segment = File(recording, "maplecast_9_8_1000.mp4").apply { writeBytes(ByteArray(64)) }
        val broken = File(recording, "maplecast_9_8_2000.mp4").apply { writeBytes(ByteArray(8)) }
        val onlyBroken = File(FileUtils.getRecordCourseSaveTempDir(), "1002").apply { mkdirs() }
        File(onlyBroken, "maplecast_9_8_3000.mp4").writeBytes(ByteArray(8))
        // Only the 64-byte segment gets a duration, so it alone is readable to the media reader;
        // the 8-byte files stay unreadable.
        ShadowMediaMetadataRetriever.addMetadata(segment.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")

        driver.start(Intent(driver.app, MainActivity::class.java))
        // The cleanup happens after MainActivity starts rather than during start, hence the wait
        // until both folders are gone.
        driver.runUntil { !recording.exists() && !onlyBroken.exists() }
        val saved = FileUtils.getRecordCourseSaveStoreDir().walk().filter { it.isFile }.toList()
        // walk() is recursive, so this also proves that no other file is left anywhere under the
        // store dir; the saved name does not come from the segment's file name.
        assertEquals(listOf("示例学校微课视频.mp4"), saved.map { it.name })
        // 64 bytes is the segment's size, so the saved file has the same length as the lone
        // segment.
        assertEquals(64L, saved[0].length())
        assertTrue(!broken.exists())
    }
}
