/*
 * Checks that the my-likes entry on the materials tab counts and lists only liked materials. One
 * of two materials gets a reaction post. The tab must then show 我的喜欢(1), and the like list opened
 * from it shows the liked material without the other one.
 */
package com.dalvator.teacher.modules.material.list

import com.dalvator.teacher.modules.material.MaterialTest
import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertFalse
import org.junit.Test

class MaterialLikeListActivityTest : MaterialTest() {

    @Test
    fun myLikesListOnlyTheMaterialsILiked() {
        val main = driver.loginAsTeacher()
        val liked = driver.createMaterial("分数讲义")
        driver.createMaterial("几何练习")
        // The reaction is posted directly to the server before the tab is shown, so whatever the
        // tab loads already includes it.
        driver.postAsTeacher("biz_hq/edu/v1/materials/reaction", mapOf("itemID" to liked, "reactionType" to "1"))
        val home = driver.showMaterialTab(main)
        driver.runUntil { "我的喜欢(1)" in shownTexts(home) }
        home.findViewById<View>(R.id.myLikeLayout)!!.performClick()
        driver.runUntil { driver.current is MaterialLikeListActivity && "分数讲义" in shownTexts(driver.current!!) }
        // The assertion runs after the liked row is shown, so a missing 几何练习 is not just an
        // unloaded list.
        assertFalse("几何练习" in shownTexts(driver.current!!))
    }
}
