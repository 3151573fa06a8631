/*
 * Runs CourseCreateStudentManager on a course-creation bean seeded with one participant. The
 * student is removed in ClassCreateToAddStudentActivity, and the test checks what the manager
 * hands back when the page is left. The manager is built, given its completion listener, and then
 * shown. Leaving the page fires the listener with the edited bean and leaves getInstance returning
 * null.
 */
package com.dalvator.teacher.modules.management.course

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CommonCourseCreateBean
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The students of a course being created (CourseCreateStudentManager's page; only the kept-out
 * create page opens it): a formal student is removed, and the edited students go back on leaving.
 */
@RunWith(RobolectricTestRunner::class)
class ClassCreateToAddStudentActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun removedStudentIsHandedBack() {
        // The participants key 30001 matches the contact's contactUserId "30001".
        val students = CommonCourseCreateBean().apply { participants.put(30001, ContactBean(contactUserId = "30001", userNickName = "小明", remarkName = "小明")) }
        var handedBack: CommonCourseCreateBean? = null
        CourseCreateStudentManager(driver.loginAsTeacher(), false, students).setOnCompleteListener { handedBack = it }.show()
        driver.runUntil { driver.current is ClassCreateToAddStudentActivity && driver.find("小明") != null }
        var row = driver.find("小明")!!
        // Climbs from the name's text view to the direct child of the RecyclerView, so endIV below
        // is searched in this student's row only.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.endIV).performClick()
        driver.runUntil { driver.find("您还没有添加学生") != null }

        // The back button is what hands the bean back; the listener has already run by the next
        // line, with no runUntil in between.
        driver.current!!.findViewById<View>(R.id.titleBackImageView)!!.performClick()
        assertEquals(0, handedBack!!.participants.size())
        assertEquals(null, CourseCreateStudentManager.getInstance())
    }
}
