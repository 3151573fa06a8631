package com.dalvator.teacher.modules.live.videocard

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.draws.BoardClass
import com.dalvator.teacher.modules.material.clickText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A video clip of the lesson's materials, opened from the teaching plan (教案, the clip's row, 好，播放),
 * plays as a video card on the board once its index (slice, start, end a line) and slices are fetched.
 */
@RunWith(RobolectricTestRunner::class)
class SCVideoCardPlayContainerTest {

    @get:Rule
    val board = BoardClass()
    private val driver = board.driver

    @Test
    fun videoClipOfTheTeachingPlanPlaysAsAVideoCard() {
        val uploads = driver.server.uploadDir
        File(uploads, "clip-0.mp4").writeBytes(ByteArray(4096) { it.toByte() })
        File(uploads, "clip-1.mp4").writeBytes(ByteArray(4096) { (it / 2).toByte() })
        File(uploads, "clip.csv").writeText("clip-0.mp4,0,2\nclip-1.mp4,2,4.5")
        val index = "${driver.server.baseUrl}uploads/clip.csv"
        board.enter(listOf(mapOf("material_id" to "701", "material_name" to "动画", "material_type" to "3", "material_file_process_state" to 4,
            "file_items" to listOf(mapOf("file_id" to "702", "attribute" to mapOf("index_url" to index, "slice_url_prefix" to "${driver.server.baseUrl}uploads/"))))))

        board.activity.findViewById<View>(R.id.teachingToolsView)!!.performClick()
        driver.run(500)
        clickText(board.activity.findViewById(R.id.teachingPlanToolsLayout)!!, "动画")
        clickText(driver.dialog!!.window!!.decorView, "好，播放")

        driver.runUntil { board.drawManager.getVideoCard()?.run { isPlayingVideoWithUrl(index) && isPlaying() } == true }
    }
}
