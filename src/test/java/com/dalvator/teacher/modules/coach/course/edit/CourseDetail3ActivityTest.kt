/*
 * One test starts CourseDetail3Activity directly with a lesson id, a title and the not-past flag.
 * Before that, it gives the stored lesson two students, a set price and one tuition statistics
 * row. It then checks the title row, the line counting the students and the tuition row's text.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.content.Intent
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseDetail3ActivityTest : LoggedInTest() {

    @Test
    fun theOlderDetailPageShowsTheLessonItsStudentsAndTuition() {
        val schedule = CourseSteps.createCourse(driver, main)
        // This adds two students to the stored lesson before the page loads it.
        CourseSteps.addStudents(schedule)
        // A priced lesson with its tuition rows, as the report page lists them.
        schedule["price_setted"] = 1
        schedule["statistics"] = mapOf("tuition" to listOf(mapOf("name" to "小明", "desc" to "已缴费", "value" to "￥100")))
        // Nothing opens this page: it is started with the extras Navigator gives the detail pages.
        val page = driver.start(Intent(main, CourseDetail3Activity::class.java)
            .putExtra(CourseDetail3Activity.COURSE_SCHEDULE_ID, schedule["course_schedule_id"].toString())
            .putExtra(CourseDetail3Activity.COURSE_TITLE, "王老师的课")
            .putExtra(CourseDetail3Activity.COURSE_IS_PAST, false))
        // The title shown comes from the COURSE_TITLE extra, so this waits until the page has
        // applied it.
        driver.runUntil { page.findViewById<TextView>(R.id.nameValueTV).text == "王老师的课" }
        // Both students addStudents adds are counted as formal and none as bystanders.
        assertEquals("正式生2人 ， 旁听生0人", page.findViewById<TextView>(R.id.studentTV).text.toString())
        // The row's name and desc are shown joined by three spaces.
        driver.runUntil { CourseSteps.shows(page, "小明   已缴费") }
    }
}
