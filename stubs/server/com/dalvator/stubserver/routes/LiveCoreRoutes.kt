// Stand-in backend (see StubServer.kt): the live class's paths (SCBroadcastViewModel through CourseService):
// the class's chat messages, feedback, statistics, kept per class schedule, and how many watch a web
// class (the teacher's live settings, biz_hq/edu/v1/user/liveConfig, are StartRoutes').
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer

object LiveCoreRoutes : Routes {
    override fun register(server: StubServer) {
        // A chat message sent to a class (body), read back by getScheduleMessages.
        server.route("biz_hq/edu/courses/pubScheduleMessage") { call ->
            val user = call.user()
            call.store.table("schedule_messages").add(mutableMapOf(
                "courseScheduleID" to call.require("courseScheduleID"),
                "user_id" to user["user_id"],
                "microtime" to System.currentTimeMillis() * 1000,
                "body" to call.require("body")
            ))
            null
        }
        // The class's messages in the order sent, pageSize of them from offset.
        server.route("biz_hq/edu/courses/getScheduleMessages") { call ->
            call.user()
            val offset = call.param("offset")?.toIntOrNull() ?: 0
            val pageSize = call.param("pageSize")?.toIntOrNull() ?: 300
            call.store.table("schedule_messages")
                .filter { it["courseScheduleID"] == call.require("courseScheduleID") }
                .drop(offset).take(pageSize)
                .map { mapOf("user_id" to it["user_id"], "microtime" to it["microtime"], "body" to it["body"]) }
        }
        // How many watch a web class's stream: the viewers the server keeps for the schedule.
        server.route("biz_hq/edu/courses/getScheduleStreamUserNum") { call ->
            call.user()
            val schedule = CoachRoutes.schedule(call)
            mapOf("stream_user_num" to (schedule["stream_users"] as? List<*>).orEmpty().size)
        }
        // A participant or bystander of a class, asked for when a student the class doesn't know yet turns up.
        server.route("biz_hq/edu/v2/courses/getCourseScheduleParticipant") { call ->
            call.user()
            val schedule = CoachRoutes.schedule(call)
            val (participant, role) = listOf("participants" to "0", "bystanders" to "1").firstNotNullOfOrNull { (key, role) ->
                (schedule[key] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>()
                    .find { it["participant_user_id"]?.toString() == call.require("studentID") }?.let { it to role }
            } ?: throw StubError(1, "不是这节课的学生")
            LinkedHashMap(participant).apply {
                this["bystander"] = participant["bystander"] ?: role
                this["course_id"] = schedule["course_id"]
                this["course_schedule_id"] = schedule["course_schedule_id"]
            }
        }
        // A recorded class (formatType 2, forPurpose 1) or a screenshot of it, kept by class schedule.
        server.route("biz_hq/edu/courses/pushCourseScheduleBinaryRecord") { call ->
            call.user()
            val file = call.files["binary_file"] ?: throw StubError(1, "没有文件")
            call.store.table("schedule_records").add(mutableMapOf(
                "courseScheduleID" to call.require("courseScheduleID"), "sketchNum" to call.param("sketchNum"),
                "forPurpose" to call.param("forPurpose"), "file_url" to call.server.uploadUrl(file)))
            null
        }
        // What the teacher reports about a class: kept as sent.
        server.route("biz_hq/edu/courses/pushCourseScheduleFeedback") { call ->
            call.user()
            call.store.table("schedule_feedback").add(call.params())
            null
        }
        server.route("biz_hq/edu/courses/pushScheduleStatistics") { call ->
            call.user()
            call.store.table("schedule_statistics").add(call.params())
            null
        }
        // The students' time in class; answers the lecturer's balance as the server keeps it.
        server.route("biz_hq/edu/trade/pushLiveStatistics") { call ->
            val user = call.user()
            call.store.table("live_statistics").add(call.params())
            mapOf("l_balance" to user["balance"]?.toString())
        }
    }
}
