/*
 * Robolectric tests of the series-course plan page, reached the way a teacher reaches it: through
 * the course create page's second tab and its start-time row. openPlan drives the UI from the
 * Navigator call to the plan activity. It also stores the create page in the page field, which
 * aSeriesCoursesLessonsReachTheServer needs to tap the complete button once the plan has closed.
 * One test unchecks every checked weekday and expects the last one to stay checked, with a toast.
 * The other adds a lesson to the plan and checks the two stored lessons one week apart.
 */
package com.dalvator.teacher.modules.coach.course.detail

import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.coach.course.edit.CourseCreateActivity
import com.dalvator.teacher.modules.coach.course.edit.CourseCreateFragment
import com.dalvator.teacher.platform.navigation.Navigator
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateSeriesCourseOptTest : LoggedInTest() {

    /**
     * Only openPlan sets this, so a test that reads it must call openPlan first.
     */
    private lateinit var page: FragmentActivity

    /** Opens the series course's plan from the create page. */
    private fun openPlan(): CreateSeriesCourseOptActivity {
        // As the course list's create button opens it; its second tab is the series course.
        Navigator.showCourseCreateActivity(main, 0)
        driver.runUntil { driver.current is CourseCreateActivity }
        page = driver.current!! as FragmentActivity
        // Index 1 selects the second tab. The 300 ms run lets the pager lay out that tab's
        // fragment before the fragment list is searched.
        page.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        driver.run(300)
        // single fails unless exactly one CourseCreateFragment holds a series plan bean, so this
        // picks the series tab's fragment out of the pager's others.
        val series = page.supportFragmentManager.fragments.filterIsInstance<CourseCreateFragment>()
            .single { it.mSeriesCoursePlanCreateBean != null }
        series.requireView().findViewById<View>(R.id.startTimeLayer).performClick()
        driver.runUntil { driver.current is CreateSeriesCourseOptActivity }
        return driver.current as CreateSeriesCourseOptActivity
    }

    @Test
    fun theLastWeekdayOfThePlanStaysChecked() {
        val plan = openPlan()
        // Only the boxes already checked when the plan opens are collected; unchecked weekdays are
        // left alone.
        val checked = CourseSteps.views(plan.window.decorView).filterIsInstance<CheckBox>().filter { it.isChecked }
        // The clicks run in order, so when the last box is clicked every other box is already
        // unchecked.
        checked.forEach { it.performClick() }
        assertEquals("至少添加一节课", ShadowToast.getTextOfLatestToast())
        // The last box keeps its check while the others lose theirs.
        assertTrue(checked.last().isChecked)
    }

    @Test
    fun aSeriesCoursesLessonsReachTheServer() {
        val plan = openPlan()
        plan.findViewById<View>(R.id.addScheduleLayout).performClick()
        // Back and then destroy end the plan activity, after which the test waits for the stored
        // create page to be current again.
        plan.onBackPressed()
        driver.destroy(plan)
        driver.runUntil { driver.current === page }
        // The plan is only stored on the server once the create page's complete button is tapped.
        page.findViewById<View>(R.id.mCompleteBtn).performClick()
        driver.runUntil { driver.server.store.table("course_schedules").isNotEmpty() }
        val lessons = driver.server.store.table("course_schedules")
        assertEquals(2, lessons.size)
        // Each lesson's course_time is cut to its first ten characters, the date part, before
        // parsing. Both lessons fall on the same weekday, so the second date must be the first
        // plus one week.
        val (first, second) = lessons.map { LocalDate.parse(it["course_time"].toString().substring(0, 10)) }
        assertEquals(first.plusWeeks(1), second)
    }
}
