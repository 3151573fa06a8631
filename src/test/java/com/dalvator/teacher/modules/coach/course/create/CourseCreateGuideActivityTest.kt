/*
 * Checks the guided course creation: walking its four steps creates the course on the server and
 * offers a way back home; switching to a public course without a saved grade and subject asks for
 * them first.
 */
package com.dalvator.teacher.modules.coach.course.create

import android.view.View
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseCreateGuideActivityTest : LoggedInTest() {

    @Test
    fun theGuidesLastStepCreatesTheCourse() {
        // As the course list's guide button opens it.
        Navigator.showCourseCreateGuideActivity(main)
        driver.runUntil { driver.current is CourseCreateGuideActivity }
        val page = driver.current!!
        // Taps the four steps in order; the last one sends the create request.
        listOf(R.id.stepOne, R.id.stepTwo, R.id.stepThree, R.id.stepFour).forEach { page.findViewById<View>(it).performClick() }
        driver.runUntil { driver.dialog?.let { CourseSteps.shown(it.window!!.decorView, "回到首页") } != null }
        // The name shown on the guide must be the name the server stored for its only course.
        assertEquals(page.findViewById<TextView>(R.id.nameValueTV).text.toString(), driver.server.store.table("courses").single()["course_name"])
        CourseSteps.tapMenu(driver, "回到首页")
        // Tapping the go-home item finishes the guide.
        driver.runUntil { page.isFinishing }
    }

    @Test
    fun goingPublicWithNoSavedGradeAndSubjectAsksForThem() {
        Navigator.showCourseCreateGuideActivity(main)
        driver.runUntil { driver.current is CourseCreateGuideActivity }
        driver.current!!.findViewById<View>(R.id.publicTypeSwitchBtn).performClick()
        // A dialog asking for the grade and subject must show.
        driver.runUntil { driver.dialog?.let { CourseSteps.shown(it.window!!.decorView, "设置公开课需要您填写年级学科信息") } != null }
    }
}
