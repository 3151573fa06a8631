/*
 * Tests MaterialSelectSingleDetailActivity paging through a two-page material whose second page
 * carries two correlations. The material is created directly through createMaterialFromFiles with
 * JSON file items and opened by id. The plan rows are then counted on page 1/2 and on page 2/2.
 * told is taken before the page change and compared with the adapter's itemCount afterwards.
 */
package com.dalvator.teacher.modules.material.select

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.material.toldRows
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** A tall screen, so that the list lays out every row it holds. */
@Config(qualifiers = "h2000dp")
class MaterialSelectSingleDetailActivityTest : MaterialTest() {

    /** The plan rows that [list] shows. */
    private fun planRows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { list.getChildViewHolder(it) is MaterialSelectSingleDetailMainListAdapter.ContentViewHolder }

    @Test
    fun movingToAPageWithMorePlansShowsEachOfThem() {
        val main = driver.loginAsTeacher()
        // Every file_url in the JSON below starts with the server's baseUrl followed by uploads/.
        val url = driver.server.baseUrl + "uploads/"
        // 第一页 has an empty correlations array, while 第二页 has two, both of type 1.
        driver.postAsTeacher("biz_hq/edu/materials/createMaterialFromFiles", mapOf("materialName" to "分数讲义", "materialType" to "1",
            "fileItems" to "[{\"file_name\":\"第一页\",\"file_url\":\"${url}第一页.png\",\"correlations\":[]}," +
                "{\"file_name\":\"第二页\",\"file_url\":\"${url}第二页.png\",\"correlations\":[" +
                "{\"type\":1,\"file_url\":\"${url}教案一.png\"},{\"type\":1,\"file_url\":\"${url}教案二.png\"}]}]"))
        val id = driver.server.store.find("materials", "material_name", "分数讲义")!!["material_id"].toString()
        Navigator.showMaterialSelectSingleDetailActivity(main, id)
        driver.runUntil { driver.current is MaterialSelectSingleDetailActivity && "1/2" in shownTexts(driver.current!!) }
        val detail = driver.current!!
        val list = detail.findViewById<RecyclerView>(R.id.recycleView)!!
        // Page 1/2 has no correlations, so no plan row is shown.
        assertEquals(0, planRows(list).size)
        // told is captured against the adapter before paging and called afterwards, where it must
        // equal the adapter's new itemCount.
        val told = toldRows(list.adapter!!)

        detail.findViewById<View>(R.id.nextPageTV)!!.performClick()
        driver.runUntil { "2/2" in shownTexts(detail) }
        driver.run(300)
        // Page 2/2 shows two plan rows, one for each correlation of 第二页.
        assertEquals(2, planRows(list).size)
        assertEquals(list.adapter!!.itemCount, told())
    }
}
