/*
 * Logs the seeded teacher in and writes placeholder mp4 files into the live recording directory.
 * The media retriever shadow is told these files have video, audio and a duration. Calling
 * onConnect on the main screen queues a service start. The test builds that service from the
 * queued intent, runs its start command, and then waits on the stub server's schedule_records
 * table. File names are built from a user id followed by _31_32_1.mp4, and the checked record
 * carries 32 as its courseScheduleID.
 */
package com.dalvator.teacher.modules.live

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * A class recorded on this device is uploaded once the main screen sees the network: the main
 * screen starts SCUploadVideoService, which sends the video to the server for its class schedule.
 */
@RunWith(RobolectricTestRunner::class)
class SCUploadVideoServiceTest {

    /**
     * Each test instance gets a new driver, and tearDown closes it.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun recordedClassReachesTheServer() {
        val main = driver.loginAsTeacher() as MainActivity
        val video = File(FileUtils.getRecordSaveDir("live"), "${StartRoutes.SEEDED_USER_ID}_31_32_1.mp4")
        // The bytes only give the file some content. What the retriever reports comes from the
        // shadow metadata, keyed by the file's Uri.
        video.writeBytes(ByteArray(4096))
        // What the device's media reader finds in the file: video, audio and five seconds.
        listOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes",
                MediaMetadataRetriever.METADATA_KEY_DURATION to "5000").forEach { (key, value) ->
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(driver.app, Uri.fromFile(video)), key, value)
        }

        main.onConnect()
        // Robolectric only records service starts, so the test takes the intent that onConnect
        // queued, creates the service from it, and calls startCommand with flags 0 and startId 1.
        Robolectric.buildService(SCUploadVideoService::class.java, shadowOf(driver.app).nextStartedService).create().startCommand(0, 1)
        // This advances the app until the server has stored at least one record.
        driver.runUntil { driver.server.store.table("schedule_records").isNotEmpty() }

        val record = driver.server.store.table("schedule_records").single()
        assertEquals("32", record["courseScheduleID"])
        // forPurpose is stored and compared as the string "1".
        assertEquals("1", record["forPurpose"])
    }

    @Test
    fun recordingOfAUserWhoseIdBeginsWithThisOneStaysOnTheDevice() {
        val main = driver.loginAsTeacher() as MainActivity
        // This teacher's recording of schedule 32, and one of user 100019 of schedule 42 on the same device.
        val other = listOf("_31_32_1.mp4", "9_41_42_1.mp4").map { name ->
            File(FileUtils.getRecordSaveDir("live"), "${StartRoutes.SEEDED_USER_ID}$name").apply {
                // The second file's name puts "9" right after the seeded id, so it belongs to a
                // different user whose id starts with the teacher's.
                writeBytes(ByteArray(4096))
                listOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes",
                        MediaMetadataRetriever.METADATA_KEY_DURATION to "5000").forEach { (key, value) ->
                    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(driver.app, Uri.fromFile(this)), key, value)
                }
            }
        }.last()

        main.onConnect()
        Robolectric.buildService(SCUploadVideoService::class.java, shadowOf(driver.app).nextStartedService).create().startCommand(0, 1)
        // Either a deleted second file or any stored record ends the wait. The asserts below then
        // decide which of the two happened.
        driver.runUntil { !other.exists() || driver.server.store.table("schedule_records").isNotEmpty() }

        // The other user's recording is still on disk.
        assertTrue(other.isFile)
        // Only one record exists, and it is for schedule 32. The recording whose name only starts
        // with the teacher's id was not uploaded.
        assertEquals(listOf("32"), driver.server.store.table("schedule_records").map { it["courseScheduleID"] })
    }
}
