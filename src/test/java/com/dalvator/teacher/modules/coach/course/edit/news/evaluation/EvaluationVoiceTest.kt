/*
 * Records a voice evaluation for student 30001 of a freshly created course and checks that it is
 * uploaded and kept. The hold-to-talk button gets a press, 2000 ms of app time and a release. The
 * server's schedule_reports row must then hold one voice whose URL points into the stub server's
 * uploads, and the upload request must carry a non-empty binaryFile.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.evaluation

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvaluationVoiceTest : LoggedInTest() {

    /**
     * Builds a raw MotionEvent at (10, 10) inside the view, with down time 0, so press and release
     * reach the button's own touch handling.
     */
    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, 10f, 0))

    @Test
    fun aRecordedVoiceIsUploadedAndKeptWithTheStudentsReport() {
        val schedule = CourseSteps.createCourse(driver, main)
        Navigator.showEvaluationOFStudentActivity(main, "30001", schedule["course_schedule_id"].toString(), "小明", false)
        driver.runUntil { driver.current is EvaluationOfStudentNewActivity && CourseSteps.shows(driver.current!!, "按住  说话") }
        val button = driver.current!!.findViewById<View>(R.id.recordButton)
        touch(button, MotionEvent.ACTION_DOWN)
        driver.run(2000)
        touch(button, MotionEvent.ACTION_UP)
        driver.runUntil { driver.server.store.table("schedule_reports").any { (it["voices"] as List<*>).isNotEmpty() } }
        val voice = (driver.server.store.table("schedule_reports").single()["voices"] as List<*>).single() as Map<*, *>
        assertTrue(voice["file_url"].toString().startsWith(driver.server.baseUrl + "uploads/"))
        assertTrue(driver.server.received.single { it.path == "biz_hq/edu/file/uploadTempFile" }.files["binaryFile"]!!.length() > 0)
    }
}
