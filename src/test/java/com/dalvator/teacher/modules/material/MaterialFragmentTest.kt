/*
 * Checks that the materials home shows the teacher's counts. One material and one team are created
 * on the server through postAsTeacher before the tab is opened.
 */
package com.dalvator.teacher.modules.material

import org.junit.Assert.assertTrue
import org.junit.Test

class MaterialFragmentTest : MaterialTest() {

    @Test
    fun materialsTabShowsTheTeachersCountsFromTheServer() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        driver.postAsTeacher("biz_hq/edu/user/createTeam", mapOf("teamName" to "数学组"))
        val home = driver.showMaterialTab(main)
        driver.runUntil { "我的资料(1)" in shownTexts(home) }
        assertTrue(shownTexts(home).contains("我的小组(1)"))
    }
}
