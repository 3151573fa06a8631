package com.dalvator.teacher.modules.live.pptplayer

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.draws.BoardClass
import com.dalvator.teacher.utils.FileUtils
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.FileOutputStream

/**
 * A PPT page of the course's material on the board: its animation video shows with the animation
 * control, and "next" plays the first animation to its key node for every student.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
@RunWith(RobolectricTestRunner::class)
class SCLivePPTPlayerManagerTest {

    @get:Rule
    val board = BoardClass()
    private val driver = board.driver

    @After
    fun tearDown() = SCLivePPTPlayerManager.instance.release()

    @Test
    fun nextPlaysTheFirstAnimationForEveryone() {
        val page = "${driver.server.baseUrl}files/ppt-page-1.png"
        val video = "${driver.server.baseUrl}files/ppt-page-1.mp4"
        // Both were downloaded in an earlier class: the app's resource cache holds them.
        FileOutputStream(FileUtils.getResourceFileFromUrl(page)).use { Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val videoFile = FileUtils.getResourceFileFromUrl(video).apply { writeBytes(ByteArray(64)) }
        ShadowMediaMetadataRetriever.addMetadata(videoFile.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        board.enter(listOf(board.material(board.page(page, FileUtils.getResourceFileFromUrl(page).length(),
            mapOf("file_id" to "602", "file_url" to video, "attribute" to mapOf("time_line" to listOf("1000", "2000")))))))

        val control = board.activity.findViewById<View>(R.id.pageAnimControlLayout)
        driver.runUntil { control.visibility == View.VISIBLE }
        driver.run(1000)
        control.findViewById<View>(R.id.rightIV).performClick()

        // A PPT status (165) playing (1) from 0 to the first key node, 1000.
        driver.runUntil { board.messagesReceivedBy(30001).any { it.contains("-1,165,1,") && it.contains(",0,$video,,1000,") } }
    }
}
