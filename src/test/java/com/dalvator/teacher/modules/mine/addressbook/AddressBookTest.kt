package com.dalvator.teacher.modules.mine.addressbook

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import android.widget.TextView
import com.dalvator.teacher.modules.mine.addressbook.detail.StudentInfoDetailActivity
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassDetailActivity
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.loginWithCameraAndMicrophone
import com.dalvator.teacher.modules.mine.row
import com.dalvator.teacher.modules.mine.addressbook.studentsearch.StudentSearchActivity
import com.dalvator.stubserver.routes.StartRoutes
import android.view.inputmethod.EditorInfo
import com.dalvator.teacher.platform.navigation.Navigator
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

    private fun openAddressBook(): android.app.Activity {
        Navigator.showAddressBookActivity(driver.loginWithCameraAndMicrophone())
        driver.runUntil { driver.current is AddressBookActivity }
        driver.run(2000)
        return driver.current!!
    }

    @Test
    fun aNewStudyGroupOpensOnItsOwnPage() {
        val book = openAddressBook()
        book.findViewById<View>(R.id.addButton).performClick()
        driver.dialog!!.window!!.decorView.findText("创建学习小组")!!.performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("周末班")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        driver.runUntil { book.window.decorView.findText("周末班") != null }
        driver.run(2000)
        book.window.decorView.findText("周末班")!!.row().performClick()
        driver.runUntil { driver.current is ClassDetailActivity }
        driver.runUntil { driver.current!!.findViewById<TextView>(R.id.classNameTV)?.text.toString() == "周末班" }
    }

    @Test
    fun theSearchFindsAStudentByPartOfHisNumber() {
        driver.server.store.table("contacts").add(mutableMapOf(
            "owner_id" to StartRoutes.SEEDED_USER_ID, "org_id" to "0", "contact_user_id" to "30002", "remark_user_type" to "1",
            "user_contact_id" to "30003", "user_nick_name" to "小红", "remark_name" to "", "mobile_phone" to "13800000088",
            "deleted" to "0", "updated_at" to "2026-01-01 00:00:00"
        ))
        openAddressBook().findViewById<View>(R.id.searchBtn).performClick()
        driver.runUntil { driver.current is StudentSearchActivity }
        val search = driver.current!!
        search.findViewById<TextView>(R.id.searchEditTV).apply { setText("0088") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.runUntil { search.window.decorView.findText("13800000088") != null }
    }
}
