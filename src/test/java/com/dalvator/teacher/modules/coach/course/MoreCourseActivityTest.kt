/*
 * Checks that the past-lessons list shows a finished lesson and that tapping its name opens the
 * lesson's detail page.
 */
package com.dalvator.teacher.modules.coach.course

import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.coach.course.edit.news.CourseDetailNew2Activity
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreCourseActivityTest : LoggedInTest() {

    @Test
    fun thePastLessonsListShowsAFinishedLessonWhosePageATapOnItsNameOpens() {
        val schedule = CourseSteps.createCourse(driver, main)
        // Starting 7,200,000 ms (two hours) ago with a one-hour length, the lesson ended an hour
        // ago.
        CourseSteps.moveLesson(schedule, System.currentTimeMillis() - 7_200_000L)
        // As the course list's footer of past lessons opens it.
        Navigator.showMoreCourseActivity(main, 1)
        driver.runUntil { driver.current is MoreCourseActivity && CourseSteps.shows(driver.current!!, "已上课程") }
        driver.runUntil { CourseSteps.shows(driver.current!!, "王老师的课") }
        driver.run(300)
        // A dispatched down and up at the name's middle, so the tap reaches whichever view handles
        // it, not just the text.
        CourseSteps.touch(CourseSteps.shown(driver.current!!.window.decorView, "王老师的课")!!)
        driver.runUntil { driver.current is CourseDetailNew2Activity }
    }
}
