/*
 * Checks the student picker for formal students: a pick is handed to the current course edit
 * session on confirm, a pick survives the list reloading, and students without a name are listed
 * last. The shared `course` field is set by openAndPick and read by confirmHandsOverXiaoHong, so
 * the two are called in that order.
 */
package com.dalvator.teacher.modules.coach.course.addstudent

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.coach.course.detail.CourseEditLiveData
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.modules.mine.bean.ContactBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseAddStudentActivityTest : LoggedInTest() {

    /**
     * Adds 小红 (30031) to the server before login, so the address book has her when the screen
     * loads.
     */
    override fun beforeLogin() = driver.server.addStudent("30031", "小红", "13800000031")

    private lateinit var course: CourseEditLiveData

    /** Opens the screen for formal students and picks 小红 in it. */
    private fun openAndPick(): CourseAddStudentActivity {
        // What a create page hands over before it opens the screen for formal students.
        course = CourseEditLiveData().also { CourseEditLiveData.setCurrCourseEditLiveData(it) }
        // Opens the screen as a create page does, asking for formal students.
        main.startActivity(Intent(main, CourseAddStudentActivity::class.java)
            .putExtra(CourseAddStudentActivity.KEY_OF_STUDENT_TYPE, CourseAddStudentActivity.TYPE_ADD_FORMAL_STUDENT))
        driver.runUntil { driver.current is CourseAddStudentActivity && CourseSteps.shows(driver.current!!, "小红") }
        val page = driver.current as CourseAddStudentActivity
        CourseSteps.tapRow(page, "小红")
        return page
    }

    /** Confirms on [page] and checks that 小红 is handed to the course. */
    private fun confirmHandsOverXiaoHong(page: CourseAddStudentActivity) {
        page.findViewById<View>(R.id.titleRightButton).performClick()
        driver.runUntil { page.isFinishing }
        assertEquals(listOf("30031"), course.formalStudentIdList.value!!.map { (it as ContactBean).contactUserId })
    }

    @Test
    fun aStudentPickedFromTheAddressBookIsHandedToTheCourse() = confirmHandsOverXiaoHong(openAndPick())

    @Test
    fun aStudentPickedBeforeTheListReloadsIsStillHandedToTheCourse() {
        val page = openAndPick()
        // What a pull on the list, or a student added from it, does.
        val list = page.findViewById<RecyclerView>(R.id.studentListRecycleView)!!.adapter as BaseAdapter
        // Keeps the adapter's current list to tell when a reload has replaced it.
        val before = list.data
        page.refreshData()
        // Compares by identity: the reload counts as done once the adapter holds a different list
        // object, even one with equal contents.
        driver.runUntil { list.data !== before }
        // The pick made before the reload must still be handed over.
        confirmHandsOverXiaoHong(page)
    }

    @Test
    fun studentsWithoutANameAreListedAfterTheNamedOnes() {
        // Added after login, so these two rows come from the server when the screen loads.
        driver.server.addStudent("30032", "", "13800000032")
        driver.server.addStudent("30033", "安安", "13800000033")
        CourseEditLiveData.setCurrCourseEditLiveData(CourseEditLiveData())
        main.startActivity(Intent(main, CourseAddStudentActivity::class.java)
            .putExtra(CourseAddStudentActivity.KEY_OF_STUDENT_TYPE, CourseAddStudentActivity.TYPE_ADD_FORMAL_STUDENT))
        driver.runUntil { driver.current is CourseAddStudentActivity && CourseSteps.shows(driver.current!!, "安安") }
        val list = driver.current!!.findViewById<RecyclerView>(R.id.studentListRecycleView)!!.adapter as BaseAdapter
        // 安安 and 小红 come first; the nameless 30032 comes last although it was added before 安安.
        assertEquals(listOf("30033", "30031", "30032"), list.data.map { (it as ContactBean).contactUserId })
    }
}
