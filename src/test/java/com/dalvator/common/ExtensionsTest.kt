/*
 * Checks the debounce of setNoDoubleClickCallback. Two clicks at the same clock time run the
 * callback once, and a click 500 ms later on Robolectric's clock runs it again.
 */
package com.dalvator.common

import org.junit.After
import org.koin.core.context.stopKoin
import android.view.View
import com.dalvator.common.extensions.setNoDoubleClickCallback
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aSecondTapWithinHalfASecondIsDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setNoDoubleClickCallback { clicks++ }

        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        // Only the shadow clock moves here; no real time passes. So exactly 500 ms must already
        // fall outside the dropped window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        view.performClick()
        assertEquals(2, clicks)
    }
}
