/*
 * Tests of CourseCreateActivity opened with argument 1, as the course list's 随时答疑课 button opens
 * it. The first taps the single-course title button and checks that the courseName sent to
 * createClassCourse equals the name the server stored. The second lays a new single-course
 * fragment over the activity's content with allowBystander "2" in its bean. It then checks that
 * the formal radio is checked and the bean keeps that value.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.RadioButton
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseCreateActivityTest : LoggedInTest() {

    @Test
    fun anInstantLessonReachesTheServer() {
        // As the course list's "随时答疑课" button opens it.
        Navigator.showCourseCreateActivity(main, 1)
        driver.runUntil { driver.current is CourseCreateActivity }
        // This gives the page 300 ms to load before its title button is tapped.
        driver.run(300)
        val page = driver.current!!
        // The title button sits inside singleCreateTitleView, so it is looked up there rather than
        // on the whole page.
        page.findViewById<View>(R.id.singleCreateTitleView).findViewById<View>(R.id.titleRightButton).performClick()
        driver.runUntil { driver.server.store.table("course_schedules").isNotEmpty() }
        // single fails if the create request was received zero times or more than once.
        val sent = driver.server.received.single { it.path == "biz_hq/edu/courses/createClassCourse" }
        assertEquals(sent.param("courseName"), driver.server.store.table("courses").single()["course_name"])
    }

    @Test
    fun aCourseInFormalModeShowsTheFormalRadioAndKeepsItsMode() {
        Navigator.showCourseCreateActivity(main, 1)
        driver.runUntil { driver.current is CourseCreateActivity }
        val page = driver.current as CourseCreateActivity
        // The create page of a normal course whose bean holds formal mode, as its radio sets it.
        val fragment = CourseCreateFragment.newInstance(CourseCreateFragment.TYPE_SINGLE_COURSE)
        fragment.mCourseCreateBean.allowBystander = "2"
        // commitNow attaches the fragment at once, so requireView works on the next line. The bean
        // was changed before this, so the view is built from formal mode.
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.requireView().findViewById<RadioButton>(R.id.formalModeRadioBtn)!!.isChecked)
        assertFalse(fragment.requireView().findViewById<RadioButton>(R.id.bystandModeRadioBtn)!!.isChecked)
        // This checks that building the view did not rewrite the mode held in the bean.
        assertEquals("2", fragment.mCourseCreateBean.allowBystander)
    }
}
