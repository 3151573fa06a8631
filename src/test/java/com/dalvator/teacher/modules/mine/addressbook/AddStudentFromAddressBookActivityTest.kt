/*
 * Adds two phone contacts as students from the address book. A test ContentProvider registered
 * under the contacts authority answers every query with the same two rows, whose numbers contain
 * spaces. The page is expected to show each number as eleven plain digits. Each row's add button
 * is clicked in turn, and the book's "全部(n)" count must rise once per contact before the server's
 * contacts table is checked for the remark name.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.openAddressBook
import com.dalvator.teacher.modules.mine.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Students added from the phone's contacts (the address book's menu, "手机联系人"). */
@RunWith(RobolectricTestRunner::class)
class AddStudentFromAddressBookActivityTest {

    /** The phone's contacts: two people, their numbers written with spaces. */
    class PhoneContactsProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the URI, selection and order, and fills each row in projection order, so the
         * first two requested columns receive the name and the number.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf("小兰", "138 0000 0099")); addRow(arrayOf("小竹", "138 0000 0098")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun phoneContactsAddedBecomeStudentsOfTheBook() {
        // Registered before the book opens, so the phone-contacts page gets its rows from this
        // provider.
        Robolectric.buildContentProvider(PhoneContactsProvider::class.java).create(ProviderInfo().apply { authority = ContactsContract.AUTHORITY })
        val book = driver.openAddressBook()
        book.findViewById<View>(R.id.addButton).performClick()
        driver.dialog!!.window!!.decorView.findText("手机联系人")!!.performClick()
        driver.runUntil { driver.current is AddStudentFromAddressBookActivity }
        val page = driver.current!!.window.decorView
        // Waiting for "13800000099" without spaces shows that the page strips them from the
        // provider's "138 0000 0099".
        driver.runUntil { page.findText("13800000099") != null }
        driver.run(1000)
        // The student is registered first, then added to the book by a second request.
        val contact = { driver.server.store.find("users", "mobile_phone", "13800000099")?.let { student ->
            driver.server.store.table("contacts").singleOrNull {
                // singleOrNull yields null when the contact row is missing or duplicated, so a
                // double add also fails the later assertion.
                it["owner_id"] == StartRoutes.SEEDED_USER_ID && it["contact_user_id"] == student["user_id"]
            }
        } }
        // One after the other, often within the same second: the book counts each.
        listOf("13800000099", "13800000098").forEachIndexed { index, phone ->
            page.findText(phone)!!.row().findViewById<View>(R.id.addTextView).performClick()
            driver.runUntil { book.window.decorView.findText("全部(${index + 1})") != null }
        }
        assertEquals("小兰", contact()!!["remark_name"])
    }
}
