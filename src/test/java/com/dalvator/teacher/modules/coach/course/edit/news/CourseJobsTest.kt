/*
 * Drives the logged-in teacher app through a course's life against a stub server. Each test first
 * creates a course with CourseSteps.createCourse. It then opens a screen through Navigator or by
 * clicking a view, and uses driver.runUntil to pump the app until the awaited screen, text or
 * stored value appears. Only then does it check the requests in driver.server.received or the rows
 * in driver.server.store. The tests share only the inherited driver and main activity. Every test
 * but the first calls single() on course_schedules, so it also checks that createCourse left
 * exactly one schedule.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.app.Activity
import android.os.Looper
import android.view.View
import com.dalvator.common.extensions.KV
import com.dalvator.common.utils.TimeUtils
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.CourseApplyFotInterActivity
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.EvaluationOfStudentNewActivity
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The course jobs: a course created on the create page reaches the server and shows in the
 * teaching centre's list, its detail page, entering its live class, the students' applications
 * and a student's evaluation.
 */
@RunWith(RobolectricTestRunner::class)
class CourseJobsTest : LoggedInTest() {

    /**
     * Polled inside runUntil conditions, so it is evaluated again each time the app is pumped, not
     * just once.
     */
    private fun shows(activity: Activity, text: String) = CourseSteps.shows(activity, text)

    /**
     * Fills in and submits the create page from main; the result is read like a stored schedule
     * row, by keys such as course_time and course_schedule_id.
     */
    private fun createCourse() = CourseSteps.createCourse(driver, main)

    @Test
    fun createdCourseReachesTheServerAndShowsInTheTeachingCentre() {
        // The start time as the create flow stored it, kept as a string so the expected date and
        // clock text can be built from it below.
        val start = createCourse()["course_time"].toString()
        // single() fails if the create request went out zero times or more than once, so this also
        // checks that one submit sends one request.
        val sent = driver.server.received.single { it.path == "biz_hq/edu/courses/createClassCourse" }
        assertEquals("王老师的课", sent.param("courseName"))
        assertEquals(StartRoutes.SEEDED_USER_ID, sent.param("teacherID"))
        driver.runUntil { shows(main, "王老师的课") }
        // Climbs from the text view showing the course name to its list row and reads that row's
        // info line. In the yyyy-MM-dd HH:mm:ss form parsed elsewhere here, start.substring(11,
        // 16) is the HH:mm part of the start.
        val info = CourseSteps.rowOf(CourseSteps.shown(main.window.decorView, "王老师的课")!!).findViewById<android.widget.TextView>(R.id.courseInfoTV)
        // Its number, day, start and length.
        assertTrue(info.text.startsWith("第1讲 ${TimeUtils.getMDSlashStr(start)}  ${start.substring(11, 16)}·1小时 "))
    }

    @Test
    fun courseDetailShowsTheSchedule() {
        createCourse()
        val schedule = driver.server.store.table("course_schedules").single()
        val id = schedule["course_schedule_id"].toString()
        Navigator.showCourseDetail2Activity(main, id, "王老师的课", false)
        // Waits for the activity on its own first, so driver.current!! in the next wait is never
        // null.
        driver.runUntil { driver.current is CourseDetailNew2Activity }
        driver.runUntil { shows(driver.current!!, "王老师的课") }
        // Matching on the same id shows the detail page asked for the schedule it was opened with,
        // not just any schedule.
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/courses/scheduleDetail" && it.param("courseScheduleID") == id })
    }

    @Test
    fun enteringTheLiveClassFromTheCourseHandsOnToTheLiveClass() {
        // Stored before the course is made and the button clicked, so the value is already in KV
        // when the click is handled.
        KV.set("key_is_jump_device_check2", true)
        createCourse()
        driver.runUntil { shows(main, "王老师的课") }
        val schedule = driver.server.store.table("course_schedules").single()
        // isShown skips enter buttons that exist in the hierarchy but are hidden, so the click
        // lands on a visible one; the id comes from the com.dalvator.wuyiteacher R class.
        CourseSteps.views(main.window.decorView).first { it.id == com.dalvator.wuyiteacher.R.id.enterCliveClassBtn && it.isShown }.performClick()
        // Polls for up to 15 s of wall-clock time: each round sleeps 5 ms and advances the main
        // looper by 50 ms, and the loop stops as soon as Robolectric records a started activity.
        val end = System.currentTimeMillis() + 15000
        while (shadowOf(driver.app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // peekNextStartedActivity above leaves the intent in place, so this call still returns it;
        // !! fails here if the deadline passed with nothing started.
        val intent = shadowOf(driver.app).nextStartedActivity!!
        assertEquals(SCLiveBroadCastActivity::class.java.name, intent.component!!.className)
        // Both extras must equal the ids of the one stored schedule, so the live class is opened
        // for the course that was clicked.
        assertEquals(schedule["course_schedule_id"], intent.extras!!.getString("course_schedule_Id"))
        assertEquals(schedule["course_id"], intent.extras!!.getString("course_id"))
    }

    @Test
    fun agreeingToAnApplicationAddsTheStudentToTheSchedule() {
        createCourse()
        val schedule = driver.server.store.table("course_schedules").single()
        val id = schedule["course_schedule_id"].toString()
        // A student's application, as the students' app sends it.
        driver.server.store.table("applicants").add(
            mutableMapOf("course_schedule_id" to id, "user_id" to "30001", "user_nick_name" to "小明", "paid" to 1)
        )
        // Opens the applicants screen for the same schedule id the seeded application names.
        Navigator.showCourseApplyForInterActivity(main, id)
        // Both checks share one condition, so shows is only called once the applicants page is in
        // front.
        driver.runUntil { driver.current is CourseApplyFotInterActivity && shows(driver.current!!, "小明") }
        driver.current!!.findViewById<View>(R.id.agreeIV)!!.performClick()
        // Reads the schedule map taken before the click, so it relies on the stub server updating
        // that row in place when it handles the agreement.
        driver.runUntil { (schedule["participants"] as List<*>).isNotEmpty() }
        val sent = driver.server.received.single { it.path == "biz_hq/edu/v1/courses/processApplicantsForJoinCourseSchedule" }
        // The applicant id and the paid flag come from the seeded row (user_id 30001, paid 1);
        // pass is 1 for the agree button.
        assertEquals(listOf("30001", "1", "1"), listOf(sent.param("applicantID"), sent.param("paidApplicant"), sent.param("pass")))
        // After processing, the applicant's row must leave the page.
        driver.runUntil { !shows(driver.current!!, "小明") }
    }

    @Test
    fun scoringAStudentIsKeptAndShown() {
        createCourse()
        val id = driver.server.store.table("course_schedules").single()["course_schedule_id"].toString()
        Navigator.showEvaluationOFStudentActivity(main, "30001", id, "小明", false)
        // Waits for the score prompt, so the page has loaded before the score is set directly.
        driver.runUntil { driver.current is EvaluationOfStudentNewActivity && shows(driver.current!!, "1-100分") }
        // What the score picker does with the score chosen.
        (driver.current as EvaluationOfStudentNewActivity).evaluateScheduleStudent(85, null, null, null)
        driver.runUntil { shows(driver.current!!, "85分") }
        // The score is stored as the string "85", not as the Int passed to the page.
        assertEquals("85", driver.server.store.table("schedule_reports").single()["score"])
    }

    @Test
    fun changingTheDurationMovesTheScheduleEndAndShowsInTheTeachingCentre() {
        createCourse()
        val schedule = driver.server.store.table("course_schedules").single()
        Navigator.showEditCourseTime(main, schedule["course_schedule_id"].toString())
        // Waits for 1小时, the length createCourse gives the course, so the page has loaded before
        // the duration changes.
        driver.runUntil { driver.current is CourseEditTimeActivity && shows(driver.current!!, "1小时") }
        // What the duration picker does with 90 minutes.
        (driver.current as CourseEditTimeActivity).requestEditCourseTime(null, 90)
        // Waits for the edit request before the stored times are read.
        driver.runUntil { driver.server.received.any { it.path == "biz_hq/edu/courses/editSchedule" } }
        // Parsed once outside the wait, so the start time is taken to be unchanged by the edit.
        val start = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(schedule["course_time"].toString())!!.time
        // Compares milliseconds: 90 minutes × 60,000 ms = 5,400,000 ms between the stored end and
        // start.
        driver.runUntil {
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(schedule["course_end_time"].toString())!!.time - start == 90 * 60_000L
        }
        // Finishing the edit page returns to main, where the list row must now read 1.5小时 for 90
        // minutes.
        driver.current!!.finish()
        driver.runUntil {
            // shows is checked first, so shown(...)!! only runs once the name is on screen.
            shows(main, "王老师的课") && CourseSteps.rowOf(CourseSteps.shown(main.window.decorView, "王老师的课")!!)
                .findViewById<android.widget.TextView>(R.id.courseInfoTV).text.contains("·1.5小时 ")
        }
    }
}
