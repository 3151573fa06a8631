package com.dalvator.teacher.modules.mine.device

import org.junit.After
import org.koin.core.context.stopKoin
import android.content.Intent
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import com.dalvator.teacher.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The device check's help page (ARouter path /page/device_setting_help), started by its intent, closes on "I know". */
@RunWith(RobolectricTestRunner::class)
class TestHelpActivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun iKnowClosesTheHelpPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestHelpActivity::class.java)
        val activity = Robolectric.buildActivity(TestHelpActivity::class.java, intent).setup().get()
        assertFalse(activity.isFinishing)
        // The buttons take no second tap within their interval of the (fake) clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<Button>(R.id.iKnowBtn)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
