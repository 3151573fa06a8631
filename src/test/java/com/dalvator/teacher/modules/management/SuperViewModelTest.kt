/*
 * Logs the teacher in, takes SuperViewModel from Koin's global context, and adds one course to the
 * server's store. Each test then adds lessons to that course and calls the model. The first test
 * loads a month and waits for mCourseDay. It then asks the model for single days and checks that
 * the server's received count does not grow, which shows the days come from the month already
 * kept. The second test loads the attendance table and checks the drawable each lesson day is
 * given.
 */
package com.dalvator.teacher.modules.management

import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The calendars' rules: a month's lessons are kept and a day is listed from them without asking
 * again (a month not kept gives none); an attendance day is marked as checked or not.
 */
@RunWith(RobolectricTestRunner::class)
class SuperViewModelTest {

    private val driver = AppDriver()
    private lateinit var model: SuperViewModel

    @Before
    fun start() {
        driver.loginAsTeacher()
        model = GlobalContext.get().koin.get()
        driver.server.store.table("courses").add(mutableMapOf("course_id" to "7003", "course_name" to "物理", "taught_by_user_id" to StartRoutes.SEEDED_USER_ID))
    }

    @After
    fun stop() = driver.close()

    /**
     * Each lesson's end is its start with " 10:" turned into " 11:", so a time passed in must be
     * at ten o'clock. The row is added to the store and returned so a test can change it.
     */
    private fun lesson(id: String, content: String, time: String) = mutableMapOf<String, Any?>(
        "course_id" to "7003", "course_schedule_id" to id, "course_content" to content, "course_time" to time,
        "course_end_time" to time.replace(" 10:", " 11:"), "lecture_teacher_id" to StartRoutes.SEEDED_USER_ID
    ).also { driver.server.store.table("course_schedules").add(it) }

    @Test
    fun daysOfAKeptMonthAreListedWithoutAsking() {
        lesson("9101", "第一讲", "2026-03-05 10:00:00")
        lesson("9102", "第二讲", "2026-03-20 10:00:00")
        // After this load, mScheduledCoursesList holds only the lesson on the 5th.
        model.getCourseScheduleListByMonth("2026-03-01 00:00:00", "2026-03-31 23:59:00", 2026, "03", "5", 0)
        driver.runUntil { model.mCourseDay.value != null }
        // The keys are days of the month, 5 and 20, taken from the two lesson times.
        assertEquals(setOf(5, 20), model.mCourseDay.value!!.first.keys)
        assertEquals(listOf("第一讲"), model.mScheduledCoursesList.value!!.map { it.courseContent })

        // The server's request count is noted here and must be unchanged after both day lookups.
        val asked = driver.server.received.size
        model.getCourseByDay(2026, "03", "20")
        assertEquals(listOf("第二讲"), model.mScheduledCoursesList.value!!.map { it.courseContent })
        // A month that was never loaded gives null rather than an empty list, and sends no
        // request.
        model.getCourseByDay(2026, "04", "1")
        assertNull(model.mScheduledCoursesList.value)
        assertEquals(asked, driver.server.received.size)
    }

    @Test
    fun attendanceDaysAreMarkedCheckedOrNot() {
        // A lecturer_attendance state of "1" marks the 5th as checked. The lesson on the 20th has
        // no attendance and gets the red circle.
        lesson("9103", "第一讲", "2026-03-05 10:00:00")["lecturer_attendance"] = mapOf("state" to "1")
        lesson("9104", "第二讲", "2026-03-20 10:00:00")
        model.getAttendanceTable("2026-03-01 00:00:00", "2026-03-31 23:59:59", 2026, "03")
        driver.runUntil { model.mAttendanceSuccess.value != null }
        val marks = model.mAttendanceSuccess.value!!.first
        assertEquals(R.drawable.bo_bg_circle_calendar_has_data_normal, marks[5]!!.resId)
        assertEquals(R.drawable.bo_bg_circle_red, marks[20]!!.resId)
    }
}
