package com.dalvator.teacher.modules.mine.device

import android.content.Intent
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.dalvator.teacher.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The device check's help page (ARouter path /page/device_setting_help), started by its intent, closes on "I know". */
@RunWith(RobolectricTestRunner::class)
class TestHelpActivityTest {

    @Test
    fun iKnowClosesTheHelpPage() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), TestHelpActivity::class.java)
        val activity = Robolectric.buildActivity(TestHelpActivity::class.java, intent).setup().get()
        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.iKnowBtn)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
