/*
 * Tests the student detail page reached from the address book and the settings page reached from
 * it, all against the stub server store. openStudentPage seeds the student, opens the book, taps
 * his row and keeps both activities in lateinit fields. openSettings builds on that helper.
 * Several tests assert on book or detail after other screens have opened on top, so those fields
 * must be set by the helpers before they are read.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addLesson
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.openAddressBook
import com.dalvator.teacher.modules.mine.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A student's page, opened from his row in the address book, and the remark set on his settings page. */
@RunWith(RobolectricTestRunner::class)
class StudentInfoDetailActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    /**
     * Only openStudentPage sets these two fields; reading them in a test that never called it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var book: android.app.Activity
    private lateinit var detail: android.app.Activity

    /** Opens the book and the student's page from his row. */
    private fun openStudentPage(): android.app.Activity {
        driver.server.addStudent("30002", "小红", "13800000088")
        book = driver.openAddressBook()
        driver.runUntil { book.window.decorView.findText("小红") != null }
        // The tap goes to row() of the found name view, not to the name text itself.
        book.window.decorView.findText("小红")!!.row().performClick()
        driver.runUntil { driver.current is StudentInfoDetailActivity }
        detail = driver.current!!
        // The phone line must already be filled as soon as the page is current, before any extra
        // waiting.
        assertEquals("手机号：13800000088", detail.findViewById<TextView>(R.id.phoneNumberTextView).text.toString())
        driver.run(2000)
        return detail
    }

    /** The student's settings page, opened from his page. */
    private fun openSettings(): FragmentActivity {
        // remarkLayout on the student page leads to his settings page, whose own remarkLayout the
        // remark test taps next.
        openStudentPage().findViewById<View>(R.id.remarkLayout).performClick()
        driver.runUntil { driver.current is StudentClassSetActivity }
        // Cast to FragmentActivity so the group test can look up its selection fragment by tag.
        val settings = driver.current as FragmentActivity
        driver.run(2000)
        return settings
    }

    @Test
    // A tall screen: the list lays out every lesson's row.
    @Config(qualifiers = "h2000dp")
    fun theStudentsLessonsAreCountedAndOnlyTheFinishedOnesMarked() {
        // Offsets of -3, -1 and 2 put two lessons in the past and one ahead; with the student's
        // statuses "1", "0" and "0", the summary below counts 1 to come, 2 ended and 1 missed.
        driver.server.addLesson("40001", "第一讲", -3, mapOf("30002" to "1"))
        driver.server.addLesson("40002", "第二讲", -1, mapOf("30002" to "0"))
        driver.server.addLesson("40003", "第三讲", 2, mapOf("30002" to "0"))
        val page = openStudentPage()
        // The ?. lets the poll run while the summary view is still absent; the page passes only
        // when the exact counted text appears.
        driver.runUntil { page.findViewById<TextView>(R.id.coursePreviewValueTV)?.text.toString() == "待上1节，已结束2节(缺勤1节)" }
        // Reads the finish mark's visibility on the row of each lesson name: both past lessons are
        // marked, missed or not, while the future lesson's mark is gone.
        val mark = { name: String -> page.window.decorView.findText(name)!!.row().findViewById<View>(R.id.finishMarkTV).visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf("第一讲", "第二讲", "第三讲").map(mark))
    }

    @Test
    fun aFilterWithoutLessonsEmptiesTheList() {
        driver.server.addLesson("40001", "第一讲", -3, mapOf("30002" to "1"))
        val page = openStudentPage()
        driver.runUntil { page.window.decorView.findText("第一讲") != null }
        page.findViewById<View>(R.id.classFilterTV).performClick()
        driver.dialog!!.window!!.decorView.findText("未上课程")!!.performClick()
        // Waiting for the request with courseScheduleStatus "1" confirms the chosen filter reached
        // the server before the list is checked.
        driver.runUntil { driver.server.received.any { it.path == "biz_hq/edu/courses/getStudentCourseSchedulesForOneLecture" && it.param("courseScheduleStatus") == "1" } }
        driver.run(2000)
        // The only seeded lesson is in the past, so the filtered list must lose it.
        assertNull(page.window.decorView.findText("第一讲"))
    }

    @Test
    fun aRemarkSetForTheStudentReachesTheServerAndHisPage() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.remarkLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("红红")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        // Waits on the detail page, which is still under settings, so the new remark has to be
        // carried back to it.
        driver.runUntil { detail.findViewById<TextView>(R.id.userNameTextView).text.toString() == "红红" }
        // single with the owner and contact condition also fails if saving the remark added a
        // second contact row.
        assertEquals("红红", driver.server.store.table("contacts").single {
            it["owner_id"] == StartRoutes.SEEDED_USER_ID && it["contact_user_id"] == "30002"
        }["remark_name"])
    }

    @Test
    fun theStudentJoinsAGroupCreatedOnHisSettingsPage() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.addStudentToClassBtn).performClick()
        // The fragment and its view are looked up again on every poll, since neither need exist
        // until the button's effect lands.
        driver.runUntil { settings.supportFragmentManager.findFragmentByTag("UserSelectWithClassFragmentManager")?.view?.findText("创建新学习小组并添加") != null }
        settings.supportFragmentManager.findFragmentByTag("UserSelectWithClassFragmentManager")!!.requireView().findText("创建新学习小组并添加")!!.row().performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("数学小组")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        // uid holds the member ids, so the group created under the typed name must list exactly
        // this student.
        driver.runUntil { driver.server.store.find("classes", "class_name", "数学小组")?.get("uid") == listOf("30002") }
        driver.runUntil { detail.findViewById<TextView>(R.id.classValueTV).text.toString() == "数学小组" }
    }

    @Test
    fun aStudentDeletedFromHisPageLeavesTheBook() {
        // A second student: a book left empty keeps its old rows behind the empty view.
        driver.server.addStudent("30003", "小明", "13800000055")
        // openStudentPage also sets book, which the last check reads after the detail page has
        // finished.
        val page = openStudentPage()
        page.findViewById<View>(R.id.titleRightImageView).performClick()
        driver.dialog!!.window!!.decorView.findText("从通讯录删除")!!.performClick()
        // Two dialogs in turn: first the menu entry, then the confirmation.
        driver.dialog!!.window!!.decorView.findText("删除")!!.performClick()
        driver.runUntil { page.isFinishing }
        // The contact row stays in the store with deleted set to "1", instead of being removed.
        assertEquals("1", driver.server.store.find("contacts", "contact_user_id", "30002")!!["deleted"])
        driver.runUntil { book.window.decorView.findText("小红") == null && book.window.decorView.findText("小明") != null }
    }
}
