/*
 * Seeds a colleague as a user row and a contact row, then opens his profile through Navigator with
 * a ContactBean that matches the seed. The test sets a remark through the edit dialog and checks
 * it on the page and in the stub store. The bean and the store row share the contact id 30020,
 * which links what the page shows to where the saved remark is looked up.
 */
package com.dalvator.teacher.modules.mine.addressbook.edit

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.loginAsTeacherWithOpenGlEs2
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A colleague's profile (ARouter /page/edit_profile, opened from the address book's teacher tab): his remark. */
@RunWith(RobolectricTestRunner::class)
class EditUserInfoActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun aRemarkGivenToATeacherReachesTheServerAndThePage() {
        driver.server.store.table("users").add(mutableMapOf("user_id" to "30020", "user_nick_name" to "赵老师", "mobile_phone" to "13700000020"))
        // remark_name starts empty, so any value found later can only come from this test's save.
        driver.server.store.table("contacts").add(mutableMapOf("owner_id" to StartRoutes.SEEDED_USER_ID, "contact_user_id" to "30020",
            "remark_user_type" to "8", "remark_name" to "", "deleted" to "0"))
        val teacher = ContactBean(contactUserId = "30020", userNickName = "赵老师", mobilePhone = "13700000020", remarkUserType = "8")
        Navigator.showEditProfileActivity(driver.loginAsTeacherWithOpenGlEs2(), "0", teacher, true)
        driver.runUntil { driver.current is EditUserInfoActivity }
        val page = driver.current!!
        // The nickname line is filled as soon as the page is current, before any waiting or server
        // reply.
        assertEquals("昵称：赵老师", page.findViewById<TextView>(R.id.nickNameTextView).text.toString())
        driver.run(2000)
        page.findViewById<View>(R.id.remarkLayout).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("数学组赵老师")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        // Polls the name line, since the remark shows there only after the save completes.
        driver.runUntil { page.findViewById<TextView>(R.id.userNameTextView).text.toString() == "数学组赵老师" }
        // Once a remark exists, the name view must be visible, not merely hold the text.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.userNameTextView).visibility)
        // find by contact_user_id checks that the row seeded above is the one holding the remark.
        assertEquals("数学组赵老师", driver.server.store.find("contacts", "contact_user_id", "30020")!!["remark_name"])
    }
}
