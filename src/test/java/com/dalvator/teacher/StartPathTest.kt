package com.dalvator.teacher

import android.app.ProgressDialog
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalvator.common.extensions.KV
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.modules.login.LoginActivity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    private lateinit var driver: AppDriver

    @Before
    fun setUp() {
        driver = AppDriver()
    }

    @After
    fun tearDown() {
        driver.close()
    }

    private fun licenceDialog(): MaterialDialog {
        driver.runUntil { driver.dialog is MaterialDialog }
        return driver.dialog as MaterialDialog
    }

    @Test
    fun startsToTheSplashScreenWithTheLicence() {
        val splash = driver.launch()
        assertTrue(splash is SplashActivity)
        assertTrue(licenceDialog().isShowing)
    }

    @Test
    fun agreeingToTheLicenceGoesOnToTheLogin() {
        driver.launch()
        licenceDialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(KV.get("access", false))
        driver.runUntil { driver.current is LoginActivity }
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/config/appRemoteConfig" })
    }

    @Test
    fun refusingTheLicenceClosesTheApp() {
        val splash = driver.launch()
        licenceDialog().getActionButton(WhichButton.NEGATIVE).performClick()
        driver.run(6000)
        assertTrue(splash.isFinishing)
        assertTrue(!KV.get("access", false))
    }

    @Test
    fun seededTeacherLogsInToTheMainScreen() {
        assertTrue(driver.loginAsTeacher() is MainActivity)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        driver.loginByPassword(StartRoutes.SEEDED_PHONE, "wrong-password")
        // The progress shows while the request is out; the server's message comes after it.
        driver.runUntil { driver.dialog != null && driver.dialog !is ProgressDialog }
        val texts = ArrayList<String>()
        fun collect(view: android.view.View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(driver.dialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("密码错误"))
        assertEquals(LoginActivity::class.java, driver.current!!.javaClass)
    }
}
