/*
 * One test uses CourseSteps.openCreateSettings to open the create page and its more-settings page.
 * It enters a price of 30 in the price dialog, saves the settings and creates the course. The
 * price must reach both the createClassCourse request and the stored lesson as 3000 cents.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseCreateMoreSettingTest : LoggedInTest() {

    @Test
    fun thePriceSetInMoreSettingsGoesWithTheNewCourse() {
        val (create, settings) = CourseSteps.openCreateSettings(driver, main)
        settings.findViewById<View>(R.id.priceSettingKeyLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.inputPriceEdittext).setText("30")
        driver.dialog!!.findViewById<View>(R.id.finishButton).performClick()
        // Saving closes the settings page, and the test waits for that before going back to the
        // create page.
        settings.findViewById<View>(R.id.titleRightButton).performClick()
        driver.runUntil { settings.isFinishing }
        create.findViewById<View>(R.id.courseCreateBtn).performClick()
        driver.runUntil { driver.server.store.table("course_schedules").isNotEmpty() }
        // The request parameter is the string "3000" and the stored field the integer 3000; both
        // are 30 × 100.
        assertEquals("3000", driver.server.received.single { it.path == "biz_hq/edu/courses/createClassCourse" }.param("productPrice"))
        assertEquals(3000, driver.server.store.table("course_schedules").single()["price"])
    }
}
