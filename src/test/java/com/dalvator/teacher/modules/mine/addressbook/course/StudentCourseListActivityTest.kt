/*
 * Drives the student lesson list and the evaluation page through AppDriver, against a stub server
 * whose store the tests seed first and inspect afterwards. The helper evaluateALesson seeds a
 * student and one schedule he took part in. It logs in, opens his list through Navigator, taps the
 * finished-lesson label and returns the evaluation activity. Each test then acts on that page and
 * checks the latest toast along with what reached the server.
 */
package com.dalvator.teacher.modules.mine.addressbook.course

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationOfStudentActivity
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.loginAsTeacherWithOpenGlEs2
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A student's lessons with the teacher (ARouter /page/student_course_list, opened from a course's
 * student), and the teacher's evaluation of a lesson he was in: stars, a recorded voice and words.
 */
@RunWith(RobolectricTestRunner::class)
class StudentCourseListActivityTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver, which
     * tearDown closes after the test.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    /** Seeds a finished lesson the student was in, opens his lessons and evaluates it: the evaluation page. */
    private fun evaluateALesson(): android.app.Activity {
        driver.server.addStudent("30002", "小红", "13800000088")
        // The lecturer is the seeded login user, and the participants list holds the student with
        // part_status "1", so this schedule is one the teacher taught with him in it.
        driver.server.store.table("course_schedules").add(mutableMapOf(
            "course_id" to "40001", "course_schedule_id" to "40002", "course_content" to "分数的加法",
            "course_time" to "2026-01-05 10:00:00", "course_end_time" to "2026-01-05 11:00:00",
            "lecture_teacher_id" to StartRoutes.SEEDED_USER_ID, "current_size" to "1",
            "participants" to listOf(mapOf("user_id" to "30002", "part_status" to "1"))
        ))
        // loginAsTeacherWithOpenGlEs2 returns the context Navigator starts from, so login has to
        // happen before the list can be opened.
        Navigator.showStudentCourseListActivity(driver.loginAsTeacherWithOpenGlEs2(), "小红", "30002", "实验小学", "三年级", null)
        driver.runUntil { driver.current is StudentCourseListActivity }
        val list = driver.current!!.window.decorView
        driver.runUntil { list.findText("分数的加法") != null }
        // After the lesson text shows, two more simulated seconds let the list settle before its
        // status label is tapped.
        driver.run(2000)
        // The tap goes on the finished label itself; the !! fails the test at once if no row
        // carries that label.
        list.findText("已上课")!!.performClick()
        driver.runUntil { driver.current is EvaluationOfStudentActivity }
        val page = driver.current!!
        // Lets the evaluation page finish starting up before the caller's first tap.
        driver.run(2000)
        return page
    }

    @Test
    fun aLessonTheStudentWasInIsEvaluatedWithStarsVoiceAndWords() {
        val page = evaluateALesson()
        // Two taps on controlImage, three simulated seconds apart, make the recording that
        // submitting needs; the second test shows that without it nothing is sent.
        page.findViewById<View>(R.id.controlImage).performClick()
        driver.run(3000)
        page.findViewById<View>(R.id.controlImage).performClick()
        page.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        page.findViewById<EditText>(R.id.evaluationTextView).setText("认真听讲")
        driver.run(1000)
        page.findViewById<View>(R.id.confirmButton).performClick()
        // Polls for the toast instead of waiting a fixed time, since a successful submit goes
        // through the temp-file upload before the save.
        driver.runUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "提交成功" }
        // single() fails unless exactly one evaluation row was stored, so a repeated submit would
        // fail the test too.
        val evaluation = driver.server.store.table("learn_situations").single()
        // The keys are read in order and compared with the student id, the schedule id, the stars
        // and the words; the rating of 4f must be stored as the string "4".
        assertEquals(listOf("30002", "40002", "4", "认真听讲"), listOf("studentID", "courseScheduleID", "star", "teacherComment").map { evaluation[it] })
        // The voice field only has to mention file_url, so this checks that a reference to the
        // uploaded file was sent, not its exact shape.
        assertEquals(true, evaluation["fileVoice"].toString().contains("file_url"))
    }

    @Test
    fun anEvaluationWithoutARecordingIsNotSent() {
        // Confirms straight away, with no recording made.
        evaluateALesson().findViewById<View>(R.id.confirmButton).performClick()
        driver.run(1000)
        assertEquals("请完成录音", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The check covers the upload request as well as the toast, so the refusal has to come
        // before any network call.
        assertEquals(false, driver.server.received.any { it.path == "biz_hq/edu/file/uploadTempFile" })
    }
}
