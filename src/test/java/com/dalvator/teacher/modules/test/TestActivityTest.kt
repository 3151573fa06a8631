/*
 * Builds the test screen directly with Robolectric and advances the main looper's clock. It checks
 * the pointer's rotation before the start button is tapped and after. Koin is stopped after the
 * test, because no AppDriver does it.
 */
package com.dalvator.teacher.modules.test

import org.junit.After
import org.koin.core.context.stopKoin
import android.os.Looper
import android.view.View
import com.dalvator.teacher.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The test screen's clock pointer: still until started, then 6 degrees further each second.
 */
@RunWith(RobolectricTestRunner::class)
class TestActivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun pointerTurnsOnceStarted() {
        val screen = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val pointer = screen.findViewById<View>(R.id.liveTimePointerImageView)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds without a tap leave the rotation at 0.
        assertEquals(0f, pointer.rotation)

        screen.findViewById<View>(R.id.startButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        // Three and a half seconds after the tap, the pointer is at 12 degrees, which is two
        // 6-degree steps.
        assertEquals(12f, pointer.rotation)
    }
}
