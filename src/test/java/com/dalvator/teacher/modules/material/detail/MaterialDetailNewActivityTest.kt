/*
 * Covers the newer material detail screen, reached two ways. From my materials list, it must show
 * the material and have requested getCourseMaterialDetail with that material's id. Opened directly
 * for a material rewritten as another teacher's public one, it must show that teacher's nick name.
 * Copying it and confirming must then end in a 保存成功 toast.
 */
package com.dalvator.teacher.modules.material.detail

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickText
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailNewActivity
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MaterialDetailNewActivityTest : MaterialTest() {

    @Test
    fun aDocumentInMyMaterialsOpensItsDetail() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义")
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "分数讲义" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "分数讲义").performClick()
        driver.runUntil { driver.current is MaterialDetailNewActivity && "分数讲义" in shownTexts(driver.current!!) }
        // Only the last request to that path is checked, so its materialID must be the id of the
        // material just opened.
        assertEquals(id, driver.server.received.last { it.path == "biz_hq/edu/v1/materials/getCourseMaterialDetail" }.param("materialID"))
    }

    @Test
    fun anotherTeachersPublicMaterialIsSaved() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义")
        driver.server.store.table("users").add(mutableMapOf("user_id" to "10099", "user_nick_name" to "李老师"))
        // The stored record is rewritten in place so its owner is user 10099, added just above,
        // and public is 1.
        driver.server.store.find("materials", "material_id", id)!!.putAll(mapOf("owner_id" to "10099", "public" to "1"))
        Navigator.showMaterialDetailActivity(main, id, false)
        driver.runUntil { driver.current is MaterialDetailNewActivity && "李老师" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.copyMaterialTV)!!.performClick()
        // The confirm button is found by its text 确定 on the dialog's decor view and clicked.
        clickText(driver.dialog!!.window!!.decorView, "确定")
        driver.runUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
    }
}
