/*
 * Opens the tablet calibration from the Me tab with no USB tablet attached, and checks that the
 * page shows the missing-device note and hides its complete button.
 */
package com.dalvator.teacher.modules.mine.livesetting

import android.view.View
import android.widget.TextView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.showMeTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawing tablet's calibration, opened from the Me tab's writing entry. */
@RunWith(RobolectricTestRunner::class)
class LiveDrawPanelSettingActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun withNoTabletOnTheUsbItAsksForOne() {
        driver.showMeTab().findViewById<View>(R.id.writeLayout).performClick()
        driver.runUntil { driver.current is LiveDrawPanelSettingActivity }
        val page = driver.current!!
        // The note's two lines are joined by a newline and must match exactly.
        assertEquals("未检测到手写板\n请确认已连接手写板，并开启手机的OTG功能。", page.findViewById<TextView>(R.id.noDeviceNoteTV).text.toString())
        // With no device, the complete button is gone entirely, not merely disabled.
        assertEquals(View.GONE, page.findViewById<View>(R.id.completeBtn).visibility)
    }
}
