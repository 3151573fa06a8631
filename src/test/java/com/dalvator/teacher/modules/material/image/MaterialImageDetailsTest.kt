/*
 * Opens image materials of two types from the teacher's own material list and deletes through each
 * detail screen's menu. Each result is checked in the server's store, not only on screen. openRow
 * does the shared setup: it creates the material with its pages, shows the folder list, waits for
 * the row, taps it and returns the new id. A single image is deleted whole, while deleting one
 * screenshot must leave the material with only the other page.
 */
package com.dalvator.teacher.modules.material.image

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickMenu
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.launchAndLogin
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test

/** The image materials of my materials, each opened from its row: one image, and a set of screenshots. */
class MaterialImageDetailsTest : MaterialTest() {

    /**
     * name is both the material name and the row text to wait for and tap. type is passed to
     * createMaterial as the material type, and pages become its page names. The returned id is
     * what the tests later look up in the store.
     */
    private fun openRow(name: String, type: String, vararg pages: String): String {
        val main = driver.launchAndLogin()
        val id = driver.createMaterial(name, *pages, type = type)
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && name in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, name).performClick()
        return id
    }

    @Test
    fun anImageOpensWithItsNameAndCanBeDeleted() {
        val id = openRow("黑板照片", "4", "照片")
        driver.runUntil { driver.current is MaterialSingleImageDetailActivity && "黑板照片" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.rightImageView)!!.performClick()
        driver.clickMenu("删除")
        // The deletion counts as done only when the material's row is gone from the server's
        // materials table.
        driver.runUntil { driver.server.store.find("materials", "material_id", id) == null }
    }

    @Test
    fun aDeletedScreenshotLeavesTheOthers() {
        val id = openRow("课本截图", "22", "第一页", "第二页")
        driver.runUntil { driver.current is MaterialImagesDetailActivity && "第一页" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        // The menu entry deletes the page being shown, which is 第一页 when the screen opens.
        driver.clickMenu("删除本页截图")
        driver.runUntil { "第二页" in shownTexts(driver.current!!) }
        // The store returns untyped values, so file_items is cast to a list of maps. After 第一页 of
        // two pages is deleted, only 第二页 may remain, in a list of exactly one name.
        @Suppress("UNCHECKED_CAST")
        val pages = driver.server.store.find("materials", "material_id", id)!!["file_items"] as List<Map<String, Any?>>
        assertEquals(listOf("第二页"), pages.map { it["file_name"] })
    }
}
