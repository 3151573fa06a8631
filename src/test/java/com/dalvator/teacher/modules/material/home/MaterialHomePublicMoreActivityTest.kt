package com.dalvator.teacher.modules.material.home

import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickText
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertFalse
import org.junit.Test

class MaterialHomePublicMoreActivityTest : MaterialTest() {

    @Test
    fun seeMoreUnderThePublicMaterialsListsThemAll() {
        val main = driver.loginAsTeacher()
        driver.postAsTeacher("biz_hq/edu/materials/editMaterial", mapOf("materialID" to driver.createMaterial("分数讲义"), "public" to "1"))
        driver.createMaterial("几何练习")
        val home = driver.showMaterialTab(main)
        val grid = home.findViewById<RecyclerView>(R.id.discoverRecyclerView)!!
        driver.runUntil { grid.adapter!!.itemCount >= 2 }
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        driver.runUntil { "查看更多" in shownTexts(grid) }
        clickText(grid, "查看更多")
        driver.runUntil { driver.current is MaterialHomePublicMoreActivity && "分数讲义" in shownTexts(driver.current!!) }
        assertFalse("几何练习" in shownTexts(driver.current!!))
    }
}
