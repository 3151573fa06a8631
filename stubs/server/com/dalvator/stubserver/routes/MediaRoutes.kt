// Stand-in backend (see StubServer.kt): the live stream of a class schedule (LiveClassRTMPActivity
// through CourseService.requestStreamInfo, and the "stream" of a schedule's detail), answered from the
// schedule the app created.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MediaRoutes : Routes {

    private fun time(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    override fun register(server: StubServer) {
        // The schedule's stream: status by the clock (1 not started, 2 in class, 4 finished), the
        // seconds left to its start, and its stream address on this machine.
        server.route("biz_hq/edu/courses/getScheduleLiveStream") { call ->
            call.user()
            val id = call.require("courseScheduleID")
            val schedule = call.store.find("course_schedules", "course_schedule_id", id)
                ?: throw StubError(1, "课程不存在")
            stream(schedule)
        }
    }

    /** A schedule's stream, as getScheduleLiveStream answers it and the schedule's detail holds it ("stream"). */
    fun stream(schedule: Map<String, Any?>): Map<String, String> {
        val id = schedule["course_schedule_id"]
        val now = Date()
        val start = time().parse(schedule["course_time"].toString())
        val end = time().parse(schedule["course_end_time"].toString())
        val status = when {
            start == null || end == null || now.before(start) -> "1"
            now.after(end) -> "4"
            else -> "2"
        }
        val secondsToStart = if (start != null && now.before(start)) (start.time - now.time) / 1000 else 0L
        return mapOf(
            "course_schedule_status" to status,
            "seconds_to_start" to secondsToStart.toString(),
            "stream" to "rtmp://127.0.0.1/live/$id",
            "width" to (schedule["stream_width"] ?: 1280).toString(),
            "height" to (schedule["stream_height"] ?: 720).toString(),
            "duration" to (schedule["course_duration"] ?: "").toString()
        )
    }
}
