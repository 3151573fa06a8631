package com.dalvator.teacher.modules.live.broadcast

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import co.wuji.rtm.RtmChannel
import co.wuji.rtm.RtmChannelAttribute
import co.wuji.rtm.RtmChannelListener
import co.wuji.rtm.RtmChannelMember
import co.wuji.rtm.RtmClient
import co.wuji.rtm.RtmClientListener
import co.wuji.rtm.RtmMessage
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.communications.SCMessagePackagingService
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean
import com.dalvator.teacher.platform.navigation.Navigator
import org.robolectric.Shadows.shadowOf

/**
 * The seeded teacher in the class of schedule 32 of course 31 (student 33, 小明), entered from the
 * main screen as a course enters it, and students who join the class's data channels ("32_rtm",
 * "32_alt") as other clients of the messaging stand-in on this machine.
 */
class LiveClassroom {

    val driver = AppDriver()
    /** What the students got: the channel, the text and the raw data of each message. */
    val received = ArrayList<Triple<String, String, ByteArray?>>()
    val sawLeaving = ArrayList<String>()
    val participants = mutableListOf<Map<String, Any?>>(participant("33", "小明"))
    private val clients = ArrayList<RtmClient>()
    private var sequence = 0L

    val activity: SCLiveBroadCastActivity get() = driver.shown<SCLiveBroadCastActivity>()!!

    /** Enters the class, its schedule also holding [scheduleFields]. */
    fun enter(vararg scheduleFields: Pair<String, Any?>): CourseDetailBean {
        val main = driver.loginAsTeacher()
        driver.server.store.table("course_schedules").add(mutableMapOf(
            "course_id" to "31", "course_schedule_id" to "32", "course_content" to "分数",
            "lecture_teacher_id" to StartRoutes.SEEDED_USER_ID, "teaching_method" to "1",
            "course_time" to "2020-01-01 08:00:00", "course_end_time" to "2099-01-01 08:00:00",
            "participants" to participants, *scheduleFields))
        Navigator.showLiveBroadCastActivity(main, "31", "32", 0)
        driver.runUntil { driver.shown<SCLiveBroadCastActivity>() != null && SCDataModelBean.mOngoingCourse != null }
        driver.run(500)
        return SCDataModelBean.mOngoingCourse!!
    }

    /** Enters the class with student 33, whom the teacher calls on stage from the student's popover. */
    fun enterWithStudentOnStage(): CourseDetailBean {
        val course = enter()
        joinStudent()
        activity.mUserListInterface.studentIconClicked(activity.findViewById(R.id.userListLayout), 33)
        popover.findViewById<View>(R.id.onstageButton).performClick()
        return course
    }

    /** Student [userId] logs in and joins [channelId]. */
    fun join(userId: String, channelId: String = "32_rtm"): RtmChannel {
        val client = RtmClient.createInstance(driver.app, "stubserver", object : RtmClientListener {
            override fun onConnectionStateChanged(state: Int, reason: Int) {}
            override fun onMessageReceived(message: RtmMessage, peerId: String) {}
            override fun onTokenExpired() {}
            override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {}
        })
        clients.add(client)
        client.login("", userId + "_rtm", null)
        driver.run(100)
        val channel = client.createChannel(channelId, object : RtmChannelListener {
            override fun onMemberCountUpdated(memberCount: Int) {}
            override fun onAttributesUpdated(attributeList: MutableList<RtmChannelAttribute>?) {}
            override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
                received.add(Triple(channelId, message.text, message.rawMessage))
            }
            override fun onMemberJoined(member: RtmChannelMember?) {}
            override fun onMemberLeft(member: RtmChannelMember?) {
                member?.userId?.let { sawLeaving.add(it) }
            }
        })
        channel.join(null)
        return channel
    }

    /** Joins student 33 and waits until the teacher sees the student in class. */
    fun joinStudent(): RtmChannel {
        val channel = join("33")
        driver.runUntil { SCDataModelBean.mOngoingCourse!!.findParticipant(33)?.mClassJoinedInData == true }
        return channel
    }

    /** Sends [body] in the class's packing (SCActionPacket) as message type [type], each with the next sequence number. */
    fun send(channel: RtmChannel, body: String, type: Int) {
        channel.sendMessage(clients.last().createMessage().apply {
            text = """{"scMsg":"$body","scType":$type,"scRec":-1,"scTm":${++sequence}}"""
        }, null)
    }

    /** Sends a binary partition: its description packed as the class packs it, its data as the message's raw data. */
    fun sendBinary(channel: RtmChannel, describeText: String, rawData: ByteArray?) {
        channel.sendMessage(clients.last().createMessage().apply {
            text = SCMessagePackagingService().packBinaryPartition(describeText, -1)
            rawMessage = rawData
        }, null)
    }

    /** Drags the user list's edge by [dx] (the slide view's touch). */
    fun dragUserListEdge(dx: Float) {
        val slideView = activity.findViewById<View>(R.id.slideView)
        val downTime = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx).forEach { (action, x) ->
            slideView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 10f, 0))
        }
    }

    /** The content of the popover shown last. */
    val popover: View get() = shadowOf(driver.app).latestPopupWindow.contentView

    fun close() {
        clients.forEach { it.logout(null) }
        driver.close()
        SCDataModelBean.mOngoingCourse = null
    }

    companion object {
        fun participant(userId: String, name: String) = mapOf("participant_user_id" to userId, "bystander" to "0",
                "user_brief_info" to mapOf("user_id" to userId, "user_true_name" to name))
    }
}
