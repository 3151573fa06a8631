package com.dalvator.teacher.modules.coach

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.CourseCreateMoreSettingNewActivity
import com.dalvator.teacher.modules.coach.course.edit.news.CourseCreateNewActivity
import com.dalvator.teacher.modules.coach.course.edit.news.CourseDetailNew2Activity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.platform.navigation.Navigator
import java.text.SimpleDateFormat
import org.junit.After
import org.junit.Before

/** The steps the course tests share: what shows, and a course created as the management centre creates it. */
object CourseSteps {

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun shown(root: View, text: String): TextView? =
        views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?

    fun shows(activity: Activity, text: String) = shown(activity.window.decorView, text) != null

    /** The list row (the child of the RecyclerView) that holds [view]. */
    fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)

    /** Moves the lesson, as the server keeps it, to start at [start] (ms) for an hour. */
    fun moveLesson(schedule: MutableMap<String, Any?>, start: Long) {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        schedule["course_time"] = format.format(start)
        schedule["course_end_time"] = format.format(start + 3_600_000L)
    }

    /** Two students in the lesson, as the server keeps them: 小明 (30001) and 小红 (30002). */
    fun addStudents(schedule: MutableMap<String, Any?>) {
        schedule["participants"] = listOf("30001" to "小明", "30002" to "小红").map { (id, name) ->
            mapOf("participant_user_id" to id, "user_nick_name" to name, "bystander" to "0")
        }
    }

    /** Opens the detail page of the lesson [schedule], ended an hour ago, as the course list opens a finished one. */
    fun openFinishedLesson(driver: AppDriver, main: Activity, schedule: MutableMap<String, Any?>): Activity {
        moveLesson(schedule, System.currentTimeMillis() - 7_200_000L)
        Navigator.showCourseDetail2Activity(main, schedule["course_schedule_id"].toString(), "王老师的课", true)
        driver.runUntil { driver.current is CourseDetailNew2Activity && shows(driver.current!!, "王老师的课") }
        return driver.current!!
    }

    /** Taps the list row that shows [text]. */
    fun tapRow(activity: Activity, text: String) = rowOf(shown(activity.window.decorView, text)!!).performClick()

    /**
     * A finger's tap on [view]: a touch down and up at its middle, dispatched to the window that
     * shows it, so it reaches whichever view there takes it (a row's text reaches its row).
     */
    fun touch(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
    }

    /** Taps [item] of the menu shown. */
    fun tapMenu(driver: AppDriver, item: String) = shown(driver.dialog!!.window!!.decorView, item)!!.performClick()

    /** The dialog of the panel fragment tagged [tag] on [page], once it shows [text]. */
    fun panel(driver: AppDriver, page: FragmentActivity, tag: String, text: String): View {
        driver.runUntil { (page.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.window?.decorView?.let { shown(it, text) } != null }
        driver.run(1000)
        return (page.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog().window!!.decorView
    }

    /** Picks the student [name] in the student select panel of [page] and completes it. */
    fun pickStudent(driver: AppDriver, page: FragmentActivity, name: String) {
        val panel = panel(driver, page, "USPM", name)
        rowOf(shown(panel, name)!!).performClick()
        panel.findViewById<View>(R.id.completeTV).performClick()
    }

    /** Opens the create page and from it its more-settings page; gives both. */
    fun openCreateSettings(driver: AppDriver, main: Activity): Pair<Activity, Activity> {
        Navigator.showCourseCreateNewActivity(main, 0.0, 0.0, 0.0)
        driver.runUntil { driver.current is CourseCreateNewActivity }
        driver.run(300)
        val create = driver.current!!
        create.findViewById<View>(R.id.moreSettingLayout).performClick()
        driver.runUntil { driver.current is CourseCreateMoreSettingNewActivity }
        return create to driver.current!!
    }

    /** Creates a course on the create page, back on the main screen; returns its schedule as the server keeps it. */
    fun createCourse(driver: AppDriver, main: Activity): MutableMap<String, Any?> {
        Navigator.showCourseCreateNewActivity(main, 0.0, 0.0, 0.0)
        driver.runUntil { driver.current is CourseCreateNewActivity }
        driver.run(300)
        driver.current!!.findViewById<View>(R.id.courseCreateBtn)!!.performClick()
        driver.runUntil { driver.current is MainActivity }
        return driver.server.store.table("course_schedules").single()
    }
}

/** A course test: the app runs with the seeded teacher logged in, and stops after each test. */
abstract class LoggedInTest {

    lateinit var driver: AppDriver
    lateinit var main: Activity

    /** What the server holds before the teacher logs in. */
    open fun beforeLogin() {}

    /** The role the teacher picks after logging in (AppDriver.loginAsTeacher). */
    open val rolePosition = 0

    @Before
    fun logIn() {
        driver = AppDriver()
        beforeLogin()
        main = driver.loginAsTeacher(rolePosition)
    }

    @After
    fun stopApp() = driver.close()
}
