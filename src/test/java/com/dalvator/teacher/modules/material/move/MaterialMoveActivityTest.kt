/*
 * Tests moving a material into a folder from the material's own detail menu. Each test creates
 * folders and materials on the server, opens the move entry through ownDetailMenu and walks
 * MaterialMoveActivity into folders. After each folder tap it calls waitForFolder before
 * confirming with titleRightButton, then checks the material's parent_dir_id in the server store.
 * The last test confirms without opening any folder and expects a toast and no move request.
 */
package com.dalvator.teacher.modules.material.move

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createFolder
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.ownDetailMenu
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.material.waitForFolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MaterialMoveActivityTest : MaterialTest() {

    @Test
    fun aMaterialMovedFromItsDetailGoesIntoThePickedFolder() {
        val main = driver.loginAsTeacher()
        val folder = driver.createFolder("期中复习")
        val id = driver.createMaterial("分数讲义")
        // detail is kept so the test can later require that this same screen is current again.
        val detail = driver.ownDetailMenu(main, id, main.getString(R.string.move))
        driver.runUntil { driver.current is MaterialMoveActivity && "期中复习" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "期中复习").performClick()
        // Confirm is tapped only after waitForFolder has been given the picked folder's id. The
        // parent_dir_id checked below is that id.
        driver.waitForFolder(folder)
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.server.store.find("materials", "material_id", id)!!["parent_dir_id"] == folder }
        // === requires the very detail activity the move was started from, not a new one of the
        // same class.
        driver.runUntil { driver.current === detail }
    }

    @Test
    fun aMaterialInAFolderGoesIntoASubFolderOfIt() {
        val main = driver.loginAsTeacher()
        val folder = driver.createFolder("期中复习")
        // 第一单元 is created with parentDirID folder, so it sits inside 期中复习. Its dir_id is then read
        // back from material_dirs by name.
        driver.postAsTeacher("biz_hq/edu/file/createDir", mapOf("dirName" to "第一单元", "parentDirID" to folder))
        val sub = driver.server.store.find("material_dirs", "dir_name", "第一单元")!!["dir_id"].toString()
        val id = driver.createMaterial("分数讲义")
        // The material starts inside 期中复习, and the move must carry it one level deeper, into sub.
        driver.postAsTeacher("biz_hq/edu/file/moveDirContents", mapOf("targetDirID" to folder, "materialIDs[0]" to id))
        driver.ownDetailMenu(main, id, main.getString(R.string.move))
        driver.runUntil { driver.current is MaterialMoveActivity && "期中复习" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "期中复习").performClick()
        driver.waitForFolder(folder)
        rowShowing(driver.current!!, "第一单元").performClick()
        // Each level is awaited by its own id before the next tap, first folder and then sub.
        driver.waitForFolder(sub)
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.server.store.find("materials", "material_id", id)!!["parent_dir_id"] == sub }
    }

    @Test
    fun confirmingTheFolderTheMaterialIsAlreadyInSendsNothing() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义")
        driver.ownDetailMenu(main, id, main.getString(R.string.move))
        // The page is ready to confirm only after at least one getDirContents request shows up in
        // server.received.
        driver.runUntil { driver.current is MaterialMoveActivity && driver.server.received.count { it.path == "biz_hq/edu/file/getDirContents" } > 0 }
        // The page takes its folder's id from the listing's answer: give the answer time to arrive.
        driver.run(3000)
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        // Gives the toast time to appear. The latest toast must then read 已在该文件夹中, and
        // server.received must hold no moveDirContents request.
        driver.run(500)
        assertEquals("已在该文件夹中", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.server.received.none { it.path == "biz_hq/edu/file/moveDirContents" })
    }
}
