package com.dalvator.teacher.modules.material.detail

import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailNewActivity
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test

class MaterialDetailNewActivityTest : MaterialTest() {

    @Test
    fun aDocumentInMyMaterialsOpensItsDetail() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义")
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "分数讲义" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "分数讲义").performClick()
        driver.runUntil { driver.current is MaterialDetailNewActivity && "分数讲义" in shownTexts(driver.current!!) }
        assertEquals(id, driver.server.received.last { it.path == "biz_hq/edu/v1/materials/getCourseMaterialDetail" }.param("materialID"))
    }
}
