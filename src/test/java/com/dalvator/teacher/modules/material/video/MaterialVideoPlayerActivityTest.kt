/*
 * Plays a video material as if it belonged to another teacher. The material is created with type
 * "3", and its store row is then rewritten with a different owner, the root directory and a public
 * flag before the material tab loads. The test opens it from the list, likes it once, checks the
 * like count and the hearts table, then taps the start control and expects the player to stop
 * playing.
 */
package com.dalvator.teacher.modules.material.video

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.material.rowShowing
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MaterialVideoPlayerActivityTest : MaterialTest() {

    @Test
    fun anotherTeachersPublicVideoPlaysPausesAndTakesMyLike() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数微课", "微课.mp4", type = "3")
        // Rewriting the row before showMaterialTab means the tab's first load already sees the
        // other owner and the public flag.
        driver.server.store.find("materials", "material_id", id)!!.putAll(mapOf("owner_id" to "90001", "parent_dir_id" to "0", "public" to "1"))
        val home = driver.showMaterialTab(main)
        driver.runUntil { "分数微课" in shownTexts(home) }
        rowShowing(home, "分数微课").performClick()
        driver.runUntil { driver.current is MaterialVideoPlayerActivity && "喜欢(0)" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.likeMaterialTV)!!.performClick()
        driver.runUntil { "喜欢(1)" in shownTexts(driver.current!!) }
        assertEquals(id, driver.server.store.table("hearts").single()["material_id"])
        val player = driver.current!!.findViewById<PlayerView>(R.id.videoPlayerView)!!.player!!
        assertTrue(player.playWhenReady)
        driver.current!!.findViewById<View>(R.id.videoPlayerStart)!!.performClick()
        assertFalse(player.playWhenReady)
    }
}
