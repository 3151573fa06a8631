/*
 * Tests of CourseEdit3Activity; each starts from openLesson, which creates a course on the fake
 * server and starts the page for its lesson. Every test keeps the lesson map that openLesson
 * returns and waits for that map to change. One waits for the renamed content. Another waits for
 * the pay-for-communication flag, which is then read back on the class course edit page. The third
 * waits for the participant list after a student is picked from the address book.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.course.ClassCourseEditActivity
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseEdit3ActivityTest : LoggedInTest() {

    /** Creates a course and opens its lesson's page; gives the lesson as the server keeps it. */
    private fun openLesson(): MutableMap<String, Any?> {
        val schedule = CourseSteps.createCourse(driver, main)
        // Nothing opens it: started with the extras its companion names.
        main.startActivity(Intent(main, CourseEdit3Activity::class.java)
            .putExtra(CourseEdit3Activity.COURSE_SCHEDULE_ID, schedule["course_schedule_id"].toString())
            .putExtra(CourseEdit3Activity.COURSE_TITLE, "王老师的课"))
        // This waits for both the activity and its title text, so the lesson has loaded before a
        // test taps its rows.
        driver.runUntil { driver.current is CourseEdit3Activity && CourseSteps.shows(driver.current!!, "王老师的课") }
        // Tests poll this map with runUntil, so edits the page sends to the server show up in it.
        return schedule
    }

    @Test
    fun renamingTheLessonReachesTheServer() {
        val schedule = openLesson()
        // The name row opens an edit dialog, whose text field and confirm button are then found on
        // the dialog.
        driver.current!!.findViewById<View>(R.id.nameLayer).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("分数的加法")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        driver.runUntil { schedule["course_content"] == "分数的加法" }
    }

    @Test
    fun payForCommunicationTurnedOnForTheLessonShowsOnItsCoursePage() {
        val schedule = openLesson()
        driver.current!!.findViewById<View>(R.id.setContactPriceLayer).performClick()
        driver.click("开启代学生缴费")
        // The stored lesson's flag must become 1 once the menu item has been tapped.
        driver.runUntil { schedule["pay_for_communication"] == 1 }
        // The course-level page is opened with the lesson's course_id, not its schedule id.
        Navigator.showClassCourseEdit(main, schedule["course_id"].toString())
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("王老师的课") != null }
        // The stored flag 1 is shown as 是 on the course page.
        assertEquals("是", driver.current!!.findViewById<TextView>(R.id.payForCommunicationValueTV).text.toString())
    }

    @Test
    fun aStudentAddedIsKeptOnTheLesson() {
        // The student must be in the address book before the page opens, so that the picker can
        // list it.
        driver.server.addStudent("30031", "小红", "13800000031")
        val schedule = openLesson()
        val page = driver.current as CourseEdit3Activity
        page.findViewById<View>(R.id.addFormalStudentTV).performClick()
        CourseSteps.pickStudent(driver, page, "小红")
        driver.runUntil { CourseSteps.shows(page, "小红") }
        // The lesson ends up with only the picked id in its participant list.
        assertEquals(listOf("30031"), (schedule["participants"] as List<*>).map { (it as Map<*, *>)["participant_user_id"] })
    }
}
