/*
 * Checks that copying a page of a book material creates a new material named after the book with
 * 截图 appended. The test logs in and creates the two-page book 数学课本. It opens the book from my
 * materials, moves to its second page and copies that page. It then reads the new record from the
 * server's store.
 */
package com.dalvator.teacher.modules.material.book

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test

class MaterialBookDetailActivityTest : MaterialTest() {

    @Test
    fun aCopiedPageOfABookGoesToItsScreenshots() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("数学课本", "封面", "第一课", type = "21")
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "数学课本" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "数学课本").performClick()
        driver.runUntil { driver.current is MaterialBookDetailActivity && "2/2" !in shownTexts(driver.current!!) && "1/2" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.nextBtn)!!.performClick()
        driver.runUntil { "2/2" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.copyPageBtn)!!.performClick()

        // The record is read only after this condition finds it, because the copy reaches the
        // store some time after the click.
        driver.runUntil { driver.server.store.find("materials", "material_name", "数学课本截图") != null }
        val screenshots = driver.server.store.find("materials", "material_name", "数学课本截图")!!
        assertEquals("22", screenshots["material_type"])
        // The new material's only file must be the second page's picture: the server's base URL,
        // then uploads/, then the page name 第一课 with .png.
        assertEquals(listOf(driver.server.baseUrl + "uploads/第一课.png"), (screenshots["file_items"] as List<*>).map { (it as Map<*, *>)["file_url"] })
    }
}
