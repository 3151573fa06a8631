/*
 * Signs in with the seeded organisation role and presses create on an empty course create page.
 * The page must refuse to send the course: a dialog asks for a lead teacher, and no
 * createClassCourse request reaches the stub server. driver.run gives the page fixed amounts of
 * app time, 300 ms before the click and 500 ms after it, so that the dialog has time to appear.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrganisationCourseCreateTest : LoggedInTest() {

    // The seeded organisation, where the teacher is a lecturer.
    override val rolePosition = 1

    @Test
    fun anOrganisationsCourseIsNotSentWithoutItsTeacher() {
        Navigator.showCourseCreateNewActivity(main, 0.0, 0.0, 0.0)
        driver.runUntil { driver.current is CourseCreateNewActivity }
        driver.run(300)
        driver.current!!.findViewById<View>(R.id.courseCreateBtn).performClick()
        driver.run(500)
        assertTrue(CourseSteps.shown(driver.dialog!!.window!!.decorView, "该课程是为机构创建的课程，你必须选择主讲老师") != null)
        assertTrue(driver.server.received.none { it.path == "biz_hq/edu/courses/createClassCourse" })
    }
}
