/*
 * Logs in, opens the fuller profile screen through Navigator, writes a teaching style in its panel
 * and checks the result in two places: the screen's value row and the seeded user's record in the
 * driver's server store. The stored text is read from lecture_detail, then style, then text.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.loginAsTeacherWithOpenGlEs2
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The teacher's fuller profile (ARouter /page/teacher_more_info): an item written in its panel is kept by the server. */
@RunWith(RobolectricTestRunner::class)
class TeacherMoreInfoActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun theTeachingStyleWrittenInThePanelIsKeptAndShown() {
        Navigator.showTeacherMoreInfoActivity(driver.loginAsTeacherWithOpenGlEs2())
        driver.runUntil { driver.current is TeacherMoreInfoActivity }
        // The page is held here so that every later findViewById call targets this screen,
        // whatever driver.current becomes while the panel is open.
        val page = driver.current!!
        driver.run(2000)
        page.findViewById<View>(R.id.teachStyleLayer).performClick()
        page.findViewById<EditText>(R.id.inputEditText).setText("耐心细致")
        page.findViewById<View>(R.id.completeButton).performClick()
        // The test waits until the value row shows the written text before it reads the store, so
        // the save request has been handled by then.
        driver.runUntil { page.findViewById<TextView>(R.id.teachStyleValue).text.toString() == "耐心细致" }
        // The `!!` fails the test if the seeded user row is missing, and the cast fails if
        // lecture_detail is not a map.
        val detail = driver.server.store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!["lecture_detail"] as Map<*, *>
        assertEquals("耐心细致", (detail["style"] as Map<*, *>)["text"])
    }
}
