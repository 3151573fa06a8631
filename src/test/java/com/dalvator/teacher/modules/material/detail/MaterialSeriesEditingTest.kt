/*
 * Both tests go through seriesMenu, which logs in and makes two materials and a series holding
 * them. It then opens the series detail with the true flag, picks an item from the more menu and
 * returns the detail screen. Renaming must return to that same detail showing the new name and
 * write the name to the store. Sorting drags the first row to position 1 and must store the
 * members in reversed order.
 */
package com.dalvator.teacher.modules.material.detail

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickMenu
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.createSeries
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSerialDetailActivity
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSeriesBaseInfoEditActivity
import com.dalvator.teacher.modules.material.detail.seriesdetail.sort.MaterialSeriesSortActivity
import com.dalvator.teacher.modules.material.drag
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test

/** What the teacher's own series detail offers in its menu: editing its base info, and sorting it. */
class MaterialSeriesEditingTest : MaterialTest() {

    /**
     * Set only inside seriesMenu; reading either field before seriesMenu runs throws, since both
     * are lateinit.
     */
    private lateinit var series: String
    private lateinit var members: List<String>

    /**
     * Returns the detail as Any; the tests use it only for an identity check against
     * driver.current.
     */
    private fun seriesMenu(item: String): Any {
        val main = driver.loginAsTeacher()
        members = listOf(driver.createMaterial("分数讲义"), driver.createMaterial("几何练习"))
        series = driver.createSeries("五年级数学", *members.toTypedArray())
        Navigator.showMaterialSerialDetailActivity(main, series, true)
        driver.runUntil { driver.current is MaterialSerialDetailActivity && "分数讲义" in shownTexts(driver.current!!) }
        val detail = driver.current!!
        detail.findViewById<View>(R.id.moreIV)!!.performClick()
        driver.clickMenu(item)
        return detail
    }

    @Test
    fun aRenamedSeriesIsSavedAndShownInItsDetail() {
        val detail = seriesMenu("编辑")
        driver.runUntil { driver.current is MaterialSeriesBaseInfoEditActivity }
        driver.current!!.findViewById<EditText>(R.id.seriesNameValueET)!!.setText("六年级数学")
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current === detail && "六年级数学" in shownTexts(driver.current!!) }
        // The store check is separate from the screen check, so the new name must both show on
        // screen and be saved.
        driver.runUntil { driver.server.store.find("materials", "material_id", series)!!["material_name"] == "六年级数学" }
    }

    @Test
    fun aSortedSeriesKeepsItsNewOrder() {
        val detail = seriesMenu("排序")
        driver.runUntil { driver.current is MaterialSeriesSortActivity }
        driver.run(300)
        drag(driver.current!!.findViewById(R.id.recyclerView)!!, 0, 1)
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        // With two members, moving row 0 to position 1 swaps them, so the stored order must equal
        // members.reversed(): the 几何练习 id first, then the 分数讲义 id.
        driver.runUntil { driver.server.store.find("materials", "material_id", series)!!["materials"] == members.reversed() }
        driver.runUntil { driver.current === detail }
    }
}
