/*
 * One test gives a created lesson two students and opens the info page for student 30001 through
 * Navigator, with a bean built as the lesson's student row builds it. It taps the delete row and
 * then the 确定 menu item. Once the page finishes, the lesson's participants must hold only 30002.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseStudentInfoActivityTest : LoggedInTest() {

    @Test
    fun aStudentDeletedOnItsPageLeavesTheLesson() {
        val schedule = CourseSteps.createCourse(driver, main)
        CourseSteps.addStudents(schedule)
        // As a lesson's student row opens it (CourseEdit3Activity).
        val student = CourseStudentInfoBean("0", schedule["course_id"].toString(), schedule["course_schedule_id"].toString(),
            userId = "30001", isByStand = false, userRemarkName = "小明")
        // The page is handed the bean, not a lesson id, so it shows the name and ids given here.
        Navigator.showCourseStudentInfoActivity(main, student)
        driver.runUntil { driver.current is CourseStudentInfoActivity && CourseSteps.shows(driver.current!!, "小明") }
        val page = driver.current!!
        page.findViewById<View>(R.id.deleteLayout).performClick()
        CourseSteps.tapMenu(driver, "确定")
        // This waits for the page to close before reading the participants, since the close
        // follows the delete.
        driver.runUntil { page.isFinishing }
        // Of the two students addStudents put on the lesson, only the other one, 30002, remains.
        assertEquals(listOf("30002"), (schedule["participants"] as List<*>).map { (it as Map<*, *>)["participant_user_id"] })
    }
}
