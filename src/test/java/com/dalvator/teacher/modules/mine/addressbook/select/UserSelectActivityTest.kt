/*
 * Seeds a teacher contact and opens a material team page. The test taps the team's first empty
 * member slot, picks the teacher in the selection activity and confirms with the title button. It
 * passes once the same team page is current again and shows the chosen name.
 */
package com.dalvator.teacher.modules.mine.addressbook.select

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.team.MaterialTeamEditActivity
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.loginAsTeacherWithOpenGlEs2
import com.dalvator.teacher.modules.mine.row
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Choosing colleagues from the address book, as a new material team adds its members. */
@RunWith(RobolectricTestRunner::class)
class UserSelectActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun aTeacherChosenFromTheBookBecomesATeamMember() {
        driver.server.store.table("users").add(mutableMapOf("user_id" to "30020", "user_nick_name" to "赵老师", "mobile_phone" to "13700000020"))
        // The contact row carries a full set of contact fields, with remark_user_type "8" and
        // deleted "0", so the teacher can come up in the selection list.
        driver.server.store.table("contacts").add(mutableMapOf("owner_id" to StartRoutes.SEEDED_USER_ID, "org_id" to "0",
            "contact_user_id" to "30020", "remark_user_type" to "8", "user_contact_id" to "30021", "user_nick_name" to "赵老师",
            "remark_name" to "", "mobile_phone" to "13700000020", "deleted" to "0", "updated_at" to "2026-01-01 00:00:00"))
        Navigator.showMaterialTeamEditActivity(driver.loginAsTeacherWithOpenGlEs2(), true)
        driver.runUntil { driver.current is MaterialTeamEditActivity }
        val team = driver.current!!
        driver.run(2000)
        // The slot to tap is the first row whose name text is empty, found by content rather than
        // by position.
        val members = team.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until members.childCount).map { members.getChildAt(it) }.first { it.findViewById<TextView>(R.id.nameTextView).text.isEmpty() }.performClick()
        driver.runUntil { driver.current is UserSelectActivity }
        val select = driver.current!!
        // Waits for the teacher's name, then one more second so the list settles before the tap.
        driver.runUntil { select.window.decorView.findText("赵老师") != null }
        driver.run(1000)
        select.window.decorView.findText("赵老师")!!.row().performClick()
        select.findViewById<View>(R.id.titleRightButton).performClick()
        // === requires the very same team activity to be current again, not a new instance, and
        // that page must show the chosen name.
        driver.runUntil { driver.current === team && team.window.decorView.findText("赵老师") != null }
    }
}
