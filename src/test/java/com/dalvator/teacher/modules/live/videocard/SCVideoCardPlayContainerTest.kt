package com.dalvator.teacher.modules.live.videocard

import com.dalvator.teacher.modules.live.draws.BoardClass
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.google.gson.Gson
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A video clip of the course's materials, opened from the teaching plan, plays as a video card on
 * the board, fetching its slices from the clip's index.
 */
@RunWith(RobolectricTestRunner::class)
class SCVideoCardPlayContainerTest {

    @get:Rule
    val board = BoardClass()
    private val driver = board.driver

    @Test
    fun videoClipOfTheTeachingPlanPlaysAsAVideoCard() {
        val index = "${driver.server.baseUrl}uploads/clip/index.m3u8"
        val clip = mapOf("material_id" to "701", "material_name" to "动画", "material_type" to "3", "material_file_process_state" to 4,
            "file_items" to listOf(mapOf("file_id" to "702", "file_url" to "${driver.server.baseUrl}uploads/clip.mp4",
                "attribute" to mapOf("index_url" to index, "slice_url_prefix" to "${driver.server.baseUrl}uploads/clip/"))))
        board.enter(listOf(clip))

        board.activity.mTeachingPlanToolsInterface.onOpenVideo(Gson().fromJson(Gson().toJson(clip), MaterialDetailBean::class.java))

        driver.runUntil { board.drawManager.getVideoCard()?.isPlayingVideoWithUrl(index) == true }
    }
}
