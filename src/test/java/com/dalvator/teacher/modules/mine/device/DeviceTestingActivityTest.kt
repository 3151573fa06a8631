package com.dalvator.teacher.modules.mine.device

import android.view.View
import android.widget.TextView
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.showMeTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device check, opened from the Me tab: sound, microphone and camera by the teacher's answers, then the network. */
@RunWith(RobolectricTestRunner::class)
class DeviceTestingActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun theNetworkStepEndsTheCheckAndItsFailureOffersHelp() {
        driver.showMeTab().findViewById<View>(R.id.checkDeviceLayout).performClick()
        driver.runUntil { driver.current is DeviceTestingActivity }
        val check = driver.current!!
        repeat(3) {
            driver.run(1000)
            check.findViewById<View>(R.id.rightBtn).performClick()
        }
        // No network probe engine runs on this machine: the step fails at once, the only failed step.
        driver.runUntil { check.findViewById<View>(R.id.completeBtn).isEnabled }
        assertEquals("网络较差", check.findViewById<TextView>(R.id.networkStateTV).text.toString())
        // The camera step keeps its own answer; the network's result goes to step four.
        assertEquals(check.getColor(R.color.blue_3a78e6), check.findViewById<TextView>(R.id.stepThreeTV).currentTextColor)
        assertEquals(check.getColor(R.color.gray_f9524b), check.findViewById<TextView>(R.id.stepFourTV).currentTextColor)
        assertEquals(View.VISIBLE, check.findViewById<View>(R.id.helpLayout).visibility)
        assertEquals(DeviceTestingActivity.TYPE_FAILURE, KV.get("key_device_testing2", ""))
        driver.run(1000)
        check.findViewById<View>(R.id.helpLayout).performClick()
        driver.runUntil { driver.current is TestHelpActivity }
        driver.current!!.finish()
        driver.run(1000)
        check.findViewById<View>(R.id.completeBtn).performClick()
        driver.run(500)
        assertTrue(check.isFinishing)
    }
}
