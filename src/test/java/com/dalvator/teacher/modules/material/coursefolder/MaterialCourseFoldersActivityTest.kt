/*
 * Covers the course folders in my materials. A schedule that was given a material gets a folder
 * listing that material. A screenshot recorded for a schedule opens in the single binary image
 * detail. Each test logs in and creates a material and a course holding it. The first test walks
 * from my materials through the folder list into the schedule's folder. The second opens the
 * schedule's folder detail directly by its id.
 */
package com.dalvator.teacher.modules.material.coursefolder

import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createCourseWith
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.modules.material.image.MaterialSingleBinaryImageDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class MaterialCourseFoldersActivityTest : MaterialTest() {

    @Test
    fun aScheduleGivenMaterialsHasACourseFolderWithThem() {
        val main = driver.loginAsTeacher()
        // The schedule made here shows up as 第一讲, the text that the course folder list is searched
        // for below.
        driver.createCourseWith(driver.createMaterial("分数讲义"))
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "课程文件夹" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "课程文件夹").performClick()
        driver.runUntil { driver.current is MaterialCourseFoldersActivity && "第一讲" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "第一讲").performClick()
        driver.runUntil { driver.current is MaterialCourseFolderDetailActivity && "分数讲义" in shownTexts(driver.current!!) }
    }

    @Test
    fun aScreenshotOfTheClassOpensLarge() {
        val main = driver.loginAsTeacher()
        driver.createCourseWith(driver.createMaterial("分数讲义"))
        val schedule = driver.server.store.find("course_schedules", "course_content", "第一讲")!!
        // The class's screenshot, as the live class pushes it (pushCourseScheduleBinaryRecord, forPurpose 6).
        val url = driver.server.baseUrl + "uploads/板书.png"
        // The screenshot record goes straight into the store's schedule_records table, keyed by
        // the schedule's course_schedule_id, so no upload step is needed.
        driver.server.store.table("schedule_records").add(mutableMapOf("courseScheduleID" to schedule["course_schedule_id"], "forPurpose" to "6", "file_url" to url))
        Navigator.showMaterialCourseFolderDetailActivity(main, schedule["course_schedule_id"].toString(), "第一讲")
        driver.runUntil { driver.current is MaterialCourseFolderDetailActivity && "板书.png" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "板书.png").performClick()
        driver.runUntil { driver.current is MaterialSingleBinaryImageDetailActivity }
        // The image detail must receive, in its intent, exactly the file_url that was stored in
        // the record.
        assertEquals(url, driver.current!!.intent.getStringExtra("file_url"))
    }
}
