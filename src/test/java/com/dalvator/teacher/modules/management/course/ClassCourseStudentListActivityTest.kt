/*
 * Drives a class course's student list through the driver's app and server. One test reaches the
 * list from the course edit page and removes the one student listed. The other opens the list
 * directly and adds a contact picked from the address book. Each test seeds data with courseToday
 * and logs in as the teacher. Before every click it polls runUntil until both the expected
 * activity and a known text are shown.
 */
package com.dalvator.teacher.modules.management.course

import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.courseToday
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A class course's students, opened from its page; one taken out of the course on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClassCourseStudentListActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun studentIsTakenOutOfTheCourse() {
        // The second part of courseToday's result is kept so that the final assertion can read its
        // "participants" entry after the removal.
        val (_, schedule) = driver.courseToday()
        Navigator.showClassCourseEdit(driver.loginAsTeacher(), "7002")
        // Waiting for the course name as well as the activity keeps the click below from landing
        // before the page has loaded its data.
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("五年级数学") != null }
        driver.current!!.findViewById<View>(R.id.courseAddStudentLayout)!!.performClick()
        driver.runUntil { driver.current is ClassCourseStudentListActivity && driver.find("小明") != null }
        // endIV is looked up on the whole activity, so this clicks the first one in the view tree;
        // with "小明" as the one row, that is his.
        driver.current!!.findViewById<View>(R.id.endIV)!!.performClick()

        driver.runUntil { driver.find("该班课还没有学生") != null }
        // The expected value is an empty List, so a missing entry would fail too: assertEquals
        // does not treat null as equal to an empty list.
        assertEquals(emptyList<Any>(), schedule["participants"])
    }

    @Test
    fun studentAddedFromTheAddressBookIsListed() {
        // The contact is added to the server before the page opens, so it is already there for the
        // picker to offer.
        driver.server.addStudent("30031", "小红", "13800000031")
        driver.courseToday()
        Navigator.showClassCourseStudentList(driver.loginAsTeacher(), "7002")
        driver.runUntil { driver.current is ClassCourseStudentListActivity && driver.find("小明") != null }
        val page = driver.current as ClassCourseStudentListActivity
        page.findViewById<View>(R.id.titleRightImageView)!!.performClick()
        driver.click("正式生")
        CourseSteps.pickStudent(driver, page, "小红")
        // All three conditions must hold at once: the picker dialog is gone, and the new row shows
        // both the name and the phone number with its "手机号:" prefix.
        driver.runUntil { driver.dialog == null && driver.find("小红") != null && driver.find("手机号:13800000031") != null }
    }
}
