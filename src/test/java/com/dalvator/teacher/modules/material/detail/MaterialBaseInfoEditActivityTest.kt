/*
 * Edits a material's base info from its own detail menu. A new name and one click of the public
 * switch are saved with the title's right button. Afterwards the app must be back on the same
 * detail screen, showing the new name. The stored record's public field must read 1, so the switch
 * starts off for a newly created material.
 */
package com.dalvator.teacher.modules.material.detail

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialBaseInfoEditActivity
import com.dalvator.teacher.modules.material.ownDetailMenu
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Test

class MaterialBaseInfoEditActivityTest : MaterialTest() {

    @Test
    fun aNewNameAndThePublicSwitchAreSavedAndShownInTheDetail() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义")
        val detail = driver.ownDetailMenu(main, id, "简介")
        driver.runUntil { driver.current is MaterialBaseInfoEditActivity }
        val edit = driver.current!!
        edit.findViewById<EditText>(R.id.nameValueET)!!.setText("分数讲义（修订）")
        edit.findViewById<View>(R.id.isOpenSwitchButton)!!.performClick()
        edit.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current === detail && "分数讲义（修订）" in shownTexts(detail) }
        assertEquals("1", driver.server.store.find("materials", "material_id", id)!!["public"])
    }
}
