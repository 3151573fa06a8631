/*
 * Opens the tuition account from the management tab under two roles and checks the label and
 * amount against values put in the server store beforehand. openTuitionAccount is the shared
 * route: log in with a role index, tap the account row once it exists, then wait for a non-empty
 * balance. Store edits are made before that helper runs, so the screen finds them when it loads.
 */
package com.dalvator.teacher.modules.org

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tuition account, opened from the management tab, with the stand-in's balance: the personal workbench's and an organisation's. */
@RunWith(RobolectricTestRunner::class)
class TuitionAccountActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    /** Logs in with the role at [rolePosition], taps 学费账户 on the management tab and returns the account screen once it is filled. */
    private fun openTuitionAccount(rolePosition: Int): Activity {
        val main = driver.loginAsTeacher(rolePosition)
        // The management tab's row is looked up again until it exists, because the main screen may
        // not have built it right after login.
        driver.runUntil { main.findViewById<View>(R.id.tuitionAccountLayout) != null }
        main.findViewById<View>(R.id.tuitionAccountLayout)!!.performClick()
        driver.runUntil { driver.current is TuitionAccountActivity && driver.current!!.findViewById<TextView>(R.id.balanceTv)!!.text.isNotEmpty() }
        return driver.current!!
    }

    @Test
    fun tuitionAccountShowsTheTeachersBalance() {
        // The stored value 1234 is expected to show as 12.34, a figure in hundredths.
        driver.server.store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!["balance"] = "1234"
        // Role position 0 is the personal identity, and position 1 below is the organisation.
        val screen = openTuitionAccount(0)
        assertEquals("学费账户", screen.findViewById<TextView>(R.id.tuitionAccountKey)!!.text.toString())
        assertEquals("12.34", screen.findViewById<TextView>(R.id.balanceTv)!!.text.toString())
    }

    @Test
    fun anOrganisationsAdminSeesTheBalanceNotYetWithdrawable() {
        val user = driver.server.store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!
        @Suppress("UNCHECKED_CAST")
        val org = (user["orgs"] as List<Map<String, Any?>>).single()
        // This swaps in a copy of the user's only organisation that carries an admin role.
        // single() fails if the seeded user has no organisation or more than one. `org + pair`
        // builds a new map, so the list itself is reassigned.
        user["orgs"] = listOf(org + ("roles" to listOf(mapOf("role_id" to "1", "role_name" to "管理员"))))
        // t_balance 56789 minus t_cashable_balance 12345 is 44444, which is expected to show as
        // 444.44 in the performance balance.
        driver.server.store.table("accounts").add(mutableMapOf("org_id" to StartRoutes.SEEDED_ORG_ID, "t_balance" to "56789", "t_cashable_balance" to "12345"))
        val screen = openTuitionAccount(1)
        assertEquals("机构学费账户", screen.findViewById<TextView>(R.id.tuitionAccountKey)!!.text.toString())
        assertEquals("444.44", screen.findViewById<TextView>(R.id.performanceBalanceTV)!!.text.toString())
    }
}
