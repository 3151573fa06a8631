package com.dalvator.teacher.modules.mine.addressbook.detail

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.openAddressBook
import com.dalvator.teacher.modules.mine.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A student's page, opened from his row in the address book, and the remark set on his settings page. */
@RunWith(RobolectricTestRunner::class)
class StudentInfoDetailActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun aRemarkSetForTheStudentReachesTheServerAndHisPage() {
        driver.server.addStudent("30002", "小红", "13800000088")
        val book = driver.openAddressBook()
        driver.runUntil { book.window.decorView.findText("小红") != null }
        book.window.decorView.findText("小红")!!.row().performClick()
        driver.runUntil { driver.current is StudentInfoDetailActivity }
        val detail = driver.current!!
        assertEquals("手机号：13800000088", detail.findViewById<TextView>(R.id.phoneNumberTextView).text.toString())
        driver.run(2000)
        detail.findViewById<View>(R.id.remarkLayout).performClick()
        driver.runUntil { driver.current is StudentClassSetActivity }
        val settings = driver.current!!
        driver.run(2000)
        settings.findViewById<View>(R.id.remarkLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("红红")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        driver.runUntil { detail.findViewById<TextView>(R.id.userNameTextView).text.toString() == "红红" }
        assertEquals("红红", driver.server.store.table("contacts").single {
            it["owner_id"] == StartRoutes.SEEDED_USER_ID && it["contact_user_id"] == "30002"
        }["remark_name"])
    }
}
