package com.dalvator.teacher.modules.live.broadcast

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditNew2Activity
import com.dalvator.teacher.modules.coach.course.edit.news.StudentOnlineStatusActivity
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestBlackRoomData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestLiveBystanderData
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.management.scrollTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The teacher enters a class from its course (Navigator); a student joins the class's data channel
 * as a second client on this machine, gets the class's status, raises a hand and writes to everyone,
 * which the teacher passes on to the class; ending the class leaves the channel and opens the course.
 */
@RunWith(RobolectricTestRunner::class)
class SCLiveBroadCastActivityTest {

    private val classroom = LiveClassroom()
    private val driver = classroom.driver

    @After
    fun tearDown() = classroom.close()

    @Test
    fun studentJoinsRaisesHandAndWritesToTheClass() {
        val course = classroom.enter()
        val channel = classroom.joinStudent()

        classroom.send(channel, "[1,110,${StartRoutes.SEEDED_USER_ID}]", 3)
        driver.runUntil { course.findParticipant(33)?.handRaiseNum == 1 }

        classroom.send(channel, "7,33,1,&#12&+-X?老师好", 5)
        driver.runUntil { classroom.received.any { it.second.contains("老师好") } }
    }

    /** The class's status (its material, page, drawing progress and the students in it) reaches a student who joins. */
    @Test
    fun aJoiningStudentGetsTheClassStatus() {
        classroom.enter()
        classroom.joinStudent()

        driver.runUntil { classroom.received.any { it.second.contains("[-1,109,") && it.second.contains(",(33,") } }
    }

    /**
     * Ending the class reports the teacher's and the students' time in it to the server, leaves the
     * channel and opens the course, whose students' online state shows who was in class.
     */
    @Test
    fun endingTheClassLeavesTheChannelAndOpensTheCourse() {
        // The account may see its students' online state (accountDetails.show_schedule_user_state).
        driver.server.store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!["show_schedule_user_state"] = "1"
        classroom.participants.add(LiveClassroom.participant("34", "小红"))
        val course = classroom.enter()
        val channel = classroom.joinStudent()
        // 小明 reports its time in class: its billing key (schedule_student_device_start) and time.
        classroom.send(channel, "[1,162,32_33_phone_${System.currentTimeMillis()},60000]", 7)
        driver.runUntil { course.mHashAllUsersVideoDuration.isNotEmpty() }

        classroom.activity.onBackPressed()
        clickText(driver.dialog!!.window!!.decorView, "确定")
        driver.runUntil { classroom.sawLeaving.contains(StartRoutes.SEEDED_USER_ID + "_rtm") }
        driver.run(200)
        assertTrue(driver.shown<CourseEditNew2Activity>() != null)
        driver.runUntil { driver.server.store.table("live_statistics").isNotEmpty() }
        val lecturerData = driver.server.store.table("live_statistics").single()["lecturerData"].toString()
        assertTrue(lecturerData, lecturerData.contains("32") && lecturerData.contains(StartRoutes.SEEDED_USER_ID))
        driver.scrollTo("学生在线状态")
        CourseSteps.tapRow(driver.current!!, "学生在线状态")
        // The rows of 小明 (33) and 小红 (34), in the lesson's order of students.
        val states = { CourseSteps.views(driver.current!!.window.decorView).filter { it.id == R.id.currentStatusTV && it.isShown }.map { (it as TextView).text.toString() } }
        driver.runUntil { driver.current is StudentOnlineStatusActivity && states().size == 2 }
        assertEquals(listOf("在线", "离线"), states())
    }

    /** The teacher turns an on-stage student's video on and off again; the student's video flag follows each command. */
    @Test
    fun turningAStudentsVideoOnAndOffSetsItsVideoFlag() {
        val course = classroom.enterWithStudentOnStage()
        val activity = classroom.activity
        activity.mUserListInterface.studentIconClicked(activity.findViewById(R.id.userListLayout), 33)
        val videoSwitch = classroom.popover.findViewById<View>(R.id.videoSwitchButton)
        videoSwitch.performClick()
        driver.runUntil { classroom.received.any { it.second.contains("[-1,104,33]") } }
        assertTrue(course.findParticipant(33)!!.mShouldVideoOn)
        videoSwitch.performClick()
        driver.runUntil { classroom.received.any { it.second.contains("[-1,103,33]") } }
        assertFalse(course.findParticipant(33)!!.mShouldVideoOn)
    }

    /** The black-room list, refreshed after its last student leaves the black room, shows no rows. */
    @Test
    fun theBlackRoomListEmptiesWhenItsLastStudentLeaves() {
        val course = classroom.enter()
        classroom.joinStudent()
        course.findParticipant(33)!!.mInsideBlackroom = true
        classroom.activity.mPopoverInterface.blackRoomIconClicked(classroom.activity.findViewById(R.id.userListLayout))
        val rows = classroom.popover.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, rows.adapter!!.itemCount)

        course.findParticipant(33)!!.mInsideBlackroom = false
        classroom.activity.mPropertyInfo.mLivePopoverManager.getBlackRoomPopover()!!.refreshData(SCPopoverRequestBlackRoomData("", arrayListOf(), false))
        assertEquals(0, rows.adapter!!.itemCount)
        assertEquals("黑屋（0）", classroom.popover.findViewById<TextView>(R.id.blackRoomStudentCountTextView).text.toString())
    }

    /** The bystander list, refreshed after its only bystander leaves, shows no rows. */
    @Test
    fun theBystanderListEmptiesWhenItsBystandersLeave() {
        val course = classroom.enter("bystanders" to listOf(mapOf("participant_user_id" to "35", "bystander" to "1", "user_brief_info" to mapOf("user_id" to "35", "user_nick_name" to "小刚"))))
        classroom.join("35")
        driver.runUntil { course.findParticipant(35)!!.mClassJoinedInData }
        classroom.activity.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout.findViewById<View>(R.id.bystanderButton).performClick()
        driver.run()
        val rows = classroom.popover.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, rows.adapter!!.itemCount)

        classroom.activity.mPropertyInfo.mLivePopoverManager.getByStanderPopover()!!.refreshData(SCPopoverRequestLiveBystanderData("", arrayListOf(), false))
        assertEquals(0, rows.adapter!!.itemCount)
    }

    private fun clickText(view: View, text: String): Boolean =
        if (view is TextView && view.text.toString() == text) view.performClick()
        else view is ViewGroup && (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
}
