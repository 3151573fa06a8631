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
            System.err.println("DEBUG step=" + check.javaClass.getDeclaredField("mCurrentStep").apply { isAccessible = true }.get(check) + " net=" + check.findViewById<TextView>(R.id.networkStateTV)?.text + " state=" + check.javaClass.getDeclaredField("mMapOfStepState").apply { isAccessible = true }.get(check))
        }
        // No network probe engine runs on this machine: the step fails at once, the only failed step.
        driver.run(3000)
        System.err.println("DEBUG after net=" + check.findViewById<TextView>(R.id.networkStateTV)?.text + " state=" + check.javaClass.getDeclaredField("mMapOfStepState").apply { isAccessible = true }.get(check) + " enabled=" + check.findViewById<View>(R.id.completeBtn).isEnabled)
        driver.runUntil { check.findViewById<View>(R.id.completeBtn).isEnabled }
        assertEquals("网络较差", check.findViewById<TextView>(R.id.networkStateTV).text.toString())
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
