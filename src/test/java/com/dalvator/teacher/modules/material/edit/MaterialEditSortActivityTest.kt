package com.dalvator.teacher.modules.material.edit

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.drag
import com.dalvator.teacher.modules.material.launchAndLogin
import com.dalvator.teacher.modules.material.edit.sort.MaterialEditSortActivity
import com.dalvator.teacher.modules.material.ownDetailMenu
import org.junit.Test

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
        driver.current!!.findViewById<View>(R.id.titleBackImageView)!!.performClick()
        driver.runUntil { driver.current === edit }
        edit.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil {
            @Suppress("UNCHECKED_CAST")
            val pages = driver.server.store.find("materials", "material_id", id)!!["file_items"] as List<Map<String, Any?>>
            pages.map { it["file_name"] } == listOf("第二页", "第一页")
        }
    }
}
