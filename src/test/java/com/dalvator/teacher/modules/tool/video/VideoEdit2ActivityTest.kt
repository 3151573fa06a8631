/*
 * Drives the editor in two ways. The first test files a 30-second recording under the live record
 * store dir, with media-reader metadata and an extractor track, then opens the tools' video list
 * and taps a row. In the editor it checks the shown length, then saves and checks the material
 * name stored on the server. The second test opens the editor straight on a folder whose only file
 * is 8 bytes with no metadata, and checks that the editor never shows and that a toast appears.
 */
package com.dalvator.teacher.modules.tool.video

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * A recorded class from the tools' video list (reached by nothing: ToolsFragment's call) opened in
 * the editor, cut, saved to the phone, kept in the teacher's materials, then offered for sharing;
 * a recording the media reader can't read is not opened.
 */
@RunWith(RobolectricTestRunner::class)
class VideoEdit2ActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver.
     */
    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    /** What the device's media reader finds in [file]: video, audio and [seconds]. */
    private fun video(file: File, seconds: Int) = listOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes",
        MediaMetadataRetriever.METADATA_KEY_DURATION to "${seconds * 1000}", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "360").forEach { (key, value) ->
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(driver.app, Uri.fromFile(file)), key, value)
    }

    @Test
    fun recordedClassIsCutSavedAndShared() {
        val main = driver.loginAsTeacher()
        val folder = File(LocalVideoManager.getLiveRecordStoreDir(), "31_32").apply { mkdirs() }
        val recording = File(folder, "maplecast_31_32_1000.mp4").apply { writeBytes(ByteArray(4096)) }
        // Metadata is keyed by the DataSource built from the file's Uri, and the key has to match
        // the way the app opens the file; 30 seconds gives a duration of "30000".
        video(recording, 30)
        // Gives the extractor a 640×360 video/avc track for the recording's path, so the extractor
        // reports a video track for it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.absolutePath), MediaFormat.createVideoFormat("video/avc", 640, 360), ByteArray(4096))
        // The cut output is described before it exists: a 20-second clip under folder/clip, and
        // the stored material's name later starts with this clip's name.
        video(File(folder, "clip/课程剪辑.mp4"), 20)
        File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs()

        Navigator.showToolsVideoListActivity(main)
        driver.runUntil { driver.current is ToolsVideoListActivity }
        // Lets the list bind its rows; without this, findViewHolderForAdapterPosition(1) can be
        // null and the !! throws.
        driver.run(300)
        driver.current!!.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.runUntil { driver.current is VideoEdit2Activity }
        // Elapsed time 00:00 over the 30000 ms duration set by video(recording, 30), shown as
        // minutes:seconds.
        assertEquals("00:00 / 00:30", driver.current!!.findViewById<TextView>(R.id.playDurationTV)!!.text.toString())

        // The title bar's right button starts the cut and save, which ends in
        // VideoEditAfterActivity.
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current is VideoEditAfterActivity }
        // single() also asserts that exactly one material was stored; take(4) compares only the
        // first four characters, so anything appended to the name is ignored.
        assertEquals("课程剪辑", driver.server.store.table("materials").single()["material_name"].toString().take(4))
    }

    @Test
    fun recordingTheReaderCannotReadIsNotOpened() {
        val main = driver.loginAsTeacher()
        // An 8-byte file in cacheDir with no metadata registered, so the media reader can't read
        // it.
        val folder = File(driver.app.cacheDir, "31_33").apply { mkdirs() }
        File(folder, "maplecast_31_33_1000.mp4").writeBytes(ByteArray(8))
        Navigator.showVideoEdit2Activity(main, folder.absolutePath, false)
        driver.run(300)
        // shown gives null here, meaning the editor never reached the screen.
        assertEquals(null, driver.shown<VideoEdit2Activity>())
        assertEquals("文件不存在！", ShadowToast.getTextOfLatestToast())
    }
}
