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
import java.io.File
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

    /**
     * The page's animation video, served by the server, is downloaded when the class starts (the
     * page's extras): both students get the PPT status (165) at open and after next, next, previous.
     */
    @Test
    fun aPagesAnimationVideoIsDownloadedAndItsStepsReachTheStudents() {
        val page = File(driver.server.uploadDir, "ppt-page-1.png").apply { outputStream().use { Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The animation: 3 s of silent MPEG audio frames, which the player times (no decoders run here).
        val video = driver.server.uploadUrl(File(driver.server.uploadDir, "ppt-page-1.mp4").apply { writeBytes(ByteArray(120 * 417) { if (it % 417 < 4) byteArrayOf(-1, -5, -112, 0)[it % 417] else 0 }) })
        ShadowMediaMetadataRetriever.addMetadata(FileUtils.getResourceFileFromUrl(video).absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        board.enter(listOf(board.material(board.page(driver.server.uploadUrl(page), page.length(),
            mapOf("file_id" to "602", "file_url" to video, "file_size" to "${120 * 417}", "attribute" to mapOf("time_line" to listOf("1000", "2000")))))))
        val control = board.activity.findViewById<View>(R.id.pageAnimControlLayout)

        // [-1,165,state (1 plays, 2 stands),...,start,video,,stop,...] for each student.
        fun studentsGet(state: Int, start: Int, stop: Int) = driver.runUntil {
            listOf(30001, 30002).all { uid -> board.messagesReceivedBy(uid).any { Regex("""\[-1,165,$state,[^\]]*,$start,\Q$video\E,,$stop,""").containsMatchIn(it) } }
        }
        studentsGet(2, 0, 0)
        listOf(Triple(R.id.rightIV, 0, 1000), Triple(R.id.rightIV, 1000, 2000), Triple(R.id.leftIV, 1000, 1000)).forEach { (button, start, stop) ->
            driver.runUntil { control.findViewById<View>(button).isEnabled }
            control.findViewById<View>(button).performClick()
            studentsGet(if (stop > start) 1 else 2, start, stop)
        }
    }
}
