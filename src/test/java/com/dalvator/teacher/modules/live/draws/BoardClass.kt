package com.dalvator.teacher.modules.live.draws

import android.os.SystemClock
import android.view.MotionEvent
import co.wuji.rtc.IRtcEngineEventHandler
import co.wuji.rtc.RtcEngine
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.communications.SCMessagePackagingService
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.rules.ExternalResource

/**
 * A live class on the board: the seeded teacher enters a new schedule of a new course from the
 * main screen, as a course opens it, with students 30001 and 30002 already in its RTC channel,
 * each keeping what reaches it. A rule of the test: the class ends with the test.
 */
class BoardClass : ExternalResource() {

    val driver = AppDriver()

    val scheduleId: String = driver.server.store.nextId()
    private val students = HashMap<Int, RtcEngine>()
    private val received = HashMap<Int, ArrayList<String>>()
    lateinit var activity: SCLiveBroadCastActivity

    init {
        // What the splash screen sets up once the permissions are granted (the driver starts at the login screen).
        AppConfig.init(driver.app)
    }

    val drawManager: SCDrawManager get() = activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager

    /** Enters the class, the schedule holding [materials] as its course materials. */
    fun enter(materials: List<Map<String, Any?>> = emptyList()): BoardClass {
        val main = driver.loginAsTeacher()
        val courseId = driver.server.store.nextId()
        driver.server.store.table("courses").add(mutableMapOf("course_id" to courseId, "course_name" to "几何"))
        driver.server.store.table("course_schedules").add(mutableMapOf("course_id" to courseId, "course_schedule_id" to scheduleId,
            "course_content" to "几何", "course_time" to "2026-12-17 05:00:00", "course_end_time" to "2026-12-17 06:00:00",
            "lecture_teacher_id" to "10001", "data_channel" to "2", "app_id" to "class-app", "course_materials" to materials,
            "participants" to listOf(30001 to "小明", 30002 to "小红").map { (id, name) ->
                mapOf("user_id" to "$id", "participant_user_id" to "$id", "user_brief_info" to mapOf("user_id" to "$id", "user_true_name" to name))
            }))
        STUDENTS.forEach { uid ->
            val messages = ArrayList<String>()
            received[uid] = messages
            students[uid] = RtcEngine.create(driver.app, "class-app", object : IRtcEngineEventHandler() {
                override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) {
                    if (uid !in STUDENTS) messages.add(String(data))
                }
            }).apply { joinChannel("", scheduleId, "", uid) }
        }
        Navigator.showLiveBroadCastActivity(main, courseId, scheduleId, 0)
        driver.runUntil { driver.shown<SCLiveBroadCastActivity>() != null && SCDataModelBean.mOngoingCourse != null }
        driver.run(1000)
        activity = driver.shown()!!
        return this
    }

    /** A converted material of the course with [pages]. */
    fun material(vararg pages: Map<String, Any?>): Map<String, Any?> = mapOf("material_id" to driver.server.store.nextId(),
        "material_name" to "分数", "material_type" to "1", "material_file_process_state" to 4, "file_items" to pages.toList())

    /** A page of a material showing the image at [url] ([size] bytes), with the page's [extras] (a PPT page's animation). */
    fun page(url: String, size: Long = 0, vararg extras: Map<String, Any?>): Map<String, Any?> = mapOf("file_id" to driver.server.store.nextId(),
        "file_url" to url, "file_size" to "$size", "attribute" to mapOf("width" to "800", "height" to "480"), "material_page_extras" to extras.toList())

    /** The messages that reached the student [uid] from the teacher, as sent. */
    fun messagesReceivedBy(uid: Int): List<String> = ArrayList(received[uid]!!)

    /** The actions that reached the student [uid] from the teacher (10001). */
    fun actionsReceivedBy(uid: Int): List<SCAction> =
        messagesReceivedBy(uid).flatMap { SCMessagePackagingService().unpackMessage(it, 10001)?.mActionArray.orEmpty() }

    /** The student [uid] sends [actions] to the class channel, packed as the class packs them. */
    fun send(uid: Int, vararg actions: SCAction) {
        val engine = students[uid]!!
        engine.sendStreamMessage(engine.createDataStream(true, true), SCMessagePackagingService().packMessage(arrayListOf(*actions))!!.toByteArray())
    }

    /** A stroke of the teacher's finger across the board, from x 300 to 400. */
    fun stroke() {
        val touchView = activity.findViewById<SCDrawTouchView>(R.id.touchView)
        val downTime = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 340f, MotionEvent.ACTION_MOVE to 380f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, x) -> touchView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 200f, 0)) }
    }

    override fun after() {
        students.values.forEach { it.leaveChannel() }
        SCDataModelBean.mOngoingCourse = null
        driver.close()
    }

    private companion object {
        val STUDENTS = listOf(30001, 30002)
    }
}
