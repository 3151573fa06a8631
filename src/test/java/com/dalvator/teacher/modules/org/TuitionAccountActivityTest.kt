package com.dalvator.teacher.modules.org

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

/** The personal workbench's tuition account, opened from the management tab, with the stand-in's balance. */
@RunWith(RobolectricTestRunner::class)
class TuitionAccountActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun tuitionAccountShowsTheTeachersBalance() {
        driver.server.store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!["balance"] = "1234"
        val main = driver.loginAsTeacher()
        driver.runUntil { main.findViewById<View>(R.id.tuitionAccountLayout) != null }
        main.findViewById<View>(R.id.tuitionAccountLayout)!!.performClick()
        driver.runUntil { driver.current is TuitionAccountActivity && driver.current!!.findViewById<TextView>(R.id.balanceTv)!!.text.isNotEmpty() }
        val screen = driver.current!!
        assertEquals("学费账户", screen.findViewById<TextView>(R.id.tuitionAccountKey)!!.text.toString())
        assertEquals("12.34", screen.findViewById<TextView>(R.id.balanceTv)!!.text.toString())
    }
}
