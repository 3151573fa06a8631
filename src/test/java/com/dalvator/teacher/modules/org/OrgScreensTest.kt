/*
 * Before each test, logs the seeded teacher in, picks the organisation on the role switch screen
 * and keeps the main screen that follows. Each test then seeds the driver's server store, opens a
 * screen through Navigator and waits with runUntil for its data to appear. It checks both the
 * rendered views and the requests recorded in server.received. The driver is closed after every
 * test, so no store edit carries over.
 */
package com.dalvator.teacher.modules.org

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.modules.roles.SwitchRolesActivity
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The organisation's screens, with the seeded teacher's organisation picked at login: its staff in
 * the address book and its communication account as the stand-in keeps it.
 */
@RunWith(RobolectricTestRunner::class)
class OrgScreensTest {

    private lateinit var driver: AppDriver
    /**
     * This is the main screen reached after the role switch, and every Navigator call below starts
     * from it.
     */
    private lateinit var main: Activity

    @Before
    fun start() {
        driver = AppDriver()
        driver.loginByPassword(StartRoutes.SEEDED_PHONE, StartRoutes.SEEDED_PASSWORD)
        driver.runUntil { driver.current is SwitchRolesActivity }
        // A short run lets the role list lay out before position 1 is looked up, because
        // findViewHolderForAdapterPosition returns null for a row that is not bound yet.
        driver.run(200)
        // The personal identity comes first; the organisation follows it.
        driver.current!!.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.runUntil { driver.current is MainActivity }
        main = driver.current!!
    }

    @After
    fun stop() = driver.close()

    @Test
    fun addressBookListsTheOrganisationsTeachers() {
        Navigator.showOrgAddressBookActivity(main)
        // The wait needs both the screen and at least one bound row, because with an empty list
        // the name search below would pass over nothing.
        driver.runUntil {
            driver.current is OrgAddressBookActivity &&
                (driver.current!!.findViewById<RecyclerView>(R.id.recycleView)?.childCount ?: 0) > 0
        }
        // This confirms that the staff list was asked for on the organisation's path.
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/user/listStaff" })
        val names = ArrayList<String>()
        collectTexts(driver.current!!.findViewById<RecyclerView>(R.id.recycleView)!!, names)
        // The collected names are the failure message, so a miss shows what the rows did hold.
        assertTrue(names.toString(), names.any { it.contains("王老师") })
    }

    @Test
    fun addressBookListsTheOrganisationsStudentsOnly() {
        // 明明 is in the personal workbench's address book, 红红 in the organisation's.
        driver.server.addStudent("30001", "明明", "13800000011")
        driver.server.addStudent("30002", "红红", "13800000022")
        // Setting org_id on student 30002's contact row places that student in the organisation,
        // while 30001 has no org_id.
        driver.server.store.find("contacts", "contact_user_id", "30002")!!["org_id"] = StartRoutes.SEEDED_ORG_ID
        Navigator.showOrgAddressBookActivity(main)
        // Waiting for the "全部(1)" count as well as the name shows that the list holds a single
        // student, not both.
        driver.runUntil { driver.current is OrgAddressBookActivity && driver.find("红红") != null && driver.find("全部(1)") != null }
        assertEquals(null, driver.find("明明"))
        // The contacts request must carry the seeded organisation as orgID.
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/v2/user/getContacts" && it.param("orgID") == StartRoutes.SEEDED_ORG_ID })
    }

    @Test
    fun communicationAccountShowsTheOrganisationsBalance() {
        // The stored balance of 1234 is expected to display as 12.34, so the figure is kept in
        // hundredths: 1234 / 100 = 12.34.
        driver.server.store.table("accounts").add(mutableMapOf("org_id" to StartRoutes.SEEDED_ORG_ID, "l_balance" to "1234"))
        Navigator.showTuitionAccountActivity(main, TuitionAccountActivity.TYPE_COMMUNICATION)
        driver.runUntil {
            driver.current is TuitionAccountActivity && driver.current!!.findViewById<TextView>(R.id.balanceTv)!!.text.isNotEmpty()
        }
        val screen = driver.current!!
        assertEquals("机构通讯费账户", screen.findViewById<TextView>(R.id.tuitionAccountKey)!!.text.toString())
        assertEquals("12.34", screen.findViewById<TextView>(R.id.balanceTv)!!.text.toString())
    }

    /**
     * Walks the view tree depth first and appends each TextView's text in child order. Children
     * that are neither a TextView nor a ViewGroup are skipped.
     */
    private fun collectTexts(group: ViewGroup, into: MutableList<String>) {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is TextView -> into.add(child.text.toString())
                is ViewGroup -> collectTexts(child, into)
            }
        }
    }
}
