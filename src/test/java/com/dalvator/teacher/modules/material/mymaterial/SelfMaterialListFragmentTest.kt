/*
 * Tests MaterialFolderListActivity, the teacher's own materials list. One test opens it from the
 * main screen's menu entry and expects an existing material to be listed. Another creates a folder
 * through the add dialog and checks that it is stored under 我的资料. The third checks that select
 * all, after a select-all that was cancelled, selects again and shows 全不选.
 */
package com.dalvator.teacher.modules.material.mymaterial

import com.dalvator.teacher.modules.material.MaterialTest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.clickText
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test

class SelfMaterialListFragmentTest : MaterialTest() {

    @Test
    fun myMaterialsOpenFromTheMainScreenWithTheTeachersMaterials() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        (main.findViewById<View>(R.id.menuContainerLayout3) ?: main.findViewById(R.id.menuMaterialLayout))!!.performClick()
        driver.runUntil { driver.current is MaterialFolderListActivity && "分数讲义" in shownTexts(driver.current!!) }
    }

    @Test
    fun aFolderMadeInMyMaterialsIsKeptAndShown() {
        val main = driver.loginAsTeacher()
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity }
        val list = driver.current!!
        driver.run(300)
        list.findViewById<View>(R.id.addIV)!!.performClick()
        // The add button opens a dialog, and 新建文件夹 is tapped inside that dialog's decor view.
        driver.runUntil { driver.dialog != null }
        clickText(driver.dialog!!.window!!.decorView, "新建文件夹")
        // The name field is awaited in whatever dialog is current after the menu tap, and only
        // then filled.
        driver.runUntil { driver.dialog?.findViewById<EditText>(R.id.editContentEditText) != null }
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText)!!.setText("期中复习")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView)!!.performClick()
        driver.runUntil { "期中复习" in shownTexts(list) }
        // The new folder's parent_dir_id must equal the dir_id of 我的资料. So a folder made at the
        // top of my materials is stored inside 我的资料.
        assertEquals(driver.server.store.find("material_dirs", "dir_name", "我的资料")!!["dir_id"],
            driver.server.store.find("material_dirs", "dir_name", "期中复习")!!["parent_dir_id"])
    }

    @Test
    fun selectAllAfterACancelledSelectAllSelectsEverythingAgain() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "分数讲义" in shownTexts(driver.current!!) }
        val list = driver.current!!
        // selectAll is looked up once and reused after the cancel, so the same view must reflect
        // the second round.
        val selectAll = list.findViewById<TextView>(R.id.operateSelectAll)!!
        list.findViewById<View>(R.id.moreIV)!!.performClick()
        selectAll.performClick()
        list.findViewById<View>(R.id.operateCancel)!!.performClick()
        // Lets the cancel settle before selection mode is opened again through moreIV.
        driver.run(600)
        list.findViewById<View>(R.id.moreIV)!!.performClick()
        selectAll.performClick()
        // After the second select all, the button must read 全不选, which is its label once
        // everything is selected.
        assertEquals("全不选", selectAll.text.toString())
    }
}
