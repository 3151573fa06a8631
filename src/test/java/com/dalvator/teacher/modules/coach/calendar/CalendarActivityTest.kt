/*
 * Checks that the calendar page lists a lesson held today: a course is created through the create
 * page, its stored schedule is moved to start now, and the calendar is opened as the teaching
 * centre opens it.
 */
package com.dalvator.teacher.modules.coach.calendar

import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class CalendarActivityTest : LoggedInTest() {

    @Test
    fun todaysLessonShowsUnderTheCalendar() {
        val schedule = CourseSteps.createCourse(driver, main)
        // Starts the lesson now, so it falls on today's date for an hour.
        CourseSteps.moveLesson(schedule, System.currentTimeMillis())
        // As the teaching centre's calendar button opens it.
        Navigator.showCalendarActivity(main.applicationContext)
        // First waits for the lesson count line, then for the course name under the calendar.
        driver.runUntil { driver.current is CalendarActivity && CourseSteps.shows(driver.current!!, "1节课") }
        driver.runUntil { CourseSteps.shows(driver.current!!, "王老师的课") }
    }
}
