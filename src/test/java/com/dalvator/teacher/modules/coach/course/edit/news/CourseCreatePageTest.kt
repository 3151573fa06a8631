package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The create page (CourseCreateNew2Fragment): students picked from the address book or imported
 * from a course already taught go with the new course; its lessons take the name last given.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen: the lists lay out every row of the page.
@Config(qualifiers = "h2000dp")
class CourseCreatePageTest : LoggedInTest() {

    private fun openCreatePage(): CourseCreateNewActivity {
        Navigator.showCourseCreateNewActivity(main, 0.0, 0.0, 0.0)
        driver.runUntil { driver.current is CourseCreateNewActivity }
        driver.run(300)
        return driver.current as CourseCreateNewActivity
    }

    /** Opens the add-student menu past its tip and taps [item]. */
    private fun addStudents(page: CourseCreateNewActivity, item: String) {
        page.findViewById<View>(R.id.courseAddStudentLayout).performClick()
        driver.dialog!!.findViewById<View>(R.id.iKnowBtn).performClick()
        CourseSteps.tapMenu(driver, item)
    }

    /** Creates the course; returns the ids of the new lesson's students as the server keeps them. */
    private fun create(page: CourseCreateNewActivity): List<Any?> {
        val before = driver.server.store.table("course_schedules").size
        page.findViewById<View>(R.id.courseCreateBtn).performClick()
        driver.runUntil { driver.server.store.table("course_schedules").size > before }
        return (driver.server.store.table("course_schedules").last()["participants"] as List<*>).map { (it as Map<*, *>)["participant_user_id"] }
    }

    @Test
    fun aStudentPickedFromTheAddressBookGoesWithTheNewCourse() {
        driver.server.addStudent("30031", "小红", "13800000031")
        val page = openCreatePage()
        addStudents(page, "正式生")
        CourseSteps.pickStudent(driver, page, "小红")
        driver.runUntil { CourseSteps.shows(page, "小红") }
        assertEquals(listOf("30031"), create(page))
    }

    @Test
    fun theStudentsOfATaughtCourseAreImported() {
        val taught = CourseSteps.createCourse(driver, main)
        CourseSteps.addStudents(taught)
        CourseSteps.moveLesson(taught, System.currentTimeMillis() - 7_200_000L)
        val page = openCreatePage()
        addStudents(page, "从已上课程导入")
        val panel = CourseSteps.panel(driver, page, "USFCFM", "王老师的课")
        CourseSteps.rowOf(CourseSteps.shown(panel, "王老师的课")!!).performClick()
        panel.findViewById<View>(R.id.completeTV).performClick()
        driver.runUntil { CourseSteps.shows(page, "小红") }
        assertEquals(listOf("30001", "30002"), create(page))
    }

    @Test
    fun renamingTheCourseRenamesItsPlannedLesson() {
        val page = openCreatePage()
        // The time row plans the course's lessons; the name given after it reaches them at the next tap.
        page.findViewById<View>(R.id.courseTimeLayout).performClick()
        page.findViewById<View>(R.id.courseNameLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("分数的加法")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        driver.run(1000)
        page.findViewById<View>(R.id.courseTimeLayout).performClick()
        create(page)
        assertEquals("分数的加法", driver.server.store.table("course_schedules").single()["course_content"])
    }
}
