/*
 * Checks the top level of the picker. With two materials and single select, selecting 分数讲义 by its
 * moreIV and tapping completeBtn must hand exactly that material, and not 几何练习, to the completion
 * listener.
 */
package com.dalvator.teacher.modules.material.select

import com.dalvator.teacher.modules.material.MaterialTest
import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Test

class MaterialSelectMainActivityTest : MaterialTest() {

    @Test
    fun thePickedMaterialIsHandedToTheCaller() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        driver.createMaterial("几何练习")
        // Stays null until the completion listener runs, so runUntil below waits for the
        // hand-back.
        var picked: List<MaterialBriefBean>? = null
        MaterialSelectManager(main).setIsSingleSelect(true).setOnCompleteListener { picked = it }.show()
        driver.runUntil { driver.current is MaterialSelectMainActivity && "分数讲义" in shownTexts(driver.current!!) }
        val select = driver.current!!
        // moreIV on the row selects it. The other material is left unselected, so the result must
        // be a one-item list.
        rowShowing(select, "分数讲义").findViewById<View>(R.id.moreIV)!!.performClick()
        select.findViewById<View>(R.id.completeBtn)!!.performClick()
        driver.runUntil { picked != null }
        assertEquals(listOf("分数讲义"), picked!!.map { it.materialName })
    }
}
