/*
 * Checks that a class can be created from a lesson's students: from the finished lesson's report,
 * and directly with the regular-student filter on. Each test creates a course, gives its lesson
 * two students on the server, and checks the class the server stores on save.
 */
package com.dalvator.teacher.modules.coach.course.create

import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.management.scrollTo
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall screen keeps every row of the report page laid out, so the quick-create entry can be
 * found and tapped.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen: the lists lay out every row of the page.
@Config(qualifiers = "h2000dp")
class QuicklyCreateClassTest : LoggedInTest() {

    @Test
    fun aClassOfTheLessonsStudentsIsCreatedFromTheReport() {
        val schedule = CourseSteps.createCourse(driver, main)
        CourseSteps.addStudents(schedule)
        // The lesson must already be finished for its detail page to offer the class report row.
        CourseSteps.tapRow(CourseSteps.openFinishedLesson(driver, main, schedule), "课堂报告")
        // Below the report's statistics.
        driver.scrollTo("全部学生2人")
        driver.current!!.findViewById<android.view.View>(R.id.quickCreateClassTV).performClick()
        driver.runUntil { driver.current is QuicklyCreateClassActivity }
        val page = driver.current!!
        // Every student of the lesson comes selected.
        driver.runUntil { CourseSteps.shows(page, "全不选") }
        page.findViewById<EditText>(R.id.classNameEditText).setText("周六数学组")
        page.findViewById<android.view.View>(R.id.titleRightButton).performClick()
        driver.runUntil { page.isFinishing }
        val created = driver.server.store.table("classes").single { it["class_name"] == "周六数学组" }
        // The new class holds both students of the lesson, in any order.
        assertEquals(setOf("30001", "30002"), (created["uid"] as List<*>).toSet())
    }

    @Test
    fun theRegularStudentFilterLeavesTheBystanderOut() {
        val schedule = CourseSteps.createCourse(driver, main)
        CourseSteps.addStudents(schedule)
        // The app takes a lesson's bystanders from its participants marked bystander "1".
        schedule["participants"] = schedule["participants"] as List<*> + mapOf("participant_user_id" to "30003", "user_nick_name" to "小刚", "bystander" to "1")
        Navigator.showQuicklyCreateClassActivity(main, schedule["course_schedule_id"].toString())
        driver.runUntil { driver.current is QuicklyCreateClassActivity && CourseSteps.shows(driver.current!!, "全不选") }
        val page = driver.current as QuicklyCreateClassActivity
        page.findViewById<android.view.View>(R.id.studentFilterTV).performClick()
        // Waits for the filter panel, tagged "00", to show its regular-student option.
        val panel = CourseSteps.panel(driver, page, "00", "正式生")
        CourseSteps.shown(panel, "正式生")!!.performClick()
        panel.findViewById<android.view.View>(R.id.rightButton).performClick()
        page.findViewById<EditText>(R.id.classNameEditText).setText("正式生组")
        page.findViewById<android.view.View>(R.id.titleRightButton).performClick()
        driver.runUntil { page.isFinishing }
        // The bystander 30003 is left out; only the two regular students form the class.
        assertEquals(setOf("30001", "30002"), (driver.server.store.table("classes").single()["uid"] as List<*>).toSet())
    }
}
