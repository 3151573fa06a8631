/*
 * Each test seeds today's lesson through courseToday, opens AttendanceDetailActivity for schedule
 * 9002, and scrolls until a student's name shows. The first test deducts hours through the edit
 * dialog and waits for the server to record them in the schedule row under student_attendances.
 * The second adds a bystander, taps that row, and checks that batch attendance stays disabled. The
 * third opens the time picker and reads the text each wheel shows.
 */
package com.dalvator.teacher.modules.management.attendance

import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.management.courseToday
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.scrollTo
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A lesson's attendance: its students listed, and the hours taken from one reaching the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AttendanceDetailActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun studentsAreListedAndTheirHoursKept() {
        // Only the schedule row is kept; it is the store's own map, so changes the server makes to
        // it show up here.
        val (_, schedule) = driver.courseToday()
        Navigator.showAttendanceDetail(driver.loginAsTeacher(), "9002")
        driver.runUntil { driver.current is AttendanceDetailActivity }
        driver.scrollTo("小明")

        driver.current!!.findViewById<android.view.View>(R.id.buckleTV)!!.performClick()
        driver.runUntil { driver.dialog != null }
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("2")
        driver.dialog!!.findViewById<android.view.View>(R.id.editConfirmTextView).performClick()
        @Suppress("UNCHECKED_CAST")
        val marks = schedule["student_attendances"] as Map<String, Map<String, Any?>>
        driver.runUntil { marks["30001"] != null }
        assertEquals("2", marks["30001"]!!["classHour"])
    }

    @Test
    fun aBystandersRowIsNotSelectedForBatchAttendance() {
        val (_, schedule) = driver.courseToday()
        schedule["bystanders"] = listOf(mapOf("user_id" to "30002", "user_name" to "小红"))
        Navigator.showAttendanceDetail(driver.loginAsTeacher(), "9002")
        driver.runUntil { driver.current is AttendanceDetailActivity }
        driver.scrollTo("小红")
        var row = driver.find("小红")!!
        // Climbs from the name's text view up to the RecyclerView's direct child, the row that
        // takes the click.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        // A fixed 500 ms lets any reaction to the click settle before the button is read.
        driver.run(500)
        assertFalse(driver.current!!.findViewById<View>(R.id.batchAttendanceTV)!!.isEnabled)
    }

    /** The time picker opens on the lesson: 23:00 to its end 23:59, rounded up to the wheel's five minutes. */
    @Test
    fun timePickerOpensOnTheLesson() {
        driver.courseToday()
        Navigator.showAttendanceDetail(driver.loginAsTeacher(), "9002")
        driver.runUntil { driver.current is AttendanceDetailActivity }
        driver.scrollTo("小明")
        driver.current!!.findViewById<View>(R.id.lectureCourseTimeLayout)!!.performClick()
        driver.runUntil { driver.dialog != null }
        val wheels = CourseSteps.views(driver.dialog!!.window!!.decorView).filterIsInstance<NumberPicker>()
        // displayedValues indexed by value gives each wheel's shown text. The end, 23:59, rounded
        // up to the next five minutes is 24:00, which the wheel shows as 00:00.
        assertEquals(listOf("23:00", "00:00"), wheels.map { it.displayedValues[it.value] })
    }
}
