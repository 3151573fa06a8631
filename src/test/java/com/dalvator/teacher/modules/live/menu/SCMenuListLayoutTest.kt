package com.dalvator.teacher.modules.live.menu

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The classroom's right menu: the settings popover turns the eye protection on over the board and
 * lets everyone speak (the class is told), and the writing tools panel opens.
 */
@RunWith(RobolectricTestRunner::class)
class SCMenuListLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun settingsAndWritingToolsOpenFromTheMenu() {
        classroom.enter()
        classroom.joinStudent()
        val activity = classroom.activity

        activity.findViewById<View>(R.id.classroomSettingView).performClick()
        classroom.popover.findViewById<View>(R.id.eyeSwitchButton).performClick()
        assertNotNull(activity.findViewById<View>(R.id.drawingLayout).foreground)
        classroom.popover.findViewById<View>(R.id.freeTalkSwitchButton).performClick()
        classroom.driver.runUntil { classroom.received.any { it.second.contains("[-1,148,0]") } }

        activity.findViewById<View>(R.id.blackboardWritingToolsView).performClick()
        assertTrue(activity.mPropertyInfo.mStubManager.isShownWithWritingToolsPanel())
    }
}
