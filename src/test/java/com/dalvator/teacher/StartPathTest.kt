/*
 * Drives the app's start path under Robolectric through AppDriver: the splash screen and its
 * licence dialog, agreeing or refusing, the seeded teacher's login and the tabs each role gets,
 * leaving the splash early, and wrong-password handling up to the lockout. Each test gets a fresh
 * driver in setUp, and tearDown closes it, so no state carries between tests except what a test
 * writes itself. The helpers licenceDialog and texts read what is on screen: the dialog the driver
 * holds, and the visible strings under a view.
 */
package com.dalvator.teacher

import android.app.ProgressDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalvator.common.extensions.KV
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.constants.Key
import com.dalvator.teacher.modules.login.LoginActivity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.viewmodel.ext.android.getViewModel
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
        // Waits for the dialog the driver tracks to become a MaterialDialog, so the cast on the
        // next line cannot fail.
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
        // Agreeing stores the "access" flag; refusing leaves it false, which the refuse test
        // checks.
        assertTrue(KV.get("access", false))
        driver.runUntil { driver.current is LoginActivity }
        // The remote config request must have reached the stub server by the time the login screen
        // shows.
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/config/appRemoteConfig" })
    }

    @Test
    fun refusingTheLicenceClosesTheApp() {
        val splash = driver.launch()
        licenceDialog().getActionButton(WhichButton.NEGATIVE).performClick()
        // Gives the app 6000 ms to act on the refusal before checking that the splash is
        // finishing.
        driver.run(6000)
        assertTrue(splash.isFinishing)
        assertTrue(!KV.get("access", false))
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order; other leaf
     * views give nothing, and empty strings stay in, so callers filter them.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun seededTeacherLogsInToTheMainScreen() {
        val main = driver.loginAsTeacher()
        assertTrue(main is MainActivity)
        // The personal workbench gives every tab.
        assertEquals(listOf("管理中心", "教学中心", "我的"), texts(main.findViewById(R.id.tabLayout)).filter { it.isNotEmpty() })
    }

    @Test
    fun aLecturerOfAnOrganisationGetsTheTeachingAndMineTabs() {
        val main = driver.loginAsTeacher(1)
        assertEquals(listOf("教学中心", "我的"), texts(main.findViewById(R.id.tabLayout)).filter { it.isNotEmpty() })
    }

    @Test
    fun leavingTheSplashBeforeItsDelayEndsOpensNothing() {
        driver.loginAsTeacher()
        val mains = driver.started.count { it is MainActivity }
        // The teacher agreed to the licence earlier and starts the app again, then presses back.
        KV.set("access", true)
        val splash = driver.launch() as SplashActivity
        // Waits for the upgrade status to arrive, so back is pressed only after the splash has its
        // remote config.
        driver.runUntil { splash.getViewModel<RemoteConfigViewModel>().mUpgradeStatus.value != null }
        splash.onBackPressed()
        driver.destroy(splash)
        // Lets 3000 ms pass so that any start the splash scheduled would have run; the number of
        // MainActivity starts must stay what it was before this launch.
        driver.run(3000)
        assertEquals(mains, driver.started.count { it is MainActivity })
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        driver.loginByPassword(StartRoutes.SEEDED_PHONE, "wrong-password")
        // The progress shows while the request is out; the server's message comes after it.
        driver.runUntil { driver.dialog != null && driver.dialog !is ProgressDialog }
        val texts = texts(driver.dialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("密码错误"))
        assertEquals(LoginActivity::class.java, driver.current!!.javaClass)
    }

    /** Three wrong passwords lock password login for ten minutes; once they are over, three more lock it again. */
    @Test
    fun threeMoreWrongPasswordsAfterTheLockLockAgain() {
        // Counts login requests the stub server received, which is how each attempt is told apart
        // from the previous one.
        fun logins() = driver.server.received.count { it.path == "biz_hq/edu/v1/user/loginCheck" }
        // An attempt has failed once its request is counted and the progress dialog has given way
        // to the message dialog.
        fun failed(count: Int) = driver.runUntil { logins() == count && driver.dialog != null && driver.dialog !is ProgressDialog }
        val login = driver.loginByPassword(StartRoutes.SEEDED_PHONE, "wrong-password")
        // Waits 1000 ms before each new tap on the login button.
        fun tryAgain() { driver.run(1000); login.findViewById<View>(R.id.loginBtn)!!.performClick() }
        failed(1)
        repeat(2) { tryAgain(); failed(it + 2) }
        // The ten minutes pass.
        KV.set(Key.getLoginByPasswordErrorTimeKey(StartRoutes.SEEDED_PHONE), System.currentTimeMillis() - 600001L)
        repeat(3) { tryAgain(); failed(it + 4) }

        // The seventh tap comes after three fresh failures (requests four to six), so no request
        // goes out; the count stays 6 and the lock message shows.
        tryAgain()
        driver.run(500)
        assertEquals(6, logins())
        assertTrue(texts(driver.dialog!!.window!!.decorView).any { it.startsWith("你已经连续3次密码输入错误") })
    }
}
