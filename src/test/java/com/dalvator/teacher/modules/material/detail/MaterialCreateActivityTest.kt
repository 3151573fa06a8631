package com.dalvator.teacher.modules.material.detail

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickMenu
import com.dalvator.teacher.modules.material.createFolder
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialCreateActivity
import com.dalvator.teacher.modules.material.pathselect.MaterialPathSelectActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.material.waitForFolder
import org.junit.Test

class MaterialCreateActivityTest : MaterialTest() {

    @Test
    fun aCoursewareMadeFromTheMaterialsHomeGoesToThePickedFolder() {
        val main = driver.loginAsTeacher()
        val folder = driver.createFolder("期中复习")
        val home = driver.showMaterialTab(main)
        home.findViewById<View>(R.id.createBtn)!!.performClick()
        driver.clickMenu(home.getString(R.string.create_material))
        driver.runUntil { driver.current is MaterialCreateActivity }
        val create = driver.current!!
        create.findViewById<View>(R.id.savePathLayer)!!.performClick()
        driver.runUntil { driver.current is MaterialPathSelectActivity && "期中复习" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "期中复习").performClick()
        driver.waitForFolder(folder)
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current === create && "/我的资料/期中复习" in shownTexts(create) }
        create.findViewById<EditText>(R.id.nameValueET)!!.setText("分数讲义")
        create.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.server.store.find("materials", "material_name", "分数讲义")?.get("parent_dir_id") == folder }
    }
}
