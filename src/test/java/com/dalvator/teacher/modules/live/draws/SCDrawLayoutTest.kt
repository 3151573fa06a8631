package com.dalvator.teacher.modules.live.draws

import android.os.SystemClock
import android.view.MotionEvent
import co.wuji.rtc.IRtcEngineEventHandler
import co.wuji.rtc.RtcEngine
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.communications.SCMessagePackagingService
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The board of the live class, opened from the main screen as a course opens it: a
 * stroke of the teacher's finger goes to the class channel as a line action, where a student's
 * engine gets it.
 */
@RunWith(RobolectricTestRunner::class)
class SCDrawLayoutTest {

    private val driver = AppDriver()

    @After
    fun tearDown() {
        SCDataModelBean.mOngoingCourse = null
        driver.close()
    }

    @Test
    fun strokeOfTheTeacherReachesTheClassChannel() {
        val main = driver.loginAsTeacher()
        val courseId = driver.server.store.nextId()
        val scheduleId = driver.server.store.nextId()
        driver.server.store.table("courses").add(mutableMapOf("course_id" to courseId, "course_name" to "几何"))
        driver.server.store.table("course_schedules").add(mutableMapOf("course_id" to courseId, "course_schedule_id" to scheduleId,
            "course_content" to "几何", "course_time" to "2026-12-17 05:00:00", "course_end_time" to "2026-12-17 06:00:00",
            "lecture_teacher_id" to "10001", "data_channel" to "2", "app_id" to "class-app",
            "participants" to listOf(mapOf("user_id" to "30001", "participant_user_id" to "30001",
                "user_brief_info" to mapOf("user_id" to "30001", "user_true_name" to "小明")))))
        val received = ArrayList<String>()
        val student = RtcEngine.create(driver.app, "class-app", object : IRtcEngineEventHandler() {
            override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) {
                received.add(String(data))
            }
        })
        student.joinChannel("", scheduleId, "", 30001)

        Navigator.showLiveBroadCastActivity(main, courseId, scheduleId, 0)
        driver.runUntil { driver.current is SCLiveBroadCastActivity }
        driver.runUntil { SCDataModelBean.mOngoingCourse != null }
        driver.run(1000)
        val touchView = driver.current!!.findViewById<SCDrawTouchView>(R.id.touchView)
        val downTime = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 340f, MotionEvent.ACTION_MOVE to 380f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, x) -> touchView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 200f, 0)) }

        driver.runUntil {
            received.any { message ->
                SCMessagePackagingService().unpackMessage(message, 10001)?.mActionArray.orEmpty().any { it is SCDrawingActionLine }
            }
        }
    }
}
