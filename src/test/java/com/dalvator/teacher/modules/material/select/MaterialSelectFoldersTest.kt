/*
 * Tests MaterialSelectManager's single pick from inside folders. pick opens the picker from the
 * current screen and taps through the rows given in steps. After each tap it waits for the screen
 * class paired with that row. It then selects 分数讲义 by its moreIV, taps the complete view whose id
 * the caller passes, and maps the listener's list to names. One path goes into one of the
 * teacher's folders, the other through 课程文件夹 and a course's 第一讲.
 */
package com.dalvator.teacher.modules.material.select

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createFolder
import com.dalvator.teacher.modules.material.createCourseWith
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Test

/** Picking a material for a course from inside a folder: one of the teacher's, or a course's folder. */
class MaterialSelectFoldersTest : MaterialTest() {

    /** Opens the picker, goes through the rows [steps] name to the screens they open, picks 分数讲义 there; returns what the caller got. */
    private fun pick(complete: Int, vararg steps: Pair<String, Class<*>>): List<String> {
        // The completion listener sets this; it stays null until the listener runs, and the wait
        // below depends on that.
        var picked: List<MaterialBriefBean>? = null
        // The manager is built on driver.current, so an activity must already be showing when pick
        // is called.
        MaterialSelectManager(driver.current!!).setIsSingleSelect(true).setOnCompleteListener { picked = it }.show()
        driver.runUntil { driver.current is MaterialSelectMainActivity }
        steps.forEach { (row, screen) ->
            driver.runUntil { row in shownTexts(driver.current!!) }
            rowShowing(driver.current!!, row).performClick()
            // isInstance checks that the row opened the screen class paired with it in steps.
            driver.runUntil { screen.isInstance(driver.current) }
        }
        driver.runUntil { "分数讲义" in shownTexts(driver.current!!) }
        // The material is selected through its row's moreIV, not by tapping the row.
        rowShowing(driver.current!!, "分数讲义").findViewById<View>(R.id.moreIV)!!.performClick()
        // The complete view differs between screens: completeBtn in a folder list,
        // titleRightButton in a course folder detail.
        driver.current!!.findViewById<View>(complete)!!.performClick()
        driver.runUntil { picked != null }
        // The !! on materialName fails the test for any picked item without a name.
        return picked!!.map { it.materialName!! }
    }

    @Test
    fun aMaterialInOneOfMyFoldersIsPicked() {
        driver.loginAsTeacher()
        val folder = driver.createFolder("期中复习")
        driver.postAsTeacher("biz_hq/edu/file/moveDirContents", mapOf("targetDirID" to folder, "materialIDs[0]" to driver.createMaterial("分数讲义")))
        assertEquals(listOf("分数讲义"), pick(R.id.completeBtn, "期中复习" to MaterialSelectFolderListActivity::class.java))
    }

    @Test
    fun aMaterialInACourseFolderIsPicked() {
        driver.loginAsTeacher()
        // createCourseWith takes the new material's id, and the picker then reaches it through the
        // rows 课程文件夹 and 第一讲.
        driver.createCourseWith(driver.createMaterial("分数讲义"))
        assertEquals(listOf("分数讲义"), pick(R.id.titleRightButton,
            "课程文件夹" to MaterialSelectCourseFoldersActivity::class.java, "第一讲" to MaterialSelectCourseFolderDetailActivity::class.java))
    }
}
