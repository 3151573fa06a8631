package com.dalvator.teacher.modules.material.coursefolder

import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createCourseWith
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test

class MaterialCourseFoldersActivityTest : MaterialTest() {

    @Test
    fun aScheduleGivenMaterialsHasACourseFolderWithThem() {
        val main = driver.loginAsTeacher()
        driver.createCourseWith(driver.createMaterial("分数讲义"))
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "课程文件夹" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "课程文件夹").performClick()
        driver.runUntil { driver.current is MaterialCourseFoldersActivity && "第一讲" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "第一讲").performClick()
        driver.runUntil { driver.current is MaterialCourseFolderDetailActivity && "分数讲义" in shownTexts(driver.current!!) }
    }
}
