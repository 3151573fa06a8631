/*
 * Robolectric tests of a lesson's edit page and the pages it leads to, all run against one lesson
 * that the @Before method creates on the fake server. openEditPage opens CourseEditNew2Activity
 * for that lesson and waits for its title. openStudentDetail and openMaterials build on it to
 * reach a student's detail dialog or the materials panel. Tests change the stored schedule map
 * before opening a page to set the lesson's state, such as its start time, price, teaching method
 * or participants. They then wait on the same map, or on the server's received requests, to see
 * what the page sent.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.homeworknew.AssignsHomeworkActivity
import com.dalvator.teacher.modules.homeworknew.AssignsHomeworkNextActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStudentDurationAction
import com.dalvator.teacher.modules.management.scrollTo
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.platform.navigation.Navigator
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Editing a lesson from its edit page: its name, deleting it, the more-settings page, removing a
 * student, adding materials; a finished lesson's report and who was in class.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen: the lists lay out every row of the page.
@Config(qualifiers = "h2000dp")
class CourseEditJobsTest : LoggedInTest() {

    /**
     * createCourse sets this before each test, so every test works on its own newly created
     * lesson.
     */
    private lateinit var schedule: MutableMap<String, Any?>

    @Before
    fun createCourse() {
        schedule = CourseSteps.createCourse(driver, main)
    }

    /**
     * This is a getter, so it reads the current test's lesson id each time it is used.
     */
    private val id get() = schedule["course_schedule_id"].toString()

    private fun openEditPage(): CourseEditNew2Activity {
        Navigator.showCourseEdit2Activity(main, id, "王老师的课", false)
        // It waits for the title as well as the activity, so the lesson's rows have loaded before
        // a test taps them.
        driver.runUntil { driver.current is CourseEditNew2Activity && CourseSteps.shows(driver.current!!, "王老师的课") }
        return driver.current as CourseEditNew2Activity
    }

    @Test
    fun renamingTheLessonReachesTheServer() {
        val page = openEditPage()
        // The tap goes to the whole row that holds the name value, not to the value's text view.
        CourseSteps.rowOf(page.findViewById(R.id.courseNameValueTv)).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("分数的加法")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        driver.runUntil { schedule["course_content"] == "分数的加法" }
        // The rename request carries the lesson's course_id as courseID, not its schedule id.
        assertEquals(schedule["course_id"], driver.server.received.last { it.path == "biz_hq/edu/courses/editSchedule" }.param("courseID"))
    }

    @Test
    fun homeworkAssignedFromTheLessonShowsOnIt() {
        val page = openEditPage()
        // The homework row appears only after the lesson has loaded, so the test waits for its
        // text before tapping it.
        driver.runUntil { CourseSteps.shows(page, "未布置作业") }
        CourseSteps.tapRow(page, "未布置作业")
        driver.runUntil { driver.current is AssignsHomeworkActivity }
        driver.current!!.findViewById<EditText>(R.id.mEditText).setText("完成练习册第三页")
        driver.current!!.findViewById<View>(R.id.titleRightButton).performClick()
        // A text is typed on the first homework page, then a name on the second, each moved on
        // from by its title button.
        driver.runUntil { driver.current is AssignsHomeworkNextActivity }
        driver.current!!.findViewById<EditText>(R.id.courseNameET).setText("力的练习")
        driver.current!!.findViewById<View>(R.id.titleRightButton).performClick()
        // Back on the same page instance, the homework row's text must have changed to say that
        // homework was set.
        driver.runUntil { driver.current === page && CourseSteps.shows(page, "作业已布置，可点击查看") }
    }

    @Test
    fun deletingTheLessonRemovesItAndClosesThePage() {
        // Tomorrow's lesson: its classroom isn't open yet, so it may be deleted.
        CourseSteps.moveLesson(schedule, System.currentTimeMillis() + 86_400_000L)
        val page = openEditPage()
        // The delete icon in the title is waited on until it shows, then tapped.
        driver.runUntil { page.findViewById<View>(R.id.titleRightImageView).isShown }
        page.findViewById<View>(R.id.titleRightImageView).performClick()
        CourseSteps.shown(driver.dialog!!.window!!.decorView, "确定")!!.performClick()
        driver.runUntil { page.isFinishing }
        // The whole table is empty because the test's only lesson was deleted.
        assertTrue(driver.server.store.table("course_schedules").isEmpty())
    }

    @Test
    fun theStatementSwitchOfMoreSettingsReachesTheCourse() {
        openEditPage()
        CourseSteps.tapRow(driver.current!!, "更多设置")
        driver.runUntil { driver.current is CourseEditMoreSettingNewActivity }
        // The price row shows once the lesson's detail is there.
        driver.runUntil { driver.current!!.findViewById<TextView>(R.id.priceSettingValueTV).text.let { it == "未设置" || it.startsWith("￥") } }
        // Tapping the switch once turns the statement setting on.
        driver.current!!.findViewById<View>(R.id.statementSwitch).performClick()
        // Turning the switch on sets popup_id to 1 on the stored lesson.
        driver.runUntil { schedule["popup_id"] == 1 }
        // The switch writes through editClassCourse, a course-level request that must be received
        // exactly once.
        assertEquals("1", driver.server.received.single { it.path == "biz_hq/edu/courses/editClassCourse" }.param("popupID"))
    }

    @Test
    fun theStatementSwitchOfALessonInClassTurnsBackOnce() {
        // 600,000 ms is ten minutes back, so the lesson is in class when the page opens.
        CourseSteps.moveLesson(schedule, System.currentTimeMillis() - 600_000L)
        openEditPage()
        CourseSteps.tapRow(driver.current!!, "更多设置")
        driver.runUntil { driver.current is CourseEditMoreSettingNewActivity }
        val page = driver.current!!
        driver.runUntil { page.findViewById<TextView>(R.id.priceSettingValueTV).text.let { it == "未设置" || it.startsWith("￥") } }
        // The toast count is taken before the click so that exactly one new toast can be checked.
        val toasts = ShadowToast.shownToastCount()
        page.findViewById<MySwitchButton>(R.id.statementSwitch).performClick()
        // The 2 s run lets the switch settle after the tap.
        driver.run(2000)
        // The switch is off again after the tap, and exactly one toast was shown.
        assertTrue(!page.findViewById<MySwitchButton>(R.id.statementSwitch).isChecked)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun theReportOfAFinishedLessonListsItsStudentsAndWhoWasInClass() {
        // This adds 小明 and 小红, ids 30001 and 30002, to the lesson.
        CourseSteps.addStudents(schedule)
        // What the class reports (pushLiveStatistics): 小明 was in class for 40 of the lesson's 60 minutes, 小红 never.
        val record = SCStudentDurationAction.studentDurationActionFromString("1,162,${id}_30001_d1_1000,2400]")!!
        // The record is encoded to JSON, put in a list and the list encoded again, so data holds a
        // JSON array of JSON strings.
        driver.server.store.table("live_statistics").add(mutableMapOf("courseScheduleID" to id, "data" to Gson().toJson(listOf(Gson().toJson(record)))))
        // The report row is tapped on the finished-lesson page that CourseSteps opens for this
        // lesson.
        CourseSteps.tapRow(CourseSteps.openFinishedLesson(driver, main, schedule), "课堂报告")
        // The header text includes two trailing spaces; it marks the students row the test reads.
        driver.runUntil { driver.current is CourseReportNewActivity && CourseSteps.shows(driver.current!!, "正式生  ") }
        val report = driver.current!!
        val students = CourseSteps.rowOf(CourseSteps.shown(report.window.decorView, "正式生  ")!!)
        // The three header counts read 1, 1 and 2 for the lesson's two students.
        assertEquals(listOf("1人", "1人", "2人"), listOf(R.id.typeTitle1TV, R.id.typeTitle2TV, R.id.typeTitle3TV).map { students.findViewById<TextView>(it).text.toString() })
        // 小明's 40 of 60 minutes is over half, so he counts under 在线时长过半, 小红 counts under 缺勤, and
        // 在线时长不足一半 stays 0.
        assertEquals(listOf("1", "0", "1"), listOf("在线时长过半", "在线时长不足一半", "缺勤").map {
            CourseSteps.rowOf(CourseSteps.shown(report.window.decorView, it)!!).findViewById<TextView>(R.id.firstEndTV).text.toString()
        })
        // Both students must be reachable by scrolling the report's list.
        driver.scrollTo("小明")
        driver.scrollTo("小红")
    }

    @Test
    fun materialsAddedFromTheLibraryShowOnTheLesson() {
        driver.createMaterial("分数讲义")
        driver.createMaterial("几何练习")
        val page = openEditPage()
        driver.runUntil { CourseSteps.shows(page, "已添加0个课件") }
        CourseSteps.tapRow(page, "已添加0个课件")
        // The add icon is inside the materials dialog and is waited on until it shows.
        driver.runUntil { driver.dialog?.findViewById<View>(R.id.titleRightImageView)?.isShown == true }
        driver.dialog!!.findViewById<View>(R.id.titleRightImageView).performClick()
        CourseSteps.tapMenu(driver, "从我的资料库中选择")
        // The library panel is ready once its second material, 几何练习, shows.
        driver.runUntil { driver.dialog != null && CourseSteps.shown(driver.dialog!!.window!!.decorView, "几何练习") != null }
        val panel = driver.dialog!!.window!!.decorView
        // Each material's row is found by its name, and its moreIV is tapped to pick it.
        listOf("分数讲义", "几何练习").forEach { rowShowing(panel, it).findViewById<View>(R.id.moreIV).performClick() }
        panel.findViewById<View>(R.id.completeBtn).performClick()
        // The success toast comes before the page's count changes.
        driver.runUntil { ShadowToast.getTextOfLatestToast() == "添加成功" }
        driver.runUntil { CourseSteps.shows(page, "已添加2个课件") }
        // Finishing and reopening the page checks that the count of 2 comes back from the server,
        // not from the first page's state.
        page.finish()
        val again = openEditPage()
        driver.runUntil { CourseSteps.shows(again, "已添加2个课件") }
    }

    @Test
    fun removingATemporaryStudentReachesTheServer() {
        // The lesson's participants are replaced by one temporary formal student.
        schedule["participants"] = listOf(mapOf("participant_user_id" to "30001", "user_nick_name" to "小明", "bystander" to "0", "temporary" to "1"))
        val page = openEditPage()
        driver.runUntil { CourseSteps.shows(page, "小明") }
        // The remove control is the row's endIV, found from the row that shows 小明.
        CourseSteps.rowOf(CourseSteps.shown(page.window.decorView, "小明")!!).findViewById<View>(R.id.endIV).performClick()
        // The test first waits for the server's list to empty, then for the row to leave the page.
        driver.runUntil { (schedule["participants"] as List<*>).isEmpty() }
        driver.runUntil { !CourseSteps.shows(page, "小明") }
    }

    /** Opens the edit page of the lesson with 小明 and 小红, and 小明's detail from it. */
    private fun openStudentDetail(): CourseEditNew2Activity {
        // This adds 小明 and 小红 to the lesson before the edit page opens.
        CourseSteps.addStudents(schedule)
        val page = openEditPage()
        driver.runUntil { CourseSteps.shows(page, "小明") }
        CourseSteps.tapRow(page, "小明")
        // The student's detail opens as a dialog; once its delete row exists, the dialog is shown.
        driver.runUntil { driver.dialog?.findViewById<View>(R.id.deleteLayout) != null }
        return page
    }

    @Test
    fun deletingAStudentFromItsDetailReachesTheServer() {
        val page = openStudentDetail()
        // The delete row asks for confirmation, answered by the 确定 button.
        driver.dialog!!.findViewById<View>(R.id.deleteLayout).performClick()
        CourseSteps.shown(driver.dialog!!.window!!.decorView, "确定")!!.performClick()
        // Only 30001 must be gone from the stored participants.
        driver.runUntil { (schedule["participants"] as List<*>).none { (it as Map<*, *>)["participant_user_id"] == "30001" } }
        // 小红 must still be shown after 小明's row is removed.
        driver.runUntil { !CourseSteps.shows(page, "小明") && CourseSteps.shows(page, "小红") }
    }

    @Test
    fun waivingAStudentsTuitionFromItsDetailReachesTheServer() {
        // A priced lesson, whose students owe tuition, that is not public.
        schedule.putAll(mapOf("price" to 100, "price_setted" to 1, "allow_bystander" to "0"))
        openStudentDetail()
        // The two taps run in order: the free-tuition option first, then 完成.
        listOf("设置成免学费", "完成").forEach { CourseSteps.shown(driver.dialog!!.window!!.decorView, it)!!.performClick() }
        val edit = "biz_hq/edu/v1/courses/editCourseParticipants"
        driver.runUntil { driver.server.received.any { it.path == edit } }
        // The participants parameter is a JSON array with one entry: 30001, bystander "0" and free
        // "1".
        assertEquals("[{\"userID\":\"30001\",\"bystander\":\"0\",\"free\":\"1\"}]",
            driver.server.received.last { it.path == edit }.param("participants"))
    }

    @Test
    fun aFormalStudentAddedFromTheAddressBookReachesTheServerAndShows() {
        driver.server.addStudent("30031", "小红", "13800000031")
        val page = openEditPage()
        CourseSteps.tapRow(page, "学生信息")
        // The 学生信息 row opens a menu whose 正式生 item leads to the address-book picker.
        CourseSteps.tapMenu(driver, "正式生")
        CourseSteps.pickStudent(driver, page, "小红")
        // The test waits for any participant, then checks that there is exactly one.
        driver.runUntil { (schedule["participants"] as List<*>).isNotEmpty() }
        assertEquals("30031", (schedule["participants"] as List<*>).map { (it as Map<*, *>)["participant_user_id"] }.single())
        // The new row shows the phone number that addStudent gave the student.
        driver.runUntil { CourseSteps.shows(page, "小红") && CourseSteps.shows(page, "手机号:13800000031") }
    }

    @Test
    fun theServersAnswerToAnEditOfALessonDeletedMeanwhileIsShown() {
        val page = openEditPage()
        // Another of the teacher's devices deletes the lesson.
        driver.server.store.table("course_schedules").clear()
        CourseSteps.rowOf(page.findViewById(R.id.courseNameValueTv)).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("分数的加法")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        // The server's error text is shown as a toast.
        driver.runUntil { ShadowToast.getTextOfLatestToast() == "课程不存在" }
    }

    @Test
    fun aLessonInClassKeepsItsNameAndCannotBeDeleted() {
        // 600,000 ms is ten minutes back, so the lesson is in class.
        CourseSteps.moveLesson(schedule, System.currentTimeMillis() - 600_000L)
        val page = openEditPage()
        CourseSteps.rowOf(page.findViewById(R.id.courseNameValueTv)).performClick()
        // The name row refuses with a toast, opens no edit dialog, and the delete icon stays
        // hidden.
        assertEquals("课程已开始，不能修改此项", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.dialog == null)
        assertTrue(!page.findViewById<View>(R.id.titleRightImageView).isShown)
    }

    /** Opens the materials panel (已添加0个课件) of the edit page, and returns it once it shows [row]. */
    private fun openMaterials(row: String): View {
        val page = openEditPage()
        driver.runUntil { CourseSteps.shows(page, "已添加0个课件") }
        CourseSteps.tapRow(page, "已添加0个课件")
        // The test waits until the dialog shows the given row, then 300 ms more for the panel to
        // settle.
        driver.runUntil { driver.dialog?.window?.decorView?.let { CourseSteps.shown(it, row) } != null }
        driver.run(300)
        return driver.dialog!!.window!!.decorView
    }

    @Test
    fun aTapOnTheEmptyMaterialsRowOffersTheWaysToAddOne() {
        // The panel starts empty, so its only row offers to add a material; tapping it must offer
        // the library and 选择.
        CourseSteps.touch(CourseSteps.shown(openMaterials("添加资料"), "添加资料")!!)
        driver.runUntil { driver.dialog?.window?.decorView?.let { CourseSteps.shown(it, "从我的资料库中选择") } != null }
        assertTrue(CourseSteps.shown(driver.dialog!!.window!!.decorView, "选择") != null)
    }

    @Test
    fun aTapOnTheAddVideoIconOfARecordedLessonOffersTheLibrary() {
        // With teaching method "5", the panel offers 添加视频 where the default lesson offers 添加资料.
        schedule["teaching_method"] = "5"
        // The icon inside the video row is touched, rather than the row itself.
        CourseSteps.touch(openMaterials("添加视频").findViewById(R.id.mIconImageView))
        driver.runUntil { driver.dialog?.window?.decorView?.let { CourseSteps.shown(it, "从我的资料库中选择") } != null }
    }
}
