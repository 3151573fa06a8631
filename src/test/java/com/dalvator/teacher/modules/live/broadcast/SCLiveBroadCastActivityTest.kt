package com.dalvator.teacher.modules.live.broadcast

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.wuji.rtm.RtmChannel
import co.wuji.rtm.RtmChannelAttribute
import co.wuji.rtm.RtmChannelListener
import co.wuji.rtm.RtmChannelMember
import co.wuji.rtm.RtmClient
import co.wuji.rtm.RtmClientListener
import co.wuji.rtm.RtmMessage
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditNew2Activity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The teacher enters a class from its course (Navigator); a student joins the class's data channel
 * as a second client on this machine, raises a hand and writes to everyone, which the teacher
 * passes on to the class; ending the class leaves the channel and opens the course.
 */
@RunWith(RobolectricTestRunner::class)
class SCLiveBroadCastActivityTest {

    private val driver = AppDriver()
    private val studentReceived = ArrayList<String>()
    private val studentSawLeaving = ArrayList<String>()
    private var student: RtmClient? = null
    private var studentChannel: RtmChannel? = null
    private var sequence = 0L

    @After
    fun tearDown() {
        studentChannel?.leave(null)
        student?.logout(null)
        driver.close()
        SCDataModelBean.mOngoingCourse = null
    }

    @Test
    fun studentJoinsRaisesHandAndWritesToTheClass() {
        val course = enterClass()
        val channel = joinAsStudent("33")
        driver.runUntil { course.findParticipant(33)?.mClassJoinedInData == true }

        channel.sendMessage(message("[1,110,${StartRoutes.SEEDED_USER_ID}]", 3), null)
        driver.runUntil { course.findParticipant(33)?.handRaiseNum == 1 }

        channel.sendMessage(message("7,33,1,&#12&+-X?老师好", 5), null)
        driver.runUntil { studentReceived.any { it.contains("老师好") } }
    }

    @Test
    fun endingTheClassLeavesTheChannelAndOpensTheCourse() {
        enterClass()
        joinAsStudent("33")
        driver.runUntil { SCDataModelBean.mOngoingCourse!!.findParticipant(33)?.mClassJoinedInData == true }

        driver.shown<SCLiveBroadCastActivity>()!!.onBackPressed()
        clickText(driver.dialog!!.window!!.decorView, "确定")
        driver.runUntil { studentSawLeaving.contains(StartRoutes.SEEDED_USER_ID + "_rtm") }
        driver.run(200)
        assertTrue(driver.shown<CourseEditNew2Activity>() != null)
    }

    /** The seeded teacher enters schedule 32 of course 31 (student 33) from the main screen, as a course does. */
    private fun enterClass(): CourseDetailBean {
        val main = driver.loginAsTeacher()
        driver.server.store.table("course_schedules").add(mutableMapOf(
            "course_id" to "31", "course_schedule_id" to "32", "course_content" to "分数",
            "lecture_teacher_id" to StartRoutes.SEEDED_USER_ID,
            "course_time" to "2020-01-01 08:00:00", "course_end_time" to "2099-01-01 08:00:00",
            "participants" to listOf(mapOf("participant_user_id" to "33", "bystander" to "0",
                    "user_brief_info" to mapOf("user_id" to "33", "user_true_name" to "小明")))))
        Navigator.showLiveBroadCastActivity(main, "31", "32", 0)
        driver.runUntil { driver.shown<SCLiveBroadCastActivity>() != null && SCDataModelBean.mOngoingCourse != null }
        driver.run(500)
        return SCDataModelBean.mOngoingCourse!!
    }

    private fun clickText(view: View, text: String): Boolean =
        if (view is TextView && view.text.toString() == text) view.performClick()
        else view is ViewGroup && (0 until view.childCount).any { clickText(view.getChildAt(it), text) }

    /** A message in the class's packing (SCActionPacket), each with the next sequence number. */
    private fun message(body: String, type: Int) = student!!.createMessage().apply {
        text = """{"scMsg":"$body","scType":$type,"scRec":-1,"scTm":${++sequence}}"""
    }

    private fun joinAsStudent(userId: String): RtmChannel {
        val client = RtmClient.createInstance(driver.app, "stubserver", object : RtmClientListener {
            override fun onConnectionStateChanged(state: Int, reason: Int) {}
            override fun onMessageReceived(message: RtmMessage, peerId: String) {}
            override fun onTokenExpired() {}
            override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {}
        })
        student = client
        client.login("", userId + "_rtm", null)
        driver.run(100)
        val channel = client.createChannel("32_rtm", object : RtmChannelListener {
            override fun onMemberCountUpdated(memberCount: Int) {}
            override fun onAttributesUpdated(attributeList: MutableList<RtmChannelAttribute>?) {}
            override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
                studentReceived.add(message.text)
            }
            override fun onMemberJoined(member: RtmChannelMember?) {}
            override fun onMemberLeft(member: RtmChannelMember?) {
                member?.userId?.let { studentSawLeaving.add(it) }
            }
        })
        channel.join(null)
        studentChannel = channel
        return channel
    }
}
