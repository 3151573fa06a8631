package com.dalvator.teacher.videoedit

import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.videoedit.adapter.SortVideoListAdapter
import org.junit.After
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
            val path = main.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
            File(path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        }

        VideoEditorEntrance.launchEditorFromIndex(main)
        val album = driver.dialog as AlertDialog
        album.listView.performItemClick(album.listView.getChildAt(1), 1, 1)
        album.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        driver.runUntil { driver.current is VideoEditActivity }
        val list = driver.current!!.findViewById<RecyclerView>(R.id.videoListView)!!.adapter as SortVideoListAdapter
        driver.runUntil { list.data.size == 1 }
    }
}
