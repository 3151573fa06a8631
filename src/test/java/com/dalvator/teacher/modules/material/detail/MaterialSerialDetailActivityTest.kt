package com.dalvator.teacher.modules.material.detail

import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSerialDetailActivity
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialSerialDetailActivityTest {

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
    fun aSeriesInMyMaterialsOpensWithItsMaterials() {
        val main = driver.loginAsTeacher()
        val member = driver.createMaterial("分数讲义")
        driver.postAsTeacher("biz_hq/edu/materials/createMaterialSerial", mapOf("materialSerialName" to "五年级数学"))
        val series = driver.server.store.find("materials", "material_name", "五年级数学")!!["material_id"].toString()
        driver.postAsTeacher("biz_hq/edu/materials/addMaterialsToSerial", mapOf("materialSerialID" to series, "materialIDs" to "[\"$member\"]"))
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "五年级数学" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "五年级数学").performClick()
        driver.runUntil { driver.current is MaterialSerialDetailActivity && "分数讲义" in shownTexts(driver.current!!) }
    }
}
