/*
 * Robolectric tests of CourseCreateNewActivity, each opened fresh through Navigator or the home
 * page's 创建班课 button. openCreatePage waits for the activity and 300 ms of loading, and addStudents
 * taps past the add-student tip into the chosen menu item. create taps the create button, waits
 * for the server's course_schedules table to grow and returns the participant ids of its last row.
 * The series test instead plans lessons on CreateSeriesCourseOptActivity from the time row, then
 * returns to the create page before creating.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.dalvator.common.extensions.KV
import com.dalvator.common.view.SelectScheduleTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.constants.Key
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.coach.course.detail.CreateSeriesCourseOptActivity
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.platform.navigation.Navigator
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The create page (CourseCreateNew2Fragment): students picked from the address book or imported
 * from a course already taught go with the new course; its lessons take the name last given, and
 * the time row plans their days, start and length.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen: the lists lay out every row of the page.
@Config(qualifiers = "h2000dp")
class CourseCreatePageTest : LoggedInTest() {

    private fun openCreatePage(): CourseCreateNewActivity {
        Navigator.showCourseCreateNewActivity(main, 0.0, 0.0, 0.0)
        driver.runUntil { driver.current is CourseCreateNewActivity }
        // The 300 ms run lets the page's first load settle before a test taps it.
        driver.run(300)
        return driver.current as CourseCreateNewActivity
    }

    /** Opens the add-student menu past its tip and taps [item]. */
    private fun addStudents(page: CourseCreateNewActivity, item: String) {
        page.findViewById<View>(R.id.courseAddStudentLayout).performClick()
        // The tip dialog comes first; iKnowBtn dismisses it so that tapMenu can find the menu
        // item.
        driver.dialog!!.findViewById<View>(R.id.iKnowBtn).performClick()
        CourseSteps.tapMenu(driver, item)
    }

    /** Creates the course; returns the ids of the new lesson's students as the server keeps them. */
    private fun create(page: CourseCreateNewActivity): List<Any?> {
        // Counting rows first lets create work when rows already exist, as in the import test,
        // where a taught lesson is stored before the page opens.
        val before = driver.server.store.table("course_schedules").size
        page.findViewById<View>(R.id.courseCreateBtn).performClick()
        driver.runUntil { driver.server.store.table("course_schedules").size > before }
        // The new lesson's participants are read from the table's last row, the one added by this
        // create.
        return (driver.server.store.table("course_schedules").last()["participants"] as List<*>).map { (it as Map<*, *>)["participant_user_id"] }
    }

    @Test
    fun aStudentPickedFromTheAddressBookGoesWithTheNewCourse() {
        driver.server.addStudent("30031", "小红", "13800000031")
        val page = openCreatePage()
        addStudents(page, "正式生")
        CourseSteps.pickStudent(driver, page, "小红")
        driver.runUntil { CourseSteps.shows(page, "小红") }
        assertEquals(listOf("30031"), create(page))
    }

    @Test
    fun aCourseTypeKeptFromAnEarlierCreateButNoLongerOfferedIsNotSent() {
        // An earlier create kept the audio type, which this teacher's account does not offer.
        KV.set(Key.lastCourseType, "1")
        val page = openCreatePage()
        // The page falls back to the video icon rather than the stored type.
        assertTrue(page.findViewById<View>(R.id.videoCourseIcon).isSelected)
        create(page)
        // The request follows the page, not the stored key: priceType goes out as "0".
        assertEquals("0", driver.server.received.last { it.path == "biz_hq/edu/courses/createClassCourse" }.param("priceType"))
    }

    @Test
    fun theStudentsOfATaughtCourseAreImported() {
        val taught = CourseSteps.createCourse(driver, main)
        CourseSteps.addStudents(taught)
        // Moving the lesson 7,200,000 ms, two hours, into the past makes it a lesson already
        // taught, which the import list can then offer.
        CourseSteps.moveLesson(taught, System.currentTimeMillis() - 7_200_000L)
        val page = openCreatePage()
        addStudents(page, "从已上课程导入")
        val panel = CourseSteps.panel(driver, page, "USFCFM", "王老师的课")
        // The tap lands on the whole row holding the course title, not just the title text.
        CourseSteps.rowOf(CourseSteps.shown(panel, "王老师的课")!!).performClick()
        panel.findViewById<View>(R.id.completeTV).performClick()
        driver.runUntil { CourseSteps.shows(page, "小红") }
        // The imported ids are the two students addStudents put on the taught lesson, in that
        // order.
        assertEquals(listOf("30001", "30002"), create(page))
    }

    @Test
    fun renamingTheCourseRenamesItsPlannedLesson() {
        val page = openCreatePage()
        // The time row plans the course's lessons; the name given after it reaches them at the next tap.
        page.findViewById<View>(R.id.courseTimeLayout).performClick()
        page.findViewById<View>(R.id.courseNameLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("分数的加法")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        // One second lets the rename settle before the time row is tapped again.
        driver.run(1000)
        page.findViewById<View>(R.id.courseTimeLayout).performClick()
        // Only one lesson is planned here, so the table holds a single row after create.
        create(page)
        assertEquals("分数的加法", driver.server.store.table("course_schedules").single()["course_content"])
    }

    @Test
    fun aSeriesPlannedOnTheTimeRowReachesTheServerAsItsLessons() {
        driver.click("创建班课")
        driver.runUntil { driver.current is CourseCreateNewActivity }
        val page = driver.current as CourseCreateNewActivity
        page.findViewById<View>(R.id.courseTimeLayout).performClick()
        driver.runUntil { driver.current is CreateSeriesCourseOptActivity }
        val plan = driver.current as CreateSeriesCourseOptActivity
        // The weekday after the start's too; 10:00 for 90 minutes; three lessons, the second renamed.
        val weekdays = CourseSteps.views(plan.window.decorView).filterIsInstance<CheckBox>()
        // The box after the first checked one is checked too; the % 7 wraps round, so if index 6
        // is the first checked, (6 + 1) % 7 = 0 picks the first box.
        weekdays[(weekdays.indexOfFirst { it.isChecked } + 1) % 7].performClick()
        plan.findViewById<View>(R.id.courseDurationLayout).performClick()
        // The dialog's pickers are taken in order: the first sets the hour, the third the length,
        // and the second is left as it is.
        val (hour, _, length) = CourseSteps.views(driver.dialog!!.window!!.decorView).filterIsInstance<NumberPicker>()
        hour.value = 10
        // The length picker's value is a position in durations, so 90 minutes is set by its index,
        // not by the number 90.
        length.value = SelectScheduleTimeView.durations.indexOf(90)
        driver.dialog!!.findViewById<View>(R.id.wheelConfirmTextView).performClick()
        // Each tap adds a lesson to the one the plan starts with, making three; the 600 ms after
        // each tap lets the new row show before the next tap.
        repeat(2) { plan.findViewById<View>(R.id.addScheduleLayout).performClick(); driver.run(600) }
        // Lessons are named after the course plus a numbered suffix, and only the second lesson's
        // name row is tapped.
        CourseSteps.rowOf(CourseSteps.shown(plan.window.decorView, "王老师的课 - 第2讲")!!).findViewById<View>(R.id.courseNameLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("分数的比较")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        plan.onBackPressed()
        driver.destroy(plan)
        driver.runUntil { driver.current === page }
        // The 90 minutes chosen are shown as 1.5小时 at the end of the time row.
        assertTrue(page.findViewById<TextView>(R.id.courseTimeValueTV).text.endsWith("1.5小时  班课"))
        create(page)
        val lessons = driver.server.store.table("course_schedules")
        // Only the second lesson was renamed; the first and third keep their planned names.
        assertEquals(listOf("王老师的课", "分数的比较", "王老师的课 - 第3讲"), lessons.map { it["course_content"] })
        // The server's times put a space between date and time, which is replaced by T so that
        // LocalDateTime.parse accepts them.
        fun times(key: String) = lessons.map { LocalDateTime.parse(it[key].toString().replace(' ', 'T')) }
        val starts = times("course_time")
        // With two weekdays a day apart, the lessons fall on days 0 and 1 of the first week, then
        // on day 7 when the first weekday comes round again.
        assertEquals(listOf(0L, 1L, 7L), starts.map { ChronoUnit.DAYS.between(starts[0], it) })
        assertEquals(10, starts[0].hour)
        // Each end time is its start plus the 90 minutes picked.
        assertEquals(starts.map { it.plusMinutes(90) }, times("course_end_time"))
    }
}
