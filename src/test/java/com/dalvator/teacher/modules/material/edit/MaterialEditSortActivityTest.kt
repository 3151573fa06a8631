/*
 * Two checks of the material editor, opened from a material's own detail menu. In the sorting
 * test, the first page is dragged below the second on the sort screen and the back arrow returns
 * to the same editor. Saving must then store the pages in the new order. In the copying test, a
 * material is posted whose one page carries one plan. Pressing that plan row's copy button must
 * add a second plan row, and toldRows must report as many rows as the adapter holds.
 */
package com.dalvator.teacher.modules.material.edit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.drag
import com.dalvator.teacher.modules.material.launchAndLogin
import com.dalvator.teacher.modules.material.edit.sort.MaterialEditSortActivity
import com.dalvator.teacher.modules.material.ownDetailMenu
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.toldRows
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class MaterialEditSortActivityTest : MaterialTest() {

    @Test
    fun pagesSortedInTheEditorAreSavedInTheirNewOrder() {
        val main = driver.launchAndLogin()
        val id = driver.createMaterial("分数讲义", "第一页", "第二页")
        driver.ownDetailMenu(main, id, "编辑")
        driver.runUntil { driver.current is MaterialEditActivity }
        val edit = driver.current!!
        driver.run(300)
        edit.findViewById<View>(R.id.sortBtn)!!.performClick()
        driver.runUntil { driver.current is MaterialEditSortActivity }
        driver.run(300)
        drag(driver.current!!.findViewById(R.id.recyclerView)!!, 0, 1)
        // The editor is left through the back arrow rather than a save. The new order must still
        // reach the editor, and it only reaches the store once the editor's right button is
        // pressed.
        driver.current!!.findViewById<View>(R.id.titleBackImageView)!!.performClick()
        driver.runUntil { driver.current === edit }
        edit.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil {
            @Suppress("UNCHECKED_CAST")
            val pages = driver.server.store.find("materials", "material_id", id)!!["file_items"] as List<Map<String, Any?>>
            // Success is the stored file names appearing in the swapped order.
            pages.map { it["file_name"] } == listOf("第二页", "第一页")
        }
    }

    /** On a tall screen, so that the list lays out every row it holds. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun aCopiedPlanIsShownAsANewRow() {
        val main = driver.launchAndLogin()
        val url = driver.server.baseUrl + "uploads/"
        // fileItems is the JSON text of one page with a type 1 correlation whose file_url is the
        // plan picture.
        driver.postAsTeacher("biz_hq/edu/materials/createMaterialFromFiles", mapOf("materialName" to "分数讲义", "materialType" to "1",
            "fileItems" to "[{\"file_name\":\"第一页\",\"file_url\":\"${url}第一页.png\",\"correlations\":[{\"type\":1,\"file_url\":\"${url}教案一.png\"}]}]"))
        val id = driver.server.store.find("materials", "material_name", "分数讲义")!!["material_id"].toString()
        driver.ownDetailMenu(main, id, "编辑")
        driver.runUntil { driver.current is MaterialEditActivity }
        val list = driver.current!!.findViewById<RecyclerView>(R.id.recycleView)!!
        // Counts only the laid-out children whose holder is a ContentViewHolder, which are the
        // plan rows.
        val planRows = { (0 until list.childCount).map { list.getChildAt(it) }.filter { list.getChildViewHolder(it) is MaterialEditMainListAdapter.ContentViewHolder } }
        driver.runUntil { planRows().size == 1 }
        val told = toldRows(list.adapter!!)

        planRows()[0].findViewById<View>(R.id.copyBtn)!!.performClick()
        driver.run(300)
        assertEquals(2, planRows().size)
        // Two plan rows must be on screen, and the count from toldRows must equal the adapter's
        // itemCount after the copy.
        assertEquals(list.adapter!!.itemCount, told())
    }
}
