/*
 * Moves a material into a folder from my materials list. The row's more icon and then the list's
 * move button open the directory select screen, where the folder is picked and confirmed. The
 * stored parent_dir_id must become the folder id. The same list, back in front, must no longer
 * show the material.
 */
package com.dalvator.teacher.modules.material.dirselect

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createFolder
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.material.waitForFolder
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test

class MaterialDirSelectActivityTest : MaterialTest() {

    @Test
    fun aMaterialPickedInMyMaterialsMovesIntoTheChosenFolder() {
        val main = driver.loginAsTeacher()
        val folder = driver.createFolder("期中复习")
        val id = driver.createMaterial("分数讲义")
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "分数讲义" in shownTexts(driver.current!!) }
        val list = driver.current!!
        // moreIV is looked up inside that row, so the icon pressed belongs to this material.
        rowShowing(list, "分数讲义").findViewById<View>(R.id.moreIV)!!.performClick()
        list.findViewById<View>(R.id.moveBtn)!!.performClick()
        driver.runUntil { driver.current is MaterialDirSelectActivity && "期中复习" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "期中复习").performClick()
        driver.waitForFolder(folder)
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.server.store.find("materials", "material_id", id)!!["parent_dir_id"] == folder }
        // The material has left the folder this list shows, so its name must disappear from the
        // very same list activity.
        driver.runUntil { driver.current === list && "分数讲义" !in shownTexts(list) }
    }
}
