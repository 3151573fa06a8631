package com.dalvator.teacher.modules.org

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.stubserver.StubServer
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.management.ToolsOrgBackend
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The organisation's screens, with the seeded teacher's organisation selected: its staff in the
 * address book and its communication account as the stand-in keeps it.
 */
@RunWith(RobolectricTestRunner::class)
class OrgScreensTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ToolsOrgBackend.startSignedIn()
        LoginManager.saveSelectRoles(StartRoutes.SEEDED_ORG_ID)
        LoginManager.saveSelectOrgInfo(LoginManager.getOrgs()?.first { it.user_id == StartRoutes.SEEDED_ORG_ID })
    }

    @After
    fun stop() = server.stop()

    @Test
    fun addressBookListsTheOrganisationsTeachers() {
        val screen = ToolsOrgBackend.open(OrgAddressBookActivity::class.java) { Navigator.showOrgAddressBookActivity(it) }
        ToolsOrgBackend.waitUntil("the staff list") {
            screen.findViewById<RecyclerView>(R.id.recycleView)?.adapter?.itemCount ?: 0 > 0
        }
        assertTrue(server.received.any { it.path == "biz_hq/edu/user/listStaff" })
        val names = ArrayList<String>()
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)!!
        for (i in 0 until list.childCount) {
            (list.getChildAt(i) as? android.view.ViewGroup)?.let { row -> collectTexts(row, names) }
        }
        assertTrue(names.toString(), names.any { it.contains("王老师") })
    }

    @Test
    fun communicationAccountShowsTheOrganisationsBalance() {
        server.store.table("accounts").add(mutableMapOf("org_id" to StartRoutes.SEEDED_ORG_ID, "l_balance" to "1234"))
        val screen = ToolsOrgBackend.open(TuitionAccountActivity::class.java) {
            Navigator.showTuitionAccountActivity(it, TuitionAccountActivity.TYPE_COMMUNICATION)
        }
        ToolsOrgBackend.waitUntil("the account") { screen.findViewById<TextView>(R.id.balanceTv)!!.text.isNotEmpty() }
        assertEquals("机构通讯费账户", screen.findViewById<TextView>(R.id.tuitionAccountKey)!!.text.toString())
        assertEquals("12.34", screen.findViewById<TextView>(R.id.balanceTv)!!.text.toString())
    }

    private fun collectTexts(group: android.view.ViewGroup, into: MutableList<String>) {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is TextView -> into.add(child.text.toString())
                is android.view.ViewGroup -> collectTexts(child, into)
            }
        }
    }
}
