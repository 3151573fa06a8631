/*
 * Posts, as the teacher, a plan for the first page of a new material, then opens the lesson plan
 * list for that page. The list must show the teacher's nick name, read from the users table.
 * Deleting through the more icon and 确定 must empty page_comments and make the same screen show
 * 暂无教案.
 */
package com.dalvator.teacher.modules.material.detail

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickText
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialLessonPlanActivity
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test

class MaterialLessonPlanActivityTest : MaterialTest() {

    @Test
    fun myLessonPlanOfAPageIsListedAndCanBeDeleted() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义")
        @Suppress("UNCHECKED_CAST")
        val page = (driver.server.store.find("materials", "material_id", id)!!["file_items"] as List<Map<String, Any?>>)[0]["material_page_id"].toString()
        // comments is the JSON text of an empty array, so the plan carries no content.
        driver.postAsTeacher("biz_hq/edu/materials/createMaterialPageComments", mapOf("materialID" to id, "materialPageID" to page, "comments" to "[]"))
        val nickName = driver.server.store.find("users", "user_id", LoginManager.getUserId())!!["user_nick_name"].toString()
        Navigator.showMaterialLessonPlanActivity(main, id, page)
        driver.runUntil { driver.current is MaterialLessonPlanActivity && nickName in shownTexts(driver.current!!) }
        val plans = driver.current!!
        plans.findViewById<View>(R.id.moreIV)!!.performClick()
        driver.runUntil { driver.dialog != null }
        clickText(driver.dialog!!.window!!.decorView, "确定")
        // The store and the screen must both reflect the delete: the table is empty, and the
        // activity kept in plans shows the empty text.
        driver.runUntil { driver.server.store.table("page_comments").isEmpty() && "暂无教案" in shownTexts(plans) }
    }
}
