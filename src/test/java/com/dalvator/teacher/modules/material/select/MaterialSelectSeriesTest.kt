/*
 * Tests multi-select through a series. The series 数学合集, holding one material, is found in
 * MaterialSelectMainActivity and opened to MaterialSelectSerialDetailActivity. Its member is
 * opened once in MaterialSelectSingleDetailActivity, closed, and then selected by moreIV. Back on
 * the main picker, the selected list screen must show the member, and its completeBtn hands it to
 * the listener.
 */
package com.dalvator.teacher.modules.material.select

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.createSeries
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Test

/** Picking a member of a series: the series, a member's detail, and the list of what is picked. */
class MaterialSelectSeriesTest : MaterialTest() {

    @Test
    fun aMemberOfASeriesIsPickedAndListedBeforeCompleting() {
        val main = driver.loginAsTeacher()
        driver.createSeries("数学合集", driver.createMaterial("分数讲义", "第一页"))
        var picked: List<MaterialBriefBean>? = null
        MaterialSelectManager(main).setIsSingleSelect(false).setOnCompleteListener { picked = it }.show()
        driver.runUntil { driver.current is MaterialSelectMainActivity }
        val select = driver.current!!
        // Every pass of the wait scrolls the list 300 further, until the 数学合集 row has been laid
        // out.
        driver.runUntil { select.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 300); "数学合集" in shownTexts(select) }
        rowShowing(select, "数学合集").performClick()
        driver.runUntil { driver.current is MaterialSelectSerialDetailActivity && "分数讲义" in shownTexts(driver.current!!) }
        val series = driver.current!!
        rowShowing(series, "分数讲义").performClick()
        driver.runUntil { driver.current is MaterialSelectSingleDetailActivity && "分数讲义" in shownTexts(driver.current!!) }
        // Closing the member's detail returns to the series screen, which is used through the
        // series reference kept earlier.
        driver.current!!.finish()
        rowShowing(series, "分数讲义").findViewById<View>(R.id.moreIV)!!.performClick()
        // Closing the series must bring back the very picker instance kept in select.
        series.finish()
        driver.runUntil { driver.current === select }
        // The selection made on the series screen must reach the selected list opened from the
        // main picker.
        select.findViewById<View>(R.id.selectedListBtn)!!.performClick()
        driver.runUntil { driver.current is MaterialSelectSelectedListActivity && "分数讲义" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.completeBtn)!!.performClick()
        driver.runUntil { picked != null }
        assertEquals(listOf("分数讲义"), picked!!.map { it.materialName })
    }
}
