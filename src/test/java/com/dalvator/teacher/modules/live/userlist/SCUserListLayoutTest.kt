package com.dalvator.teacher.modules.live.userlist

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From a student's control panel the teacher calls the student on stage, where the student's tile
 * shows in the user list, then turns the student's microphone on and off again, which the class
 * is told.
 */
@RunWith(RobolectricTestRunner::class)
class SCUserListLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun teacherCallsAStudentOnStageAndMutesTheStudent() {
        val course = classroom.enter()
        classroom.joinStudent()
        val activity = classroom.activity
        val userList = activity.findViewById<SCUserListLayout>(R.id.userListLayout)

        activity.mUserListInterface.studentIconClicked(userList, 33)
        classroom.popover.findViewById<View>(R.id.onstageButton).performClick()
        assertTrue(course.findParticipant(33)!!.mPickedForTalk)
        assertTrue(userList.getStudentLayout(33) != null)

        activity.mUserListInterface.studentIconClicked(userList, 33)
        val voiceSwitch = classroom.popover.findViewById<View>(R.id.voiceSwitchButton)
        voiceSwitch.performClick()
        classroom.driver.runUntil { classroom.received.any { it.second.contains("[-1,102,33]") } }
        voiceSwitch.performClick()
        classroom.driver.runUntil { classroom.received.any { it.second.contains("[-1,101,33]") } }
    }
}
