package com.dalvator.teacher.modules.material

import com.dalvator.teacher.AppDriver
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialFragmentTest {

    private lateinit var driver: AppDriver

    @Before
    fun setUp() {
        driver = AppDriver()
    }

    @After
    fun tearDown() {
        driver.close()
    }

    @Test
    fun materialsTabShowsTheTeachersCountsFromTheServer() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        driver.postAsTeacher("biz_hq/edu/user/createTeam", mapOf("teamName" to "数学组"))
        showMaterialTab(main)
        driver.runUntil { "我的资料(1)" in shownTexts(main) }
        assertTrue(shownTexts(main).contains("我的小组(1)"))
    }
}
