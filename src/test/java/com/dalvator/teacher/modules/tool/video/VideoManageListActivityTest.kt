package com.dalvator.teacher.modules.tool.video

import android.media.MediaMetadataRetriever
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/**
 * The tools' video manager (reached by nothing: ToolsFragment's call): a course video saved on the
 * phone is uploaded to the teacher's micro-course videos (its size unreadable, so the original is
 * sent) and moves to the cloud part; the tip opens the description.
 */
@RunWith(RobolectricTestRunner::class)
class VideoManageListActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun savedVideoIsUploadedToTheCloud() {
        val main = driver.loginAsTeacher()
        val video = File(File(FileUtils.getRecordCourseSaveStoreDir(), "1001").apply { mkdirs() }, "力的分解.mp4").apply { writeBytes(ByteArray(64)) }
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        Navigator.showVideoManageListActivity(main)
        driver.runUntil { driver.current is VideoManageListActivity && driver.find("力的分解.mp4") != null }
        var row = driver.find("力的分解.mp4")!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.uploadYunIV).performClick()

        driver.runUntil { driver.server.store.table("micro_videos").isNotEmpty() && !video.exists() }
        assertEquals(listOf("microCourse", "力的分解.mp4"), driver.server.store.table("micro_videos").single().let { listOf(it["for"], it["video_name"]) })
        driver.runUntil { driver.find("力的分解.mp4") != null }
        assertFalse(video.exists())

        driver.current!!.findViewById<View>(R.id.videoDescriptionLayout)!!.performClick()
        driver.runUntil { driver.current is VideoDescriptionActivity }
    }
}
