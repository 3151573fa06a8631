package com.dalvator.teacher.modules.mine.addressbook.myclass

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.loginAsTeacherWithOpenGlEs2
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A study group's page (ARouter /page/class_detail): its students, added through the select panel. */
@RunWith(RobolectricTestRunner::class)
class ClassDetailActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun aStudentRegisteredInTheSelectPanelJoinsTheGroup() {
        driver.server.store.table("classes").add(mutableMapOf("org_id" to "0", "class_id" to "50001", "class_name" to "周末班",
            "owner_id" to StartRoutes.SEEDED_USER_ID, "uid" to mutableListOf<String>()))
        Navigator.showClassDetailActivity(driver.loginAsTeacherWithOpenGlEs2(), "0", "50001", "周末班")
        driver.runUntil { driver.current is ClassDetailActivity }
        val page = driver.current!!
        driver.run(2000)
        page.findViewById<View>(R.id.addStudentLayout).performClick()
        driver.run(2000)
        val panel = driver.dialog!!
        panel.findViewById<RecyclerView>(R.id.previewRecycleView).getChildAt(0).performClick()
        driver.run(1000)
        panel.findViewById<EditText>(R.id.phoneNumberEditText).setText("13800000077")
        driver.runUntil { panel.findViewById<View>(R.id.noUserLinearLayout).visibility == View.VISIBLE }
        panel.findViewById<EditText>(R.id.noUserRemarkEditText).setText("小亮")
        panel.findViewById<View>(R.id.registerButton).performClick()
        val student = { driver.server.store.find("users", "mobile_phone", "13800000077") }
        driver.runUntil { student() != null && panel.findViewById<View>(R.id.noUserLinearLayout).isShown.not() }
        driver.run(1000)
        panel.findViewById<TextView>(R.id.completeTV).performClick()
        driver.runUntil { page.window.decorView.findText("小亮") != null }
        assertEquals(listOf(student()!!["user_id"]), driver.server.store.find("classes", "class_id", "50001")!!["uid"])
    }
}
