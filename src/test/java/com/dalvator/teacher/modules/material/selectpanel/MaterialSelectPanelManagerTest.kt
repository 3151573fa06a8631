/*
 * Drives the material selection panel as a dialog over the logged-in teacher's main activity, with
 * two materials created first so the panel has rows to show. One test picks a row in single-select
 * mode and checks that the completion listener receives just that material. The other opens the
 * type menu and checks that the list narrows to the material created with type "3". Both wait
 * until the dialog's decor view shows the expected text before touching it, since the rows appear
 * only after the panel has loaded.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.mine.findText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class MaterialSelectPanelManagerTest : MaterialTest() {

    @Test
    fun theMaterialPickedInThePanelIsHandedToTheCaller() {
        val main = driver.loginAsTeacher() as BaseActivity
        driver.createMaterial("分数讲义")
        driver.createMaterial("几何练习")
        // Stays null until the completion listener fires, so the later wait on it also proves that
        // completion was reported.
        var picked: List<MaterialBriefBean>? = null
        MaterialSelectPanelManager(main, isCanEdit = true, isAddNew = true).setIsSingleSelect(true).setOnCompleteListener { picked = it }.show()
        driver.runUntil { driver.dialog != null && "分数讲义" in shownTexts(driver.dialog!!.window!!.decorView) }
        val panel = driver.dialog!!.window!!.decorView
        // Clicking the row's moreIV is what selects that material before completeBtn is pressed.
        rowShowing(panel, "分数讲义").findViewById<View>(R.id.moreIV)!!.performClick()
        panel.findViewById<View>(R.id.completeBtn)!!.performClick()
        driver.runUntil { picked != null }
        assertEquals(listOf("分数讲义"), picked!!.map { it.materialName })
    }

    @Test
    // A tall screen: the panel lays out every row.
    @Config(qualifiers = "h2000dp")
    fun theTypeChosenInThePanelsMenuFiltersItsList() {
        val main = driver.loginAsTeacher() as BaseActivity
        driver.createMaterial("分数讲义")
        driver.createMaterial("实验视频", type = "3")
        MaterialSelectPanelManager(main, isCanEdit = true, isAddNew = true).show()
        driver.runUntil { driver.dialog != null && "实验视频" in shownTexts(driver.dialog!!.window!!.decorView) }
        val panel = driver.dialog!!.window!!.decorView
        panel.findViewById<View>(R.id.selectLayer)!!.performClick()
        driver.dialog!!.window!!.decorView.findText(main.getString(R.string.video))!!.performClick()
        driver.runUntil { "分数讲义" !in shownTexts(panel) }
        assertTrue("实验视频" in shownTexts(panel))
    }
}
