/*
 * Drives the teacher app through AppDriver and checks course pages against the rows in the
 * server's store, which the app's requests read and change. Most tests seed today's course with
 * courseToday, then edit those same row maps to set up a case, such as a past lesson time, a
 * teaching method or another participant format. They open a page by a click or by Navigator and
 * wait with runUntil on the current activity and the text it shows. Courses made on the create
 * page come from CourseSteps. Assertions read view texts or the store's tables, and the driver is
 * closed after each test.
 */
package com.dalvator.teacher.modules.management.course

import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.SelectScheduleTimeView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.course.edit.news.CourseCreateNewActivity
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditNew2Activity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.courseToday
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.openCoursePage
import com.dalvator.teacher.modules.management.scrollTo
import com.dalvator.teacher.modules.teachingcenter.CourseCalendarActivity
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Class courses from the management tab: today's course opens its page, which is renamed on the
 * stand-in (a finished one is not), gets a new schedule, and lists its classes when it is taught by
 * two teachers, and is deleted before it begins; a course made on the create page shows its settings;
 * the organisation's courses listed and searched by teacher; a schedule of another's course shows its students.
 */
@RunWith(RobolectricTestRunner::class)
class ClassCourseEditActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun courseOfTheTabIsRenamed() {
        // The course map is the store's row, so a rename that reaches the server shows up in it.
        val (course, _) = driver.courseToday()
        driver.loginAsTeacher()
        // The course may lie below the fold of the tab, so the shown lists are scrolled until its
        // name appears before it is clicked.
        driver.scrollTo("五年级数学")
        driver.click("五年级数学")
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("五年级数学") != null }
        driver.current!!.findViewById<View>(R.id.courseNameLayout)!!.performClick()
        driver.runUntil { driver.dialog != null }
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("五年级数学提高班")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()

        // The value text changes only once the rename request returns; the store row is then
        // checked for the same name.
        driver.runUntil { driver.current!!.findViewById<TextView>(R.id.courseNameValueTV)!!.text.toString() == "五年级数学提高班" }
        assertEquals("五年级数学提高班", course["course_name"])
    }

    @Test
    fun lessonOfACourseMadeOnTheCreatePageOpensFromTheCoursePage() {
        val main = driver.loginAsTeacher()
        // createCourse gives a lesson row whose course_id names the new course, which is opened
        // directly by Navigator.
        val lesson = CourseSteps.createCourse(driver, main)
        Navigator.showClassCourseEdit(main, lesson["course_id"].toString())
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("王老师的课") != null }
        // The lesson's row starts off screen, so the list is scrolled to it before the click.
        driver.scrollTo("第 1 讲")
        driver.click("第 1 讲")
        driver.runUntil { driver.current is CourseEditNew2Activity }
    }

    @Test
    fun coursePageShowsTheSettingsMadeOnTheCreatePage() {
        val main = driver.loginAsTeacher()
        // openCreateSettings gives the create page and the settings page opened from it.
        val (create, settings) = CourseSteps.openCreateSettings(driver, main)
        settings.findViewById<View>(R.id.gradeLayout).performClick()
        driver.click("三年级")
        driver.click("语文")
        // Grade and subject are picked in a dialog that its finish button closes.
        driver.dialog!!.findViewById<View>(R.id.selectFinishTextView).performClick()
        settings.findViewById<View>(R.id.titleRightButton).performClick()
        // The settings page must finish before the create page's controls are tapped.
        driver.runUntil { settings.isFinishing }
        create.findViewById<View>(R.id.allPublicCheckBox).performClick()
        create.findViewById<View>(R.id.payForCommunicationSwitch).performClick()
        create.findViewById<View>(R.id.courseCreateBtn).performClick()
        // The course row appears in the store only once the create request lands, and single()
        // then requires exactly one course.
        driver.runUntil { driver.server.store.table("courses").isNotEmpty() }
        Navigator.showClassCourseEdit(main, driver.server.store.table("courses").single()["course_id"].toString())
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("王老师的课") != null }
        val page = driver.current!!
        // 课程类型, 公开课程, 代学生缴费, 年级学科; a video course may be given more lessons.
        assertEquals(listOf("视频课", "是", "是", "三年级 语文"), listOf(R.id.courseTypeValueTV, R.id.publicValueTV, R.id.payForCommunicationValueTV, R.id.gradeAndSubjectValueTV)
            .map { page.findViewById<TextView>(it).text.toString() })
        assertTrue(page.findViewById<View>(R.id.addScheduleTV).isShown)
    }

    @Test
    fun finishedCourseIsNotRenamed() {
        val (_, lesson) = driver.courseToday()
        // Moving the only lesson into the past makes the course count as finished, so tapping its
        // name must open no dialog.
        lesson["course_time"] = "2020-01-01 10:00:00"
        lesson["course_end_time"] = "2020-01-01 11:00:00"
        driver.openCoursePage()
        driver.current!!.findViewById<View>(R.id.courseNameLayout)!!.performClick()
        // Nothing can be awaited here, so a fixed 500 ms runs before checking that no dialog came
        // up.
        driver.run(500)
        assertEquals(null, driver.dialog)
    }

    /**
     * An admin of the organisation creates a course for its teacher 李老师: the organisation's list
     * shows it beside the admin's own, and a search by the teacher's name finds it alone.
     */
    @Test
    fun courseIsFoundBySearch() {
        val store = driver.server.store
        // The seeded user gets an admin role in its only organisation, and a second user in that
        // organisation is added as the teacher the new course is made for.
        val admin = store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!
        @Suppress("UNCHECKED_CAST")
        val org = (admin["orgs"] as List<Map<String, Any?>>).single()
        // org + pair builds a new map, so the role list goes back into the user row inside a fresh
        // orgs list.
        admin["orgs"] = listOf(org + ("roles" to listOf(mapOf("role_id" to "1", "role_name" to "管理员"))))
        store.table("users").add(mutableMapOf("user_id" to "10002", "user_nick_name" to "李老师", "orgs" to listOf(org)))
        driver.courseToday()
        val main = driver.loginAsTeacher(1)
        Navigator.showCourseCreateNewActivity(main, 0.0, 0.0, 0.0)
        driver.runUntil { driver.current is CourseCreateNewActivity }
        // A fixed 300 ms lets the create page load before its teacher picker is opened.
        driver.run(300)
        val create = driver.current as CourseCreateNewActivity
        create.findViewById<View>(R.id.courseSelectTeacherLayout)!!.performClick()
        // The teacher is picked in the panel opened under the fragment tag
        // TeacherSelectFragmentManager, by clicking the row that shows the teacher's name.
        CourseSteps.rowOf(CourseSteps.shown(CourseSteps.panel(driver, create, "TeacherSelectFragmentManager", "李老师"), "李老师")!!).performClick()
        create.findViewById<View>(R.id.courseCreateBtn)!!.performClick()
        driver.click("我知道了")
        driver.runUntil { create.isFinishing }

        // The main page's course list fills after the create page closes, so its more link is
        // waited for before tapping.
        driver.runUntil { main.findViewById<View>(R.id.courseListMoreTV) != null }
        main.findViewById<View>(R.id.courseListMoreTV)!!.performClick()
        driver.runUntil { driver.current is ClassCourseMoreActivity && driver.find("王老师的课") != null && driver.find("五年级数学") != null }
        driver.current!!.findViewById<View>(R.id.searchContainerLayout)!!.performClick()
        driver.runUntil { driver.current is SearchClassCourseActivity }
        val keyword = driver.current!!.findViewById<EditText>(R.id.keywordET)!!
        keyword.setText("李老师")
        // The search runs on the keyboard's search action, not while typing.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        driver.runUntil { driver.find("王老师的课") != null }
        // A search by the other teacher's name keeps only the course made for that teacher, so
        // today's course, taught by the logged-in user, is left out.
        assertEquals(null, driver.find("五年级数学"))
        driver.click("王老师的课")
        driver.runUntil { driver.current is ClassCourseEditActivity }
    }

    @Test
    fun courseNotBegunIsDeletedWithItsLessons() {
        val main = driver.loginAsTeacher()
        val lesson = CourseSteps.createCourse(driver, main)
        // Tomorrow's lesson: the course has not begun, so it may be deleted.
        CourseSteps.moveLesson(lesson, System.currentTimeMillis() + 86_400_000L)
        Navigator.showClassCourseEdit(main, lesson["course_id"].toString())
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("删除班课") != null }
        val page = driver.current!!
        driver.click("删除班课")
        driver.click("确定")
        driver.runUntil { page.isFinishing }
        // Both tables end empty: deleting the course also removes its lessons from the store.
        assertEquals(listOf(0, 0), listOf("courses", "course_schedules").map { driver.server.store.table(it).size })
    }

    @Test
    fun scheduleIsAddedFromTheCoursePageAndListedInTheTeachingCentre() {
        val (_, first) = driver.courseToday()
        val today = TimeUtils.getCurrYMDStr()
        // The seeded lesson now starts at 21:00, an hour before the one added below.
        first["course_time"] = "$today 21:00:00"
        driver.openCoursePage()
        driver.current!!.findViewById<View>(R.id.addScheduleTV)!!.performClick()
        driver.runUntil { driver.current is AddScheduleToClassCourseActivity }
        val save = driver.current!!.findViewById<View>(R.id.titleRightButton)!!
        // Each field is asked for in turn before anything is sent.
        for ((field, missing) in listOf(R.id.startDateLayout to "请选择开始日期", R.id.courseDurationLayout to "请选择开始时间")) {
            save.performClick()
            assertEquals(missing, ShadowToast.getTextOfLatestToast())
            driver.current!!.findViewById<View>(field)!!.performClick()
            driver.runUntil { driver.dialog != null }
            // The lesson starts at 22:00 and lasts 45 minutes.
            if (field == R.id.courseDurationLayout) {
                // The time dialog holds three NumberPickers, and the second is left as it is.
                val (hour, _, length) = CourseSteps.views(driver.dialog!!.window!!.decorView).filterIsInstance<NumberPicker>()
                hour.value = 22
                // The length wheel is set by index, so the index of 45 in
                // SelectScheduleTimeView.durations picks a 45-minute lesson.
                length.value = SelectScheduleTimeView.durations.indexOf(45)
            }
            driver.dialog!!.findViewById<View>(R.id.wheelConfirmTextView).performClick()
        }
        save.performClick()

        val schedules = driver.server.store.table("course_schedules")
        // The new schedule is added after the seeded one, so it is at index 1 once the table holds
        // two.
        driver.runUntil { schedules.size == 2 }
        // 22:00 plus 45 minutes gives the end time 22:45. The content is the course name, and the
        // participants are the same list as the seeded lesson's.
        assertEquals(listOf("五年级数学", "$today 22:00:00", "$today 22:45:00", listOf(mapOf("user_id" to "30001", "user_name" to "小明", "bystander" to "0"))),
            listOf("course_content", "course_time", "course_end_time", "participants").map { schedules[1][it] })
        // The teaching centre's calendar row of the new lesson: its number, start, length and students.
        driver.runUntil { driver.current is ClassCourseEditActivity }
        // Finishing the course page returns to the main activity, from which the teaching centre's
        // calendar is reached.
        driver.current!!.finish()
        driver.runUntil { driver.current is MainActivity }
        driver.current!!.findViewById<View>(R.id.allCourseTV)!!.performClick()
        driver.runUntil { driver.current is ClassCourseMoreActivity }
        driver.current!!.findViewById<View>(R.id.calendarBtn)!!.performClick()
        driver.runUntil { driver.current is CourseCalendarActivity && driver.find("五年级数学") != null }
        val info = CourseSteps.rowOf(driver.find("五年级数学")!!).findViewById<TextView>(R.id.courseInfoTV).text.toString()
        // The new lesson is the course's second, so the row starts 第2讲, then the month and day
        // from TimeUtils, the start 22:00, 45 minutes and one student.
        assertEquals("第2讲 ${TimeUtils.getMDSlashStr("$today 22:00:00")}  22:00·45分钟 1学生", info)
    }

    @Test
    fun doubleTeacherCourseListsItsClasses() {
        val (course, _) = driver.courseToday()
        // Teaching method 2, together with a second course whose main_course_id is 7002, makes the
        // student entry open a list that holds that class course.
        course["teaching_method"] = "2"
        driver.server.store.table("courses").add(mutableMapOf("course_id" to "7003", "course_name" to "五年级数学一班", "main_course_id" to "7002", "taught_by_user_id" to course["taught_by_user_id"]))
        driver.openCoursePage()
        driver.current!!.findViewById<View>(R.id.courseAddStudentLayout)!!.performClick()
        driver.runUntil { driver.current is StudentClassCourseListActivity }
        driver.click("五年级数学一班")
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("五年级数学一班") != null }
    }

    @Test
    fun scheduleOfAnotherCourseShowsItsStudents() {
        val (_, lesson) = driver.courseToday()
        // For this page the participants are given with participant_user_id and user_nick_name
        // keys, not the user_id form that courseToday writes.
        lesson["participants"] = listOf(mapOf("participant_user_id" to "30001", "user_nick_name" to "小明", "bystander" to "0"))
        // The page is opened by schedule id 9002 and must list the student by name.
        Navigator.showCourseDetailByDoubleTeacherCourseActivity(driver.loginAsTeacher(), "9002")
        driver.runUntil { driver.current is CourseScheduleDetailForOtherCourseActivity }
        driver.scrollTo("小明")
    }
}
