/*
 * Covers the video editor's two ways in. Through the album, two videos inserted into the device's
 * media store, with 64-byte files at the paths it reports, are offered in a dialog by
 * launchEditorFromIndex. Choosing one and confirming opens VideoEditActivity with that single
 * video. The other tests open the editor directly on two cache files and check tap selection and
 * that the adapter holds only the two videos.
 */
package com.dalvator.teacher.videoedit

import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.videoedit.adapter.SortVideoListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** Videos picked from the device's album open in the editor, listed there. */
@RunWith(RobolectricTestRunner::class)
class VideoEditorEntranceTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun thePickedVideoOpensInTheEditor() {
        val main = driver.loginAsTeacher()
        // Two videos in the device's media store, as a camera app leaves them.
        listOf("lesson1.mp4", "lesson2.mp4").forEach { name ->
            val uri = main.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            })!!
            // The media store assigns each file's path; the test reads it back from DATA so the
            // bytes and metadata go where that path points.
            val path = main.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
            // The parent folders may not exist yet, hence mkdirs before writing.
            File(path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
            // Registered by plain path, giving each video a duration of 5000 ms.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        }

        VideoEditorEntrance.launchEditorFromIndex(main)
        // launchEditorFromIndex shows the album as an AlertDialog at once, with no wait needed
        // before reading it.
        val album = driver.dialog as AlertDialog
        // Selects only the second row (position 1); the positive button then confirms that single
        // choice.
        album.listView.performItemClick(album.listView.getChildAt(1), 1, 1)
        album.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        driver.runUntil { driver.current is VideoEditActivity }
        val list = driver.current!!.findViewById<RecyclerView>(R.id.videoListView)!!.adapter as SortVideoListAdapter
        // Exactly one entry, since only one row was selected.
        driver.runUntil { list.data.size == 1 }
    }

    /** The editor opened with two videos, laid out. */
    private fun editorWithTwoVideos(): RecyclerView {
        // Skips the album: two 64-byte cache files with 5000 ms durations are passed to
        // showVideoEditActivity as paths.
        val main = driver.loginAsTeacher()
        val paths = listOf("a.mp4", "b.mp4").map { File(main.cacheDir, it).apply { writeBytes(ByteArray(64)) }.path }
        paths.forEach { ShadowMediaMetadataRetriever.addMetadata(it, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000") }
        Navigator.showVideoEditActivity(main, ArrayList(paths))
        driver.runUntil { driver.current is VideoEditActivity }
        val list = driver.current!!.findViewById<RecyclerView>(R.id.videoListView)!!
        // Waits for both videos in the adapter's data, then driver.run() lets layout finish so the
        // callers find view holders.
        driver.runUntil { (list.adapter as SortVideoListAdapter).data.size == 2 }
        driver.run()
        return list
    }

    @Test
    fun aTappedVideoIsMarked() {
        val list = editorWithTwoVideos()
        // Taps the second row; driver.run() lets the selection redraw before the checks.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.run()
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        // Selection is exclusive, so the first row is not marked.
        assertFalse(list.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
    }

    @Test
    fun theListShowsOnlyTheVideos() {
        // A row after the videos would be tapped or dragged onto as a third video.
        assertEquals(2, editorWithTwoVideos().adapter!!.itemCount)
    }
}
