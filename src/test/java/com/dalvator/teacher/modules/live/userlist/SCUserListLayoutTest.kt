package com.dalvator.teacher.modules.live.userlist

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.modules.material.clickText
import org.junit.After
import org.junit.Assert.assertEquals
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
        val course = classroom.enterWithStudentOnStage()
        val activity = classroom.activity
        val userList = activity.findViewById<SCUserListLayout>(R.id.userListLayout)
        assertTrue(course.findParticipant(33)!!.mPickedForTalk)
        assertTrue(userList.getStudentLayout(33) != null)

        activity.mUserListInterface.studentIconClicked(userList, 33)
        val voiceSwitch = classroom.popover.findViewById<View>(R.id.voiceSwitchButton)
        voiceSwitch.performClick()
        classroom.driver.runUntil { classroom.received.any { it.second.contains("[-1,102,33]") } }
        voiceSwitch.performClick()
        classroom.driver.runUntil { classroom.received.any { it.second.contains("[-1,101,33]") } }
    }

    /**
     * The class list (名单) follows the class: of seven students who join, the seventh finds the
     * interactive area's six seats taken and reads online in the listen area; called on stage, that
     * student takes the seat of the one who entered the area first (33, back to the listen area).
     * Moved to the listen area, the last to enter the interactive area (38) gives its seat to 33.
     */
    @Test
    fun theClassListFollowsJoinsAndTheStage() {
        classroom.participants.run { clear(); (33..39).forEach { add(mapOf("participant_user_id" to "$it", "user_brief_info" to mapOf("user_id" to "$it", "user_nick_name" to "学生$it"))) } }
        val course = classroom.enter()
        (33..39).forEach { classroom.join("$it"); classroom.driver.runUntil { course.findParticipant(it.toLong())!!.mClassJoinedInData } }
        val activity = classroom.activity
        val userList = activity.findViewById<SCUserListLayout>(R.id.userListLayout)
        val rows = { userList.findViewById<RecyclerView>(R.id.allUserRecyclerView).children.map {
            it.findViewById<TextView>(R.id.onlyShowNameTextView).text.toString() + " " + it.findViewById<TextView>(R.id.userStateTextView).text }.toList() }
        classroom.driver.runUntil { rows() == listOf("学生39 在线") }

        activity.mUserListInterface.studentIconClicked(userList, 39)
        classroom.popover.findViewById<View>(R.id.onstageButton).performClick()
        classroom.driver.runUntil { rows() == listOf("学生33 在线") }
        assertTrue(course.findParticipant(39)!!.mPickedForTalk && userList.getStudentLayout(39) != null)

        activity.mUserListInterface.studentIconClicked(userList, 38)
        classroom.popover.findViewById<View>(R.id.listenAreaButton).performClick()
        clickText(classroom.driver.dialog!!.window!!.decorView, "好，移过去")
        classroom.driver.runUntil { rows() == listOf("学生38 在线") }
        assertTrue(course.findParticipant(33)!!.mSelectedToVideoRoom)
    }

    /**
     * With a bystander and two students in class, the class list reads 互动区（2人） over the two
     * students' tiles, and the teacher's 旁听 button reads 1人旁听中 and opens the bystander list.
     */
    @Test
    fun theTeacherTileCountsTheBystanderAndTheListCountsTheInteractiveArea() {
        classroom.participants.add(LiveClassroom.participant("34", "小红"))
        val course = classroom.enter("bystanders" to listOf(mapOf("participant_user_id" to "35", "bystander" to "1", "user_brief_info" to mapOf("user_id" to "35", "user_nick_name" to "小刚"))))
        listOf(35L, 33L, 34L).forEach { classroom.join("$it"); classroom.driver.runUntil { course.findParticipant(it)!!.mClassJoinedInData } }
        val userList = classroom.activity.findViewById<SCUserListLayout>(R.id.userListLayout)
        val labels = { listOf(R.id.bystanderStudentCountTextView, R.id.interactiveAreaTextView).map { userList.findViewById<TextView>(it).text.toString() } }
        classroom.driver.runUntil { labels() == listOf("1人旁听中", "互动区（2人）") }
        assertTrue(listOf(33L, 34L).all { userList.getStudentLayout(it) != null })

        userList.teacherLayout.findViewById<View>(R.id.bystanderButton).performClick()
        classroom.driver.run()
        val panel = classroom.popover
        assertEquals("旁听列表（1人）", panel.findViewById<TextView>(R.id.bystanderStudentCountTextView).text.toString())
        val rows = panel.findViewById<RecyclerView>(R.id.recyclerView).children.map { it.findViewById<TextView>(R.id.remarkNameTextView).text.toString() }.toList()
        assertEquals(listOf("小刚"), rows)
    }

    /**
     * Of 37 students on the class list, the last seven join: six take the interactive area, and
     * the seventh heads the listen area's list, before the 30 on the list who are not in class.
     */
    @Test
    fun aStudentInClassHeadsTheListenAreaOfALongClassList() {
        classroom.participants.run { clear(); (33..69).forEach { add(mapOf("participant_user_id" to "$it", "user_brief_info" to mapOf("user_id" to "$it", "user_nick_name" to "学生$it"))) } }
        val course = classroom.enter()
        (63..69).forEach { classroom.join("$it"); classroom.driver.runUntil { course.findParticipant(it.toLong())!!.mClassJoinedInData } }
        val list = classroom.activity.findViewById<RecyclerView>(R.id.allUserRecyclerView)
        classroom.driver.runUntil { list.getChildAt(0)?.findViewById<TextView>(R.id.onlyShowNameTextView)?.text.toString() == "学生69" }
    }
}
