/*
 * Checks the right menu's visibility after a resize of the user list and a tap on the board, then
 * checks the menu and its button again after a click on the button. The classroom is a field, so
 * the test instance gets its own copy, and tearDown closes it after the test.
 */
package com.dalvator.teacher.modules.live

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Once the user list has been resized, a touch on the board puts the classroom's right menu away,
 * leaving the menu button, which brings the menu back.
 */
@RunWith(RobolectricTestRunner::class)
class SCAnimationManagerTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun aTouchOnTheBoardPutsTheMenuAwayAndItsButtonBringsItBack() {
        classroom.enter()
        val activity = classroom.activity
        classroom.dragUserListEdge(-2000f)
        val touchView = activity.findViewById<View>(R.id.touchView)
        val now = SystemClock.uptimeMillis()
        // The down and up events share one time and one point, (300, 200), so they make a tap
        // rather than a drag.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touchView.dispatchTouchEvent(MotionEvent.obtain(now, now, it, 300f, 200f, 0)) }
        val menu = activity.findViewById<View>(R.id.menuListLayout)
        val menuButton = activity.findViewById<View>(R.id.menuControlButton)
        assertEquals(View.GONE, menu.visibility)

        // No driver run comes between the click and the asserts, so the visibility changes must
        // already have happened when performClick returns.
        menuButton.performClick()
        assertEquals(View.VISIBLE, menu.visibility)
        assertEquals(View.GONE, menuButton.visibility)
    }
}
