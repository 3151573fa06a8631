// Stand-in backend (see StubServer.kt): the paths of homework: assigning it (to a lesson's
// students or to chosen students), the teacher's list and a homework's detail, the students who
// did and did not hand it in, one student's work, its correction, the "new submissions" mark and
// deleting. Students hand work in from their own app: a submission is a record of the
// "homework_submissions" table (homework_id, user_id, state, body, submitted_at).
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.Call
import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object HomeworkRoutes : Routes {

    private val gson = Gson()

    override fun register(server: StubServer) {
        server.route("biz_hq/edu/homework/add") { call ->
            val user = call.user()
            val files = parseList(call.require("files")).map { file ->
                // An uploaded image comes as its tmp_url, a library file (a page of a material) as its file_id.
                val url = file["tmp_url"]?.toString() ?: call.store.table("materials").flatMap(MaterialRoutes::pagesOf)
                    .firstOrNull { it["file_id"].toString() == file["file_id"].toString() }?.get("file_url")?.toString()
                mapOf("file_id" to (file["file_id"] ?: call.store.nextId()), "file_url" to url, "file_type" to "1")
            }
            val scheduleId = call.param("courseScheduleID")
            val studentIds = call.param("studentIDs")?.let { ids ->
                gson.fromJson<List<String>>(ids, object : TypeToken<List<String>>() {}.type)
            } ?: studentsOfSchedule(call, scheduleId, call.param("bystanderIncluded") == "1")
            val homework = mutableMapOf<String, Any?>(
                "homework_id" to call.store.nextId(), "created_by" to user["user_id"],
                "created_at" to now(),
                "title" to call.param("title"), "note" to call.param("note"), "schedule_id" to (scheduleId ?: ""),
                "course_content" to (scheduleId?.let { scheduleTitle(call, it) } ?: ""),
                "files" to files, "student_ids" to studentIds
            )
            call.store.table("homeworks").add(homework)
            // The lesson's detail answers its homework from now on.
            scheduleId?.let { call.store.find("course_schedules", "course_schedule_id", it) }?.set("homework_id", homework["homework_id"])
            ""
        }
        server.route("biz_hq/edu/homework/getHomeworkList") { call ->
            val user = call.user()
            val page = call.param("page")?.toIntOrNull() ?: 1
            val pageSize = call.param("pageSize")?.toIntOrNull() ?: 20
            call.store.table("homeworks").filter { it["created_by"] == user["user_id"] }
                .sortedByDescending { it["created_at"].toString() }
                .drop((page - 1).coerceAtLeast(0) * pageSize).take(pageSize)
                .map { homework ->
                    val submitted = submissions(call, homework["homework_id"].toString()).size
                    // The lesson's own students: its participants and its bystanders.
                    val scheduleId = homework["schedule_id"]?.toString()
                    val formal = studentsOfSchedule(call, scheduleId, false).size
                    mapOf(
                        "homework_id" to homework["homework_id"], "title" to homework["title"],
                        "course_content" to homework["course_content"], "created_at" to homework["created_at"],
                        "schedule_id" to homework["schedule_id"], "new_submit" to newSubmit(call, homework),
                        "reach_num" to (homework["student_ids"] as List<*>).size.toString(),
                        "current_size" to formal.toString(),
                        "bystander_size" to (studentsOfSchedule(call, scheduleId, true).size - formal).toString(),
                        "submit_num" to submitted.toString()
                    )
                }
        }
        server.route("biz_hq/edu/homework/getHomework") { call -> homeworkOf(call) - "student_ids" }
        server.route("biz_hq/edu/homework/getStudentHomeworkList") { call ->
            val homework = homeworkOf(call)
            val handedIn = submissions(call, homework["homework_id"].toString())
            val (submitted, unsubmitted) = (homework["student_ids"] as List<*>).map { id ->
                val user = call.store.find("users", "user_id", id)
                val work = handedIn.firstOrNull { it["user_id"] == id }
                mapOf(
                    "user_id" to id, "state" to (work?.get("state") ?: "0"),
                    "user_nick_name" to user?.get("user_nick_name"), "image_file_addr" to user?.get("image_file_addr")
                )
            }.partition { student -> handedIn.any { it["user_id"] == student["user_id"] } }
            mapOf("submitted" to submitted, "unsubmitted" to unsubmitted)
        }
        server.route("biz_hq/edu/homework/getStudentHomework") { call ->
            val homework = homeworkOf(call)
            val userId = call.require("targetUserID")
            val work = submissionOf(call, homework, userId)
            val user = call.store.find("users", "user_id", userId)
            mapOf(
                "homework_id" to homework["homework_id"], "state" to work["state"], "body" to work["body"],
                "user_nick_name" to user?.get("user_nick_name"), "image_file_addr" to user?.get("image_file_addr")
            )
        }
        server.route("biz_hq/edu/homework/correct") { call ->
            val homework = homeworkOf(call)
            val work = submissionOf(call, homework, call.require("targetUserID"))
            work["corrections"] = parseList(call.require("items"))
            work["state"] = "4"
            ""
        }
        // newSubmit 0: the teacher has seen the hand-ins so far (the students page opened); 1: none of them.
        server.route("biz_hq/edu/homework/update") { call ->
            homeworkOf(call)["seen_at"] = if (call.require("newSubmit") == "0") now() else null
            ""
        }
        server.route("biz_hq/edu/homework/newSubmit") { call ->
            val user = call.user()
            mapOf("new_submit" to call.store.table("homeworks")
                .count { it["created_by"] == user["user_id"] && newSubmit(call, it) == "1" })
        }
        server.route("biz_hq/edu/homework/delete") { call ->
            val homework = homeworkOf(call)
            call.store.table("homeworks").remove(homework)
            // Its lesson has no homework again ("0").
            call.store.table("course_schedules").filter { it["homework_id"] == homework["homework_id"] }
                .forEach { it["homework_id"] = "0" }
            ""
        }
    }

    private fun parseList(json: String): List<Map<String, Any?>> =
        gson.fromJson(json, object : TypeToken<List<Map<String, Any?>>>() {}.type)

    /** The teacher's own homework that homeworkID names. */
    private fun homeworkOf(call: Call): MutableMap<String, Any?> {
        val user = call.user()
        return call.store.table("homeworks").firstOrNull {
            it["homework_id"] == call.require("homeworkID") && it["created_by"] == user["user_id"]
        } ?: throw StubError(1, "作业不存在")
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    /** "1" when a hand-in came after the teacher last opened the homework's students page (seen_at), else "0". */
    private fun newSubmit(call: Call, homework: Map<String, Any?>): String {
        val seen = homework["seen_at"]?.toString() ?: ""
        return if (submissions(call, homework["homework_id"].toString()).any { (it["submitted_at"]?.toString() ?: "") > seen }) "1" else "0"
    }

    private fun submissions(call: Call, homeworkId: String) =
        call.store.table("homework_submissions").filter { it["homework_id"] == homeworkId }

    private fun submissionOf(call: Call, homework: Map<String, Any?>, userId: String): MutableMap<String, Any?> =
        call.store.table("homework_submissions").firstOrNull {
            it["homework_id"] == homework["homework_id"] && it["user_id"] == userId
        } ?: throw StubError(1, "该学生还没有提交作业")

    /** The students of a lesson as the courses part keeps them ("course_schedules": participants, bystanders). */
    private fun studentsOfSchedule(call: Call, scheduleId: String?, bystanders: Boolean): List<String> {
        val schedule = scheduleId?.let { call.store.find("course_schedules", "course_schedule_id", it) }
            ?: return emptyList()
        val formal = (schedule["participants"] as? List<*>)?.map { (it as Map<*, *>)["user_id"].toString() } ?: emptyList()
        val watching = (schedule["bystanders"] as? List<*>)?.map { (it as Map<*, *>)["user_id"].toString() } ?: emptyList()
        return if (bystanders) formal + watching else formal
    }

    private fun scheduleTitle(call: Call, scheduleId: String): String? =
        call.store.find("course_schedules", "course_schedule_id", scheduleId)?.get("course_content")?.toString()
}
