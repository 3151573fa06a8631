/*
 * Checks folder navigation in my materials. A material moved into 期中复习 must not appear in the root
 * listing. It must appear only in a new MaterialFolderListActivity opened by tapping that folder's
 * row.
 */
package com.dalvator.teacher.modules.material.mymaterial

import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createFolder
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertFalse
import org.junit.Test

class MaterialFolderListActivityTest : MaterialTest() {

    @Test
    fun aFolderOpensWithTheMaterialsInIt() {
        val main = driver.loginAsTeacher()
        val folder = driver.createFolder("期中复习")
        // moveDirContents takes the target folder's id and an indexed materialIDs[0] entry for the
        // single material being moved.
        driver.postAsTeacher("biz_hq/edu/file/moveDirContents", mapOf("targetDirID" to folder, "materialIDs[0]" to driver.createMaterial("分数讲义")))
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "期中复习" in shownTexts(driver.current!!) }
        val root = driver.current!!
        // This is checked after the folder row is shown, so the root listing is already loaded
        // when 分数讲义 is found missing.
        assertFalse("分数讲义" in shownTexts(root))
        rowShowing(root, "期中复习").performClick()
        // !== root requires a different activity instance, so opening the folder must start a new
        // screen.
        driver.runUntil { driver.current !== root && driver.current is MaterialFolderListActivity && "分数讲义" in shownTexts(driver.current!!) }
    }
}
