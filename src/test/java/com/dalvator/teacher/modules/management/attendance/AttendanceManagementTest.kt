/*
 * Logs in before each test and writes one course and one lesson of today into the server's store,
 * both tied to the logged-in user's id. The test opens AttendanceManagementActivity and waits
 * until its list has bound a row with an attendance button. It checks the lesson text and the
 * not-checked state, then taps the button and waits for AttendanceDetailActivity to fill in its
 * course name. The driver is created in the setup and closed after each test.
 */
package com.dalvator.teacher.modules.management.attendance

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Attendance: today's lesson listed as not yet checked, and its detail opened from the row's
 * button with the course the stand-in holds.
 */
@RunWith(RobolectricTestRunner::class)
class AttendanceManagementTest {

    private lateinit var driver: AppDriver
    private lateinit var main: Activity

    @Before
    fun start() {
        driver = AppDriver()
        // Login comes first, so the rows below read LoginManager.getUserId() for the user just
        // logged in.
        main = driver.loginAsTeacher()
        val today = TimeUtils.getCurrYMDStr()
        driver.server.store.table("courses").add(
            mutableMapOf("course_id" to "7002", "course_name" to "五年级数学", "taught_by_user_id" to LoginManager.getUserId())
        )
        // The lesson is stored with no attendance, which is why its row reads as not yet checked.
        driver.server.store.table("course_schedules").add(
            mutableMapOf(
                "course_id" to "7002", "course_schedule_id" to "9002", "course_content" to "分数的加法",
                "course_time" to "$today 10:00:00", "course_end_time" to "$today 11:00:00",
                "lecture_teacher_id" to LoginManager.getUserId(),
                "participants" to listOf(mapOf("user_id" to "30001", "user_name" to "小明", "bystander" to "0"))
            )
        )
    }

    @After
    fun stop() = driver.close()

    @Test
    fun todaysLessonOpensItsAttendance() {
        Navigator.showAttendanceManagement(main)
        // Waiting for the button, not just for the activity, makes sure the list's data has
        // arrived and a row is bound.
        driver.runUntil {
            driver.current is AttendanceManagementActivity &&
                driver.current!!.findViewById<RecyclerView>(R.id.mRecyclerView)?.findViewById<TextView>(R.id.attendanceBtn) != null
        }
        val list = driver.current!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        assertEquals("分数的加法", list.findViewById<TextView>(R.id.courseContentTV)!!.text.toString())
        assertEquals("未考勤", list.findViewById<TextView>(R.id.attendanceStateTV)!!.text.toString())

        list.findViewById<TextView>(R.id.attendanceBtn)!!.performClick()
        driver.runUntil {
            // The course name arrives by request, so the wait is for the text to be filled, not
            // just for the screen to open.
            driver.current is AttendanceDetailActivity &&
                driver.current!!.findViewById<TextView>(R.id.courseNametTV)?.text?.isNotEmpty() == true
        }
        val detail = driver.current!!
        assertEquals("五年级数学", detail.findViewById<TextView>(R.id.courseNametTV)!!.text.toString())
    }
}
