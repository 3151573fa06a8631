/*
 * Runs the Me tab's flows under Robolectric against the stub server: renaming the teacher on the
 * profile, logging out, changing the password with an SMS code, saving a watermark text, and
 * choosing live video settings. Each test logs in through the driver's helpers, moves between
 * screens by clicking the tab's layouts, and waits for the expected activity. It then asserts on
 * the screen and on the server's received requests or stored tables. A run(2000) after each new
 * screen lets its loading finish before any view is clicked, and the driver is closed after every
 * test.
 */
package com.dalvator.teacher.modules.mine

import android.view.View
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.login.LoginActivity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.common.extensions.KV
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.modules.mine.device.DeviceTestingActivity
import com.dalvator.teacher.modules.mine.device.TestHelpActivity
import com.dalvator.teacher.modules.mine.livesetting.LiveVideoSettingActivity
import com.dalvator.teacher.modules.mine.profile.WatermarkSetActivity
import com.dalvator.teacher.platform.navigation.Navigator
import android.widget.CompoundButton
import com.dalvator.teacher.modules.mine.self.TeacherInfoActivity
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Me tab of the main screen: the teacher's card, the profile it opens, and the settings' logout. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own driver, and tearDown closes
     * it.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun renamingOnTheProfileReachesTheServerAndTheMeCard() {
        val mine = driver.showMeTab()
        assertEquals("王老师", mine.findViewById<TextView>(R.id.userNameTextView).text.toString())
        mine.findViewById<View>(R.id.teacherInfoLayout).performClick()
        driver.runUntil { driver.current is TeacherInfoActivity }
        val profile = driver.current!!
        driver.runUntil { profile.findViewById<TextView>(R.id.teacherNameValue).text.toString() == "王老师" }
        // Runs on past the name's first display before editing, the same pause the other tests
        // take after a screen opens.
        driver.run(2000)
        profile.findViewById<View>(R.id.teacherNameLayer).performClick()
        // The padded input tests trimming: the profile, the request and the Me card all expect the
        // name without the spaces.
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText(" 李老师 ")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        driver.runUntil { profile.findViewById<TextView>(R.id.teacherNameValue).text.toString() == "李老师" }
        // last {} takes the newest updateLecturerInfo request, so any earlier profile request does
        // not affect the check.
        assertEquals("李老师", driver.server.received.last { it.path == "biz_hq/edu/v1/user/updateLecturerInfo" }.param("userNickName"))
        // The Me card view was captured before the profile opened, and it must update too, not
        // just the profile.
        driver.runUntil { mine.findViewById<TextView>(R.id.userNameTextView).text.toString() == "李老师" }
    }

    @Test
    fun loggingOutInTheSettingsGoesBackToTheLogin() {
        driver.showMeTab().findViewById<View>(R.id.settingLayout).performClick()
        driver.runUntil { driver.current is SettingActivity }
        driver.run(2000)
        // The masked phone keeps three leading and four trailing digits with four stars between
        // them, eleven characters in all.
        assertEquals("139****0001", driver.current!!.findViewById<TextView>(R.id.phoneNumberValue).text.toString())
        driver.current!!.findViewById<View>(R.id.exitButton).performClick()
        // The confirm button is found by its text in the dialog's decor view.
        driver.dialog!!.window!!.decorView.findText("退出")!!.performClick()
        driver.runUntil { driver.current is LoginActivity }
        assertFalse(LoginManager.isLoggedIn())
    }

    @Test
    fun aPasswordChangedWithTheSmsCodeReplacesTheOldOne() {
        driver.showMeTab().findViewById<View>(R.id.settingLayout).performClick()
        driver.runUntil { driver.current is SettingActivity }
        driver.run(2000)
        driver.current!!.findViewById<View>(R.id.changePasswordLayout).performClick()
        driver.runUntil { driver.current is ChangePasswordActivity }
        val change = driver.current!!
        driver.run(2000)
        change.findViewById<View>(R.id.getVCodeBtn).performClick()
        // The code is read back from the server's sms_codes table, so the test waits for a code to
        // be issued before typing it.
        driver.runUntil { driver.server.store.find("sms_codes", "mobile_phone", StartRoutes.SEEDED_PHONE) != null }
        change.findViewById<EditText>(R.id.vCodeEditText).setText(driver.server.store.find("sms_codes", "mobile_phone", StartRoutes.SEEDED_PHONE)!!["code"].toString())
        change.findViewById<View>(R.id.nextBtn).performClick()
        driver.runUntil { driver.current is ResetPasswordActivity }
        val reset: Activity = driver.current!!
        driver.run(2000)
        reset.findViewById<EditText>(R.id.passwordEditText1).setText("newpass88")
        reset.findViewById<EditText>(R.id.passwordEditText2).setText("newpass88")
        reset.findViewById<View>(R.id.confirmButton).performClick()
        // Both the reset screen and the change-password screen under it must be finishing, not
        // just the last one.
        driver.runUntil { reset.isFinishing && change.isFinishing }
        assertEquals("newpass88", driver.server.store.find("passwords", "user_id", StartRoutes.SEEDED_USER_ID)!!["password"])
    }

    @Test
    fun aWatermarkTextIsSavedAndSwitchesTheWatermarkOn() {
        // The watermark page opens directly through the Navigator after a GL ES 2 login, not from
        // the Me tab.
        Navigator.showWatermarkSetActivity(driver.loginAsTeacherWithOpenGlEs2())
        driver.runUntil { driver.current is WatermarkSetActivity }
        val page = driver.current!!
        driver.run(2000)
        page.findViewById<View>(R.id.edit1TextView).performClick()
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("王老师的课")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()
        // A checked switch is the on-screen sign that the save finished; the store is read only
        // after it appears.
        driver.runUntil { page.findViewById<CompoundButton>(R.id.switchButton1).isChecked }
        val mark = driver.server.store.find("water_marks", "user_id", StartRoutes.SEEDED_USER_ID)!!
        // The flag is stored as the string "1", the same form the live config rows use for their
        // flags.
        assertEquals("1", mark["water_mark_on"])
        assertEquals("王老师的课", mark["water_mark_contents"])
    }

    @Test
    fun aFilterChosenInTheLiveVideoSettingsIsKeptForTheTeacher() {
        driver.showMeTab().findViewById<View>(R.id.liveVideoSettingLayout).performClick()
        driver.runUntil { driver.current is LiveVideoSettingActivity }
        driver.run(2000)
        driver.current!!.findViewById<View>(R.id.coolImageView).performClick()
        // Waits for the liveConfig request, then runs 500 ms more before the stored row is read.
        driver.runUntil { driver.server.received.any { it.path == "biz_hq/edu/v1/user/liveConfig" } }
        driver.run(500)
        // Clicking coolImageView leaves profile_filter at "1"; the configs seeded in the tests
        // below start from "0".
        assertEquals("1", driver.server.store.find("live_configs", "user_id", StartRoutes.SEEDED_USER_ID)!!["profile_filter"])
    }

    /** The teacher's live settings list one default head, the one chosen: the live video settings show it chosen. */
    @Test
    fun aSingleDefaultHeadShowsChosenInTheLiveVideoSettings() {
        // Seeded before login, so the settings screen loads this config: one default head,
        // "men.png", which is also the current live_profile.
        driver.server.store.table("live_configs").add(mutableMapOf<String, Any?>("user_id" to StartRoutes.SEEDED_USER_ID, "camera_on" to "0",
            "default_live_profile_backgrounds" to listOf(""), "default_live_profiles" to listOf("men.png"), "live_foreground_profile" to "",
            "live_profile" to "men.png", "live_profile_background" to "", "profile_filter" to "0", "user_uploaded_live_profile" to null,
            "user_uploaded_live_profile_background" to ""))
        driver.showMeTab().findViewById<View>(R.id.liveVideoSettingLayout).performClick()
        driver.runUntil { driver.current is LiveVideoSettingActivity }
        driver.run(2000)
        // isSelected on menImageView is how the chosen head is marked.
        assertTrue(driver.current!!.findViewById<View>(R.id.menImageView).isSelected)
    }

    /** No default heads, but the teacher's own uploaded one: choosing it in the live video settings reaches the server. */
    @Test
    fun theTeachersOwnHeadIsChosenWithoutDefaultHeads() {
        // An empty default list and an uploaded head, "me.png", with no live_profile set yet.
        driver.server.store.table("live_configs").add(mutableMapOf<String, Any?>("user_id" to StartRoutes.SEEDED_USER_ID, "camera_on" to "0",
            "default_live_profile_backgrounds" to listOf(""), "default_live_profiles" to listOf<String>(), "live_foreground_profile" to "",
            "live_profile" to "", "live_profile_background" to "", "profile_filter" to "0", "user_uploaded_live_profile" to "me.png",
            "user_uploaded_live_profile_background" to ""))
        driver.showMeTab().findViewById<View>(R.id.liveVideoSettingLayout).performClick()
        driver.runUntil { driver.current is LiveVideoSettingActivity }
        driver.run(2000)
        driver.current!!.findViewById<View>(R.id.myselfImageView).performClick()
        driver.runUntil { driver.server.received.any { it.path == "biz_hq/edu/v1/user/liveConfig" } }
        driver.run(500)
        // Choosing myselfImageView stores the uploaded file name as live_profile.
        assertEquals("me.png", driver.server.store.find("live_configs", "user_id", StartRoutes.SEEDED_USER_ID)!!["live_profile"])
    }
}
