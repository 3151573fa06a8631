/*
 * Writes a help section into the stub server's app config, starts the app, answers its launch
 * dialog with the positive button, logs in and opens the help page. It then checks that the page
 * shows the config's tips, contact text and video name. The config is edited before launch, since
 * the app reads it when it starts.
 */
package com.dalvator.teacher.modules.mine.help

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.login.LoginActivity
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The guide (ARouter /page/apphelp, opened from the course tab): what the server's remote config, read at the start, holds. */
@RunWith(RobolectricTestRunner::class)
class AppHelpActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun showsTheGuideOfTheRemoteConfig() {
        // first() takes the seeded config row; the video's URL is built from the stub server's own
        // base URL so that it points back at the stub.
        driver.server.store.table("app_config").first()["help"] = mapOf("get_started" to mapOf(
            "help_tips" to "先创建一节课", "contact_tips" to "客服电话 400-000-0000", "help_image_url" to "",
            "videos" to listOf(mapOf("name" to "如何上课", "file_url" to driver.server.baseUrl + "files/guide.mp4", "preview_image_url" to "", "flag" to 0))
        ))
        driver.launch()
        // The launch dialog has to be answered before the login screen appears.
        driver.runUntil { driver.dialog is MaterialDialog }
        (driver.dialog as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        driver.runUntil { driver.current is LoginActivity }
        Navigator.showAppHelpActivity(driver.loginAsTeacher())
        driver.runUntil { driver.current is AppHelpActivity }
        val page = driver.current!!
        driver.run(1000)
        // Each text view must show its config field word for word.
        assertEquals("先创建一节课", page.findViewById<TextView>(R.id.infoTextView).text.toString())
        assertEquals("客服电话 400-000-0000", page.findViewById<TextView>(R.id.remarkTextView).text.toString())
        assertNotNull(page.window.decorView.findText("如何上课"))
    }
}
