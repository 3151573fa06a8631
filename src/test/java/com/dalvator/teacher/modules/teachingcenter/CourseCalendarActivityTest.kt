/*
 * Seeds today's lesson with courseToday and logs in. It then walks from the main screen's
 * all-courses entry to the course list and its calendar button. There it checks that the lesson's
 * calendar row reads as lesson 1. The lesson is seeded before login, so it is already in the store
 * when the screens ask for courses.
 */
package com.dalvator.teacher.modules.teachingcenter

import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.management.course.ClassCourseMoreActivity
import com.dalvator.teacher.modules.management.courseToday
import com.dalvator.teacher.modules.management.find
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The teaching centre's courses, and from them the calendar with today's lesson. */
@RunWith(RobolectricTestRunner::class)
class CourseCalendarActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun calendarListsTodaysLesson() {
        driver.courseToday()
        val main = driver.loginAsTeacher()
        // The entry is waited on until it is shown, because the main screen fills the view in
        // after login.
        driver.runUntil { main.findViewById<android.view.View>(R.id.allCourseTV)?.isShown == true }
        main.findViewById<android.view.View>(R.id.allCourseTV)!!.performClick()
        driver.runUntil { driver.current is ClassCourseMoreActivity }
        driver.current!!.findViewById<android.view.View>(R.id.calendarBtn)!!.performClick()
        // The wait needs both the calendar screen and the lesson's title, since the calendar's
        // data loads after the screen opens.
        driver.runUntil { driver.current is CourseCalendarActivity && driver.find("分数的加法") != null }
        // rowOf maps the found title view to its list row, whose info text is expected to start
        // with "第1讲 ".
        assertTrue(CourseSteps.rowOf(driver.find("分数的加法")!!).findViewById<android.widget.TextView>(R.id.courseInfoTV).text.startsWith("第1讲 "))
    }
}
