// Stand-in backend (see StubServer.kt): the live class's paths (SCBroadcastViewModel through CourseService):
// the class's chat messages, feedback, statistics, kept per class schedule.
package com.dalvator.stubserver.routes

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
