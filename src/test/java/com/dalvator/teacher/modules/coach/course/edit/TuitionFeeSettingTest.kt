/*
 * Tests of the lesson price page, each opened by openPriceSetting on a newly created lesson. One
 * enters 12.5 and expects a stored price of 1250, the amount in cents, and the page to close. The
 * other leaves the field empty and expects a toast, no editSchedule request and the page still
 * open.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TuitionFeeSettingTest : LoggedInTest() {

    private fun openPriceSetting(): android.app.Activity {
        val schedule = CourseSteps.createCourse(driver, main)
        // The page is opened for the created lesson's schedule id, with the other arguments as
        // given here.
        Navigator.showTuitionFeeSettingActivity(main, false, schedule["course_schedule_id"].toString(), 1)
        driver.runUntil { driver.current is TuitionFeeSettingActivity }
        // This waits until the page has asked for the lesson's detail, then 300 ms more, so that
        // the test types only after the detail has arrived.
        driver.runUntil { driver.server.received.count { it.path == "biz_hq/edu/courses/scheduleDetail" } > 0 }
        driver.run(300)
        return driver.current!!
    }

    @Test
    fun theLessonPriceReachesTheServerInCents() {
        val page = openPriceSetting()
        page.findViewById<EditText>(R.id.inputPriceEdittext).setText("12.5")
        page.findViewById<View>(R.id.completeButton).performClick()
        // 12.5 × 100 = 1250, so the price is stored in cents.
        driver.runUntil { driver.server.store.table("course_schedules").single()["price"] == 1250 }
        driver.runUntil { page.isFinishing }
    }

    @Test
    fun anEmptyPriceIsRefusedAndNothingIsSent() {
        val page = openPriceSetting()
        page.findViewById<EditText>(R.id.inputPriceEdittext).setText("")
        page.findViewById<View>(R.id.completeButton).performClick()
        // This is a fixed 500 ms run rather than runUntil, since the test checks that nothing is
        // sent in that time.
        driver.run(500)
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.server.received.none { it.path == "biz_hq/edu/courses/editSchedule" })
        // The page stays open after the refusal.
        assertTrue(!page.isFinishing)
    }
}
