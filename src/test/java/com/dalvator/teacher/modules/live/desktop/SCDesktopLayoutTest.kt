package com.dalvator.teacher.modules.live.desktop

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Dragging the user list's edge to the left collapses the list, and the class list moves onto the
 * desktop, where its bar opens it.
 */
@RunWith(RobolectricTestRunner::class)
class SCDesktopLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun collapsingTheUserListMovesTheClassListOntoTheDesktop() {
        classroom.enter()
        classroom.joinStudent()
        val activity = classroom.activity
        classroom.dragUserListEdge(-2000f)
        val desktop = activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout)
        assertEquals(View.VISIBLE, desktop.findViewById<View>(R.id.studentGroupLayout).visibility)

        desktop.findViewById<View>(R.id.studentGroupLayout).performClick()
        assertEquals(View.VISIBLE, desktop.findViewById<View>(R.id.studentListContainerLayout).visibility)
    }
}
