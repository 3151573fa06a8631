/*
 * Tests a study group's detail page. openGroup seeds an empty group owned by the login user, opens
 * it from the address book and returns the page once its add-student entry exists. One test
 * registers a new student through the select panel and checks he becomes the group's only member.
 * The other renames the group twice, first with blank text, and checks that only the real name was
 * sent.
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.RobolectricTestRunner

/** A study group's page, opened from its row in the address book: its students, added through the select panel. */
@RunWith(RobolectricTestRunner::class)
class ClassDetailActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    /** Seeds the teacher's group 周末班, opens the book and the group's page from its row. */
    private fun openGroup(): android.app.Activity {
        // uid starts as an empty mutable list so that member ids can be added to it; the final
        // assertion expects exactly one id there.
        driver.server.store.table("classes").add(mutableMapOf("org_id" to "0", "class_id" to "50001", "class_name" to "周末班",
            "owner_id" to StartRoutes.SEEDED_USER_ID, "uid" to mutableListOf<String>()))
        val book = driver.openAddressBook()
        driver.runUntil { book.window.decorView.findText("周末班") != null }
        book.window.decorView.findText("周末班")!!.row().performClick()
        driver.runUntil { driver.current is ClassDetailActivity }
        val page = driver.current!!
        // addStudentLayout can be missing at first, so findViewById is polled rather than
        // dereferenced straight away.
        driver.runUntil { page.findViewById<View>(R.id.addStudentLayout) != null }
        driver.run(2000)
        return page
    }

    @Test
    fun aStudentRegisteredInTheSelectPanelJoinsTheGroup() {
        val page = openGroup()
        page.findViewById<View>(R.id.addStudentLayout).performClick()
        driver.run(2000)
        // The panel's own dialog: a progress dialog shown and hidden meanwhile is the latest one.
        val panel = ((page as FragmentActivity).supportFragmentManager.findFragmentByTag("USPM") as DialogFragment).requireDialog()
        // Tapping the first preview cell comes before typing a phone number into the panel.
        panel.findViewById<RecyclerView>(R.id.previewRecycleView).getChildAt(0).performClick()
        driver.run(1000)
        panel.findViewById<EditText>(R.id.phoneNumberEditText).setText("13800000077")
        // A phone number with no user behind it reveals the no-user area, holding the remark field
        // and the register button.
        driver.runUntil { panel.findViewById<View>(R.id.noUserLinearLayout).visibility == View.VISIBLE }
        panel.findViewById<EditText>(R.id.noUserRemarkEditText).setText("小亮")
        panel.findViewById<View>(R.id.registerButton).performClick()
        // A lambda, so each check reads the store afresh instead of reusing a stale lookup.
        val student = { driver.server.store.find("users", "mobile_phone", "13800000077") }
        // Completing waits for both the new user row and the no-user area closing.
        driver.runUntil { student() != null && panel.findViewById<View>(R.id.noUserLinearLayout).isShown.not() }
        driver.run(1000)
        panel.findViewById<TextView>(R.id.completeTV).performClick()
        driver.runUntil { page.window.decorView.findText("小亮") != null }
        // The group's member list must be exactly the registered user's id, read from the same
        // store lookup.
        assertEquals(listOf(student()!!["user_id"]), driver.server.store.find("classes", "class_id", "50001")!!["uid"])
    }

    @Test
    fun theGroupIsRenamedOnItsPageButNotToNothing() {
        val page = openGroup()
        val name = page.findViewById<TextView>(R.id.classNameTV)
        // A blank name first, then a real one, each entered through the same dialog.
        for (typed in listOf(" ", "周末提高班")) {
            name.performClick()
            driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText(typed)
            driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
            driver.run(1000)
        }
        driver.runUntil { name.text.toString() == "周末提高班" }
        // Only one updateClass request was made, carrying the real name, so the blank entry was
        // not sent to the server.
        assertEquals(listOf("周末提高班"), driver.server.received.filter { it.path == "biz_hq/edu/user/updateClass" }.map { it.param("className") })
    }
}
