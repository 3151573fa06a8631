/*
 * Walks from the Me tab into the settings, then into the About page, clicks the version check, and
 * waits for the latest toast to read "已是最新版本", the message the test's name gives for an up-to-date
 * app. Each page gets a two-second run before one of its views is clicked.
 */
package com.dalvator.teacher.modules.mine.about

import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.SettingActivity
import com.dalvator.teacher.modules.mine.showMeTab
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The About page, opened from the settings: its version check asks the server's remote config. */
@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun theVersionCheckSaysTheAppIsTheNewest() {
        driver.showMeTab().findViewById<View>(R.id.settingLayout).performClick()
        driver.runUntil { driver.current is SettingActivity }
        driver.run(2000)
        driver.current!!.findViewById<View>(R.id.aboutLayout).performClick()
        driver.runUntil { driver.current is AboutUsActivity }
        driver.run(2000)
        driver.current!!.findViewById<View>(R.id.checkVersionLinearLayout).performClick()
        // Only the toast text is checked; no server request is asserted here.
        driver.runUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
    }
}
