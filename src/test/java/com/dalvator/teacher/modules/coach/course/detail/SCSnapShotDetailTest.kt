/*
 * One test of the class screenshot page. Two screenshot rows are written straight into the
 * server's course_screenshots table for a created lesson, and the finished lesson's screenshot
 * page is opened from its row. The first shot is then deleted through the title button and a
 * confirm dialog, and the row left must be the second.
 */
package com.dalvator.teacher.modules.coach.course.detail

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SCSnapShotDetailTest : LoggedInTest() {

    @Test
    fun theClassScreenshotsShowAndOneIsDeleted() {
        val schedule = CourseSteps.createCourse(driver, main)
        // The screenshots the live class took (createCourseScreenshot).
        val shots = driver.server.store.table("course_screenshots")
        // The file_url is left empty; only the ids matter to the deletion check.
        listOf("20101", "20102").forEach { shots.add(mutableMapOf("course_schedule_id" to schedule["course_schedule_id"], "file_id" to it, "file_url" to "")) }
        CourseSteps.tapRow(CourseSteps.openFinishedLesson(driver, main, schedule), "上课截图")
        // The title reads 1/2 once the page has loaded both rows and shows the first, which is the
        // one the delete button acts on.
        driver.runUntil { driver.current is SCSnapShotDetailActivity && CourseSteps.shows(driver.current!!, "上课截图管理(1/2)") }
        driver.current!!.findViewById<android.view.View>(R.id.titleRightButton).performClick()
        // The confirm button is found by its text in the dialog's view tree.
        CourseSteps.shown(driver.dialog!!.window!!.decorView, "确定")!!.performClick()
        // This waits on the server table rather than the screen, so the test only passes if the
        // delete reached the server.
        driver.runUntil { shots.size == 1 }
        assertEquals("20102", shots.single()["file_id"])
    }
}
