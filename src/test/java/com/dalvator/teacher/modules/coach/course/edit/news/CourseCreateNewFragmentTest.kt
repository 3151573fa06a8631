/*
 * One test puts CourseCreateNewFragment into CourseCreateNewActivity's content_layout, replacing
 * what was there. It renames the course through the name dialog and taps create. Once the host
 * activity finishes, the createClassCourse request must carry the new name.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseCreateNewFragmentTest : LoggedInTest() {

    @Test
    fun aCourseRenamedOnTheOlderCreatePageReachesTheServer() {
        // Nothing shows this page: it is hosted where CourseCreateNewActivity hosts its successor.
        Navigator.showCourseCreateNewActivity(main, 0.0, 0.0, 0.0)
        driver.runUntil { driver.current is CourseCreateNewActivity }
        val host = driver.current as CourseCreateNewActivity
        val fragment = CourseCreateNewFragment.newInstance()
        // replace removes what the activity had put in content_layout, so only this fragment's
        // views answer the taps below. commitNow makes requireView usable at once.
        host.supportFragmentManager.beginTransaction().replace(R.id.content_layout, fragment).commitNow()
        // The 300 ms run lets the fragment finish its first load before its rows are tapped.
        driver.run(300)
        fragment.requireView().findViewById<View>(R.id.courseNameLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("分数的加法")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        fragment.requireView().findViewById<View>(R.id.courseCreateBtn).performClick()
        // The host finishing after the create tap is what the test waits on before reading the
        // request.
        driver.runUntil { host.isFinishing }
        assertEquals("分数的加法", driver.server.received.single { it.path == "biz_hq/edu/courses/createClassCourse" }.param("courseName"))
    }
}
