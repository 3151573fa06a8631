/*
 * Covers the address book opened through openAddressBook: creating a study group, a student row's
 * last lesson and lesson count, searching students by part of a number, and adding students
 * through the add dialog. Students and lessons are seeded into the stub server's store before the
 * book opens, so its first load lists them. searchToAdd opens the add dialog and starts a search.
 * contactOf reads back the teacher's undeleted contact row for a number.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import android.widget.TextView
import com.dalvator.teacher.modules.mine.addressbook.detail.StudentInfoDetailActivity
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassDetailActivity
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.row
import com.dalvator.teacher.modules.mine.addLesson
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.modules.mine.openAddressBook
import com.dalvator.teacher.modules.mine.addressbook.studentsearch.StudentSearchActivity
import com.dalvator.stubserver.routes.StartRoutes
import android.view.inputmethod.EditorInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The address book (ARouter /page/address_book, opened from the management tab's menu). */
@RunWith(RobolectricTestRunner::class)
class AddressBookTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()


    @Test
    fun aNewStudyGroupOpensOnItsOwnPage() {
        val book = driver.openAddressBook()
        book.findViewById<View>(R.id.addButton).performClick()
        driver.dialog!!.window!!.decorView.findText("创建学习小组")!!.performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("周末班")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        driver.runUntil { book.window.decorView.findText("周末班") != null }
        driver.run(2000)
        // row() climbs to the RecyclerView's child, so the click lands on the whole group row and
        // not just its name text.
        book.window.decorView.findText("周末班")!!.row().performClick()
        driver.runUntil { driver.current is ClassDetailActivity }
        driver.runUntil { driver.current!!.findViewById<TextView>(R.id.classNameTV)?.text.toString() == "周末班" }
    }

    @Test
    fun aStudentsRowShowsHisLastLessonAndHowManyHeHad() {
        driver.server.addStudent("30002", "小红", "13800000088")
        // Lesson starts are relative to now: three days ago, one day ago and two days ahead, so
        // the second lesson is the latest past one.
        driver.server.addLesson("40001", "第一讲", -3, mapOf("30002" to "1"))
        // addLesson returns a start of the form yyyy-MM-dd HH:mm:ss; substring(5, 16) keeps MM-dd
        // HH:mm, which the row prints before two spaces and the lesson name.
        val last = driver.server.addLesson("40002", "第二讲", -1, mapOf("30002" to "0"))
        // The student takes part in this future lesson only as a bystander.
        driver.server.addLesson("40003", "第三讲", 2, emptyMap(), bystanders = listOf("30002"))
        val book = driver.openAddressBook()
        val line = { book.window.decorView.findText("小红")?.row()?.findViewById<TextView>(R.id.recentCourseTV)?.text.toString() }
        // The second lesson counts as the last one even though its part_status is "0".
        driver.runUntil { line() == "最近课程：${last.substring(5, 16)}  第二讲" }
        book.findViewById<View>(R.id.orderTV).performClick()
        driver.dialog!!.window!!.decorView.findText("上课次数从多到少")!!.performClick()
        // After sorting by lesson count, the row reads "3节课": the two past lessons and the future
        // bystander lesson are all counted.
        driver.runUntil { line() == "3节课" }
    }

    @Test
    fun theSearchFindsAStudentByPartOfHisNumber() {
        driver.server.addStudent("30002", "小红", "13800000088")
        driver.openAddressBook().findViewById<View>(R.id.searchBtn).performClick()
        driver.runUntil { driver.current is StudentSearchActivity }
        val search = driver.current!!
        // onEditorAction with IME_ACTION_SEARCH starts the search the way the keyboard's search
        // key would, with no button click.
        search.findViewById<TextView>(R.id.searchEditTV).apply { setText("0088") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.runUntil { search.window.decorView.findText("13800000088") != null }
    }

    /** Opens the book's add-a-student dialog and searches [phone] in it. */
    private fun searchToAdd(phone: String): android.app.Dialog {
        driver.openAddressBook().findViewById<View>(R.id.addButton).performClick()
        driver.dialog!!.window!!.decorView.findText("添加学生")!!.performClick()
        // Runs one second so the add dialog is up before driver.dialog is captured.
        driver.run(1000)
        val dialog = driver.dialog!!
        dialog.findViewById<EditText>(R.id.inputEditText).setText(phone)
        dialog.findViewById<View>(R.id.searchLinearLayout).performClick()
        return dialog
    }

    private fun contactOf(phone: String) = driver.server.store.table("contacts")
        .firstOrNull { it["owner_id"] == StartRoutes.SEEDED_USER_ID && it["mobile_phone"] == phone && it["deleted"] == "0" }

    @Test
    fun aStudentFoundByHisNumberIsAddedWithTheRemark() {
        driver.server.addStudent("30005", "小明", "13800000055", inBook = false)
        val dialog = searchToAdd("13800000055")
        // The searched user's nickname appearing in the dialog shows that the lookup finished.
        driver.runUntil { dialog.findViewById<TextView>(R.id.userNameTextView).text.toString() == "小明" }
        dialog.findViewById<EditText>(R.id.remarkEditText).setText("明明")
        dialog.findViewById<View>(R.id.addButton).performClick()
        driver.runUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "添加成功" }
        assertEquals("明明", contactOf("13800000055")!!["remark_name"])
    }

    @Test
    fun aNumberWithNoUserIsRegisteredAsANewStudent() {
        val dialog = searchToAdd("13800000066")
        driver.runUntil { dialog.findViewById<View>(R.id.noUserLinearLayout).visibility == View.VISIBLE }
        dialog.findViewById<EditText>(R.id.nameEditText).setText("小刚")
        dialog.findViewById<View>(R.id.registerButton).performClick()
        // Registering must create both the user and the contact; the wait is on the contact row.
        driver.runUntil { contactOf("13800000066") != null }
        assertEquals("小刚", driver.server.store.find("users", "mobile_phone", "13800000066")!!["user_nick_name"])
        assertEquals("小刚", contactOf("13800000066")!!["remark_name"])
    }

    @Test
    fun theSearchTakesElevenDigitsAndNeverOffersTheTeacherHimself() {
        // A seven-digit number must be rejected in the app with the wrong-number toast, and no
        // getUserInfoList request may be sent.
        val dialog = searchToAdd("1380000")
        driver.run(1000)
        assertEquals(driver.app.getString(R.string.error_wrong_phone_num), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(false, driver.server.received.any { it.path == "biz_hq/edu/v1/user/getUserInfoList" })
        // The seeded teacher's own phone passes the length check, but the dialog must show the
        // can_not_add_myself text and hide the add button.
        dialog.findViewById<EditText>(R.id.inputEditText).setText(StartRoutes.SEEDED_PHONE)
        dialog.findViewById<View>(R.id.searchLinearLayout).performClick()
        driver.runUntil { dialog.findViewById<TextView>(R.id.infoTextView).text.toString() == driver.app.getString(R.string.can_not_add_myself) }
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.infoTextView).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.addButton).visibility)
    }
}
