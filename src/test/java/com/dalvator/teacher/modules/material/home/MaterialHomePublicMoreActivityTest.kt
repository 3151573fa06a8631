/*
 * Drives the public materials section of the materials tab from start to finish. Two materials are
 * made public under different gradeID values and a third stays private. The 查看更多 link under the
 * discover grid then opens MaterialHomePublicMoreActivity, which must list only the two public
 * ones. Next the grade filter is opened, 五年级 is picked and confirmed, and the list must keep the
 * gradeID 5 material and drop the gradeID 8 one.
 */
package com.dalvator.teacher.modules.material.home

import android.view.View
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
import org.robolectric.annotation.Config

/** A tall screen, so that the list lays out every row it holds. */
@Config(qualifiers = "h2000dp")
class MaterialHomePublicMoreActivityTest : MaterialTest() {

    @Test
    fun seeMoreUnderThePublicMaterialsListsThemAllAndFiltersThemByGrade() {
        val main = driver.loginAsTeacher()
        // Each editMaterial post makes a newly created material public under its own gradeID.
        // Grades 5 and 8 give the filter two materials to tell apart.
        driver.postAsTeacher("biz_hq/edu/materials/editMaterial", mapOf("materialID" to driver.createMaterial("分数讲义"), "public" to "1", "gradeID" to "5"))
        driver.postAsTeacher("biz_hq/edu/materials/editMaterial", mapOf("materialID" to driver.createMaterial("电路实验"), "public" to "1", "gradeID" to "8"))
        // This material is left private, so its absence from the more screen shows that the screen
        // lists public materials only.
        driver.createMaterial("几何练习")
        val home = driver.showMaterialTab(main)
        val grid = home.findViewById<RecyclerView>(R.id.discoverRecyclerView)!!
        driver.runUntil { grid.adapter!!.itemCount >= 2 }
        // The grid is scrolled to its last position before the test looks for 查看更多. The link is
        // only searched for among rows that are laid out.
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        driver.runUntil { "查看更多" in shownTexts(grid) }
        clickText(grid, "查看更多")
        // The test waits for both the screen class and both public names, because the list fills
        // after the activity appears.
        driver.runUntil { driver.current is MaterialHomePublicMoreActivity && shownTexts(driver.current!!).containsAll(listOf("分数讲义", "电路实验")) }
        val more = driver.current!!
        assertFalse("几何练习" in shownTexts(more))

        more.findViewById<View>(R.id.gradeTV)!!.performClick()
        val options = more.findViewById<RecyclerView>(R.id.filterRecyclerView)!!
        driver.runUntil { "五年级" in shownTexts(options) }
        clickText(options, "五年级")
        more.findViewById<View>(R.id.confirmBtn)!!.performClick()
        driver.runUntil { "分数讲义" in shownTexts(more) && "电路实验" !in shownTexts(more) }
    }
}
