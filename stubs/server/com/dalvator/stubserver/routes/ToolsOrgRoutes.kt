// Stand-in backend (see StubServer.kt): the paths of the management and teaching-centre tabs (class
// courses read from the tables "courses" and "course_schedules" that the course routes fill,
// attendance kept on each schedule), the organisation (staff list, account), the questions and
// answers and the micro-course videos of the tools, and pay: an order is created and kept as unpaid,
// since no payment service answers here.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.Call
import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ToolsOrgRoutes : Routes {

    private val gson = Gson()

    override fun register(server: StubServer) {
        // ---- class courses (management tab, search, class course detail)
        server.route("biz_hq/edu/v1/courses/getCoursesForLecturer") { call -> mapOf("courses" to coursesForLecturer(call)) }
        server.route("biz_hq/edu/courses/search") { call ->
            val user = call.user()
            val key = call.param("key") ?: ""
            mapOf("courses" to orgCourses(call, user).filter {
                key.isEmpty() || it["course_name"].toString().contains(key) || it["course_id"].toString() == key ||
                    lecturer(call, it)?.get("user_nick_name")?.toString()?.contains(key) == true
            }.map { courseItem(call, it, null) })
        }
        server.route("biz_hq/edu/courses/classCourseDetail") { call ->
            call.user()
            val course = course(call, call.require("courseID"))
            val schedules = schedules(call, course)
            LinkedHashMap(course).apply {
                put("lecturer", lecturer(call, course))
                put("grade_name", CoachRoutes.gradeName(call, course))
                put("subject_name", CoachRoutes.subjectName(call, course))
                put("schedules", schedules.map { CoachRoutes.lessonRow(call, it) + ("course_schedule_status" to CoachRoutes.status(it)) })
                put("course_start_time", schedules.firstOrNull()?.get("course_time"))
                put("course_end_time", schedules.lastOrNull()?.get("course_end_time"))
                put("participants", schedules.firstOrNull()?.let { participants(it) }.orEmpty().map { student ->
                    mapOf("participant_user_id" to student["user_id"], "remark_name" to student["user_name"], "user_nick_name" to student["user_name"], "bystander" to student["bystander"],
                        "phone_number" to student["phone_number"])
                })
                // A double-teacher course's classes are the courses whose main course it is.
                put("student_classes", call.store.table("courses").filter { it["main_course_id"]?.toString() == course["course_id"]?.toString() }
                    .map { courseItem(call, it, null) })
            }
        }
        // New schedules of a class course: its students and settings are those of its first schedule.
        server.route("biz_hq/edu/courses/addClassSchedule") { call ->
            call.user()
            val course = course(call, call.require("courseID"))
            val first = schedules(call, course).firstOrNull()
            jsonList(call.require("schedules")).forEach { plan ->
                call.store.table("course_schedules").add(mutableMapOf(
                    "course_id" to course["course_id"], "course_schedule_id" to call.store.nextId(),
                    "course_content" to plan["scheduleName"], "course_time" to plan["beginTime"], "course_end_time" to plan["endTime"],
                    "course_duration" to CoachRoutes.minutes(plan["beginTime"].toString(), plan["endTime"].toString()).toString(),
                    "lecture_teacher_id" to course["taught_by_user_id"], "teaching_method" to course["teaching_method"],
                    "participants" to (first?.get("participants") as? List<*>).orEmpty(), "bystanders" to (first?.get("bystanders") as? List<*>).orEmpty(),
                    "course_materials" to (plan["materials"] ?: emptyList<Any>())
                ).apply {
                    putAll((first ?: course).filterKeys { it in listOf("allow_bystander", "price", "price_setted", "pay_for_communication", "is_series", "editable") })
                    CoachRoutes.countStudents(this)
                })
            }
            ""
        }
        server.route("biz_hq/edu/courses/editClassStudents") { call ->
            call.user()
            val course = course(call, call.require("courseID"))
            val edits = jsonList(call.require("students"))
            schedules(call, course).forEach { schedule ->
                edits.forEach { edit ->
                    val id = edit["userID"]?.toString() ?: throw StubError(1, "缺少参数 userID")
                    val key = if (edit["bystander"]?.toString() == "1") "bystanders" else "participants"
                    val others = (schedule[key] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().filter { it["user_id"] != id }
                    schedule[key] = if ((edit["undo"] as? Number)?.toInt() == 1) others else others + CoachRoutes.participant(call, edit)
                }
            }
            ""
        }
        // deleteClassCourse: the course and its lessons are gone.
        server.route("biz_hq/edu/courses/deleteClassCourse") { call ->
            call.user()
            val course = course(call, call.require("courseID"))
            call.store.table("course_schedules").removeAll(schedules(call, course))
            call.store.table("courses").remove(course)
            ""
        }
        // ---- attendance
        server.route("biz_hq/edu/courses/getAttendanceTable") { call ->
            val user = call.user()
            schedulesIn(call, user).map { (_, schedule) ->
                mapOf("date" to schedule["course_time"], "attendance_check_state" to attendanceState(schedule))
            }
        }
        server.route("biz_hq/edu/courses/listScheduleAttendance") { call ->
            val user = call.user()
            val schedules = schedulesIn(call, user).map { (course, schedule) ->
                val students = participants(schedule)
                mapOf(
                    "course_id" to course["course_id"], "course_schedule_id" to schedule["course_schedule_id"],
                    "course_time" to schedule["course_time"], "course_content" to schedule["course_content"],
                    "teaching_method" to course["teaching_method"], "current_size" to students.size.toString(),
                    "attendance_check_state" to attendanceState(schedule),
                    "attended_num" to attendances(schedule).values.count { it["state"] == "1" }.toString()
                )
            }
            mapOf("schedules" to schedules, "count" to schedules.size.toString())
        }
        server.route("biz_hq/edu/courses/getScheduleAttendance") { call ->
            call.user()
            val (course, schedule) = schedule(call, call.require("courseScheduleID"))
            val marks = attendances(schedule)
            val page = call.param("page")?.toIntOrNull() ?: 1
            val pageSize = call.param("pageSize")?.toIntOrNull() ?: 100
            val students = participants(schedule).map { student ->
                val id = student["user_id"].toString()
                mapOf(
                    "user_id" to id, "user_name" to (student["user_name"] ?: ""),
                    "image_file_addr" to student["image_file_addr"], "bystander" to (student["bystander"] ?: "0"),
                    "class_hour" to marks[id]?.get("classHour"), "class_hour_remain" to null, "attendance" to marks[id]
                )
            }
            mapOf(
                "schedule" to mapOf(
                    "course_id" to course["course_id"], "course_name" to course["course_name"],
                    "course_schedule_id" to schedule["course_schedule_id"], "course_content" to schedule["course_content"],
                    "course_time" to schedule["course_time"], "course_end_time" to schedule["course_end_time"],
                    "attendance_check_state" to attendanceState(schedule), "lecturer" to lecturer(call, course),
                    "assistant" to null, "attendance" to mapOf(
                        "image_path" to schedule["attendance_image"],
                        "lecturer" to schedule["lecturer_attendance"], "assistant" to schedule["assistant_attendance"]
                    )
                ),
                "students" to students.drop((page - 1) * pageSize).take(pageSize)
            )
        }
        server.route("biz_hq/edu/courses/checkAttendance") { call ->
            call.user()
            val (_, schedule) = schedule(call, call.require("courseScheduleID"))
            call.param("lecturerAttendance")?.let { schedule["lecturer_attendance"] = merge(schedule["lecturer_attendance"], it) }
            call.param("assistantAttendance")?.let { schedule["assistant_attendance"] = merge(schedule["assistant_attendance"], it) }
            call.param("studentAttendances")?.let { json ->
                val marks = attendances(schedule)
                jsonList(json).forEach { edit ->
                    val id = edit["userID"]?.toString() ?: throw StubError(1, "缺少参数 userID")
                    marks[id] = merge(marks[id], gson.toJson(edit))
                }
            }
            call.param("tmpImageUrl")?.let { schedule["attendance_image"] = it }
            ""
        }
        // ---- organisation
        server.route("biz_hq/edu/trade/getOrgAccount") { call ->
            val user = call.user()
            val orgId = call.require("orgID")
            val orgs = user["orgs"] as? List<*> ?: emptyList<Any>()
            val org = orgs.filterIsInstance<Map<*, *>>().firstOrNull { it["user_id"] == orgId }
                ?: throw StubError(1, "不是该机构的成员")
            account(call, orgId, org["org_name"]?.toString())
        }
        server.route("biz_hq/edu/user/listStaff") { call ->
            val user = call.user()
            val page = call.param("page")?.toIntOrNull() ?: 1
            val pageSize = call.param("pageSize")?.toIntOrNull() ?: 20
            val staff = staff(call, user).map {
                mapOf(
                    "user_id" to it["user_id"], "user_nick_name" to it["user_nick_name"], "phone_number" to it["mobile_phone"],
                    "avatar" to it["image_file_addr"], "role_name" to "讲师", "staff_type" to "1", "state" to "1"
                )
            }
            mapOf("count" to staff.size.toString(), "users" to staff.drop((page - 1) * pageSize).take(pageSize))
        }
        // ---- questions and answers
        server.route("biz_hq/edu/question/getUserAnsweredQuestions") { call ->
            val user = call.user()
            val page = call.param("page")?.toIntOrNull() ?: 1
            val pageSize = call.param("pageSize")?.toIntOrNull() ?: 20
            val state = call.param("state")
            questionsOf(call, user).filter { state == null || it["state"] == state }
                .drop((page - 1) * pageSize).take(pageSize)
                .map { mapOf("qid" to it["qid"], "asked_at" to it["asked_at"], "asked_by_user" to it["asked_by_user"], "state" to it["state"], "title" to it["title"]) }
        }
        server.route("biz_hq/edu/question/getUserAnsweredQuestion") { call -> question(call, call.user(), call.require("qid")) }
        server.route("biz_hq/edu/question/answer") { call ->
            val question = question(call, call.user(), call.require("qid"))
            if (question["state"] == "1") throw StubError(1, "该问题已解答")
            question["answer_body"] = jsonList(call.require("files")).map { item ->
                val text = item["text"]?.toString()
                val url = item["tmp_url"]?.toString()
                when {
                    text != null -> mapOf("type" to 0, "text" to text)
                    url != null -> mapOf("type" to fileType(url), "file" to mapOf<String, Any?>("file_url" to url) +
                        // A voice's length in seconds, measured from the uploaded file.
                        if (fileType(url) == 3) mapOf("attribute" to mapOf("duration" to mp3Seconds(call, url))) else emptyMap())
                    else -> throw StubError(1, "答案内容有误")
                }
            }
            question["state"] = "1"
            question["answered_at"] = now()
            ""
        }
        server.route("biz_hq/edu/question/checkUserQuestion") { call ->
            question(call, call.user(), call.require("qid"))["checked"] = "1"
            ""
        }
        server.route("biz_hq/edu/question/hasUnCheckedQuestion") { call ->
            val user = call.user()
            mapOf("unchecked" to questionsOf(call, user).count { it["checked"] != "1" })
        }
        // ---- micro-course videos
        server.route("biz_hq/edu/file/getVideos") { call ->
            val user = call.user()
            val page = call.param("page")?.toIntOrNull() ?: 1
            val pageSize = call.param("pageSize")?.toIntOrNull() ?: 20
            call.store.table("micro_videos").filter { it["user_id"] == user["user_id"] }
                .drop((page - 1) * pageSize).take(pageSize)
        }
        server.route("biz_hq/edu/file/editVideo") { call ->
            val user = call.user()
            val videos = call.store.table("micro_videos")
            val video = videos.firstOrNull { it["video_id"] == call.require("videoID") && it["user_id"] == user["user_id"] }
                ?: throw StubError(1, "视频不存在")
            if (call.param("delete") == "1") videos.remove(video)
            call.param("videoName")?.let { video["video_name"] = it; video["updated_at"] = now() }
            ""
        }
        // ---- pay: the order is kept, unpaid; no payment service confirms it here
        server.route("biz_hq/edu/v1/alipay/getAppCashOrder") { call ->
            val order = newOrder(call, "alipay")
            // The data is a bare trade_no and total_amount string, unlike the order string that
            // the Alipay app SDK is given, which a server builds with the app id, biz_content and
            // a signature.
            mapOf("data" to "trade_no=${order["tradeno"]}&total_amount=${order["cash_amount"]}", "tradeno" to order["tradeno"])
        }
        server.route("biz_hq/edu/v1/pay/getAppCashOrder") { call ->
            val order = newOrder(call, "wechat")
            // appid, partnerid and sign are empty, and prepayid and noncestr reuse the local trade
            // number, whereas for WeChat Pay the prepay id comes from its unified order API and
            // the request fields are signed.
            mapOf(
                "tradeno" to order["tradeno"],
                "data" to mapOf(
                    "appid" to "", "noncestr" to order["tradeno"], "package" to "Sign=WXPay", "partnerid" to "",
                    "prepayid" to order["tradeno"], "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to ""
                )
            )
        }
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun jsonList(json: String): List<Map<String, Any?>> =
        try {
            @Suppress("UNCHECKED_CAST")
            (gson.fromJson(json, List::class.java) as List<Map<String, Any?>>)
        } catch (e: Exception) {
            throw StubError(1, "参数格式有误")
        }

    /** The fields of [json] laid over the attendance kept so far. */
    private fun merge(old: Any?, json: String): MutableMap<String, Any?> {
        val kept = LinkedHashMap<String, Any?>()
        (old as? Map<*, *>)?.forEach { (key, value) -> kept[key.toString()] = value }
        @Suppress("UNCHECKED_CAST")
        val edit = (try { gson.fromJson(json, Map::class.java) } catch (e: Exception) { null } as? Map<String, Any?>)
            ?: throw StubError(1, "参数格式有误")
        edit.forEach { (key, value) ->
            when (key) {
                "periodStart" -> kept["period_start"] = value
                "periodEnd" -> kept["period_end"] = value
                else -> kept[key] = value
            }
        }
        return kept
    }

    private fun ownCourses(call: Call, user: Map<String, Any?>): List<MutableMap<String, Any?>> =
        call.store.table("courses").filter { it["taught_by_user_id"]?.toString() == user["user_id"]?.toString() }

    /** The course's teacher as the beans' Lecturer reads it. */
    private fun lecturer(call: Call, course: Map<String, Any?>): Map<String, Any?>? =
        call.store.find("users", "user_id", course["taught_by_user_id"])?.let {
            mapOf(
                "user_id" to it["user_id"], "user_nick_name" to it["user_nick_name"],
                "user_name" to it["user_nick_name"], "image_file_addr" to it["image_file_addr"]
            )
        }

    private fun course(call: Call, courseId: String): MutableMap<String, Any?> =
        call.store.find("courses", "course_id", courseId) ?: throw StubError(1, "课程不存在")

    private fun schedules(call: Call, course: Map<String, Any?>): List<MutableMap<String, Any?>> =
        call.store.table("course_schedules").filter { it["course_id"]?.toString() == course["course_id"]?.toString() }
            .sortedBy { it["course_time"].toString() }

    /** The schedule's students: participants, then bystanders (marked "1"). */
    private fun participants(schedule: Map<String, Any?>): List<Map<String, Any?>> =
        (schedule["participants"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>() +
            (schedule["bystanders"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().map { it + ("bystander" to "1") }

    private fun schedule(call: Call, scheduleId: String): Pair<MutableMap<String, Any?>, MutableMap<String, Any?>> {
        val schedule = call.store.find("course_schedules", "course_schedule_id", scheduleId) ?: throw StubError(1, "课节不存在")
        return course(call, schedule["course_id"].toString()) to schedule
    }

    /** The schedules of the user's courses that start inside periodStart..periodEnd (both optional). */
    private fun schedulesIn(call: Call, user: Map<String, Any?>): List<Pair<MutableMap<String, Any?>, MutableMap<String, Any?>>> {
        val start = call.param("periodStart") ?: ""
        val end = call.param("periodEnd") ?: "9999"
        return ownCourses(call, user).flatMap { course -> schedules(call, course).map { course to it } }
            .filter { (_, schedule) -> schedule["course_time"].toString().let { it >= start && it <= end } }
            .sortedBy { it.second["course_time"].toString() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun attendances(schedule: MutableMap<String, Any?>): MutableMap<String, MutableMap<String, Any?>> =
        schedule.getOrPut("student_attendances") { LinkedHashMap<String, MutableMap<String, Any?>>() }
                as MutableMap<String, MutableMap<String, Any?>>

    /** "0" none recorded, "2" the lecturer's state recorded, "1" in between. */
    private fun attendanceState(schedule: MutableMap<String, Any?>): String = when {
        (schedule["lecturer_attendance"] as? Map<*, *>)?.get("state") != null -> "2"
        attendances(schedule).isNotEmpty() || schedule["attendance_image"] != null -> "1"
        else -> "0"
    }

    /** The members of the user's organisations. */
    private fun staff(call: Call, user: Map<String, Any?>): List<MutableMap<String, Any?>> {
        val orgIds = (user["orgs"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { it["user_id"] }
        return call.store.table("users").filter { other ->
            (other["orgs"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().any { it["user_id"] in orgIds }
        }
    }

    /** The courses of the user's organisations: taught by the user or by a member of one of its organisations. */
    private fun orgCourses(call: Call, user: Map<String, Any?>): List<MutableMap<String, Any?>> {
        val teachers = staff(call, user).map { it["user_id"]?.toString() } + user["user_id"]?.toString()
        return call.store.table("courses").filter { it["taught_by_user_id"]?.toString() in teachers }
    }

    /** The organisation's courses, or those of the teacher lectureTeacherID when it is sent. */
    private fun coursesForLecturer(call: Call): List<Map<String, Any?>> {
        val user = call.user()
        val teacherId = call.param("lectureTeacherID")
        val courses = orgCourses(call, user).filter { teacherId == null || it["taught_by_user_id"] == teacherId }
        val start = call.param("periodStart")
        if (start != null) {
            val end = call.param("periodEnd") ?: "9999"
            return courses.mapNotNull { course ->
                schedules(call, course).firstOrNull { it["course_time"].toString().let { time -> time >= start && time <= end } }
                    ?.let { courseItem(call, course, it) }
            }
        }
        val finished = call.param("finished") != null
        val page = call.param("page")?.toIntOrNull() ?: 1
        val pageSize = call.param("pageSize")?.toIntOrNull() ?: 20
        val today = now()
        return courses.filter { course -> schedules(call, course).all { it["course_end_time"].toString() < today } == finished }
            .drop((page - 1) * pageSize).take(pageSize).map { courseItem(call, it, null) }
    }

    private fun courseItem(call: Call, course: Map<String, Any?>, schedule: Map<String, Any?>?): Map<String, Any?> {
        val all = schedules(call, course)
        val today = now()
        return LinkedHashMap(course).apply {
            put("lecturer", lecturer(call, course))
            put("grade_name", CoachRoutes.gradeName(call, course))
            put("subject_name", CoachRoutes.subjectName(call, course))
            put("schedule", schedule?.let { CoachRoutes.lessonRow(call, it) })
            put("number_of_course_schedules", all.size.toString())
            put("course_done_progress", all.count { it["course_end_time"].toString() < today }.toString())
            put("course_start_time", all.firstOrNull()?.get("course_time"))
            put("course_end_time", all.lastOrNull()?.get("course_end_time"))
        }
    }

    private fun questionsOf(call: Call, user: Map<String, Any?>): List<MutableMap<String, Any?>> =
        call.store.table("questions").filter { it["teacher_id"] == user["user_id"] }

    private fun question(call: Call, user: Map<String, Any?>, qid: String): MutableMap<String, Any?> =
        questionsOf(call, user).firstOrNull { it["qid"] == qid } ?: throw StubError(1, "问题不存在")

    private fun fileType(url: String): Int = when (url.substringAfterLast('.').lowercase(Locale.ROOT)) {
        "mp4", "mov", "3gp" -> 2
        "mp3", "aac", "amr", "m4a" -> 3
        else -> 1
    }

    /**
     * The length in seconds (one decimal) of the uploaded MP3 file at [url]: the sum of its frames'
     * samples over their sample rate, read from each frame header (ID3v2 tag skipped); null when
     * the file is not one of this server's uploads or has no MP3 frame.
     */
    private fun mp3Seconds(call: Call, url: String): String? {
        val file = call.server.uploadedFile(url.substringAfterLast("uploads/")) ?: return null
        val bytes = file.readBytes()
        fun at(i: Int) = bytes[i].toInt() and 0xFF
        var i = if (bytes.size > 10 && String(bytes, 0, 3) == "ID3") 10 + ((at(6) shl 21) or (at(7) shl 14) or (at(8) shl 7) or at(9)) else 0
        var seconds = 0.0
        while (i + 4 <= bytes.size) {
            // Sync (11 bits), version (MPEG-1 3, MPEG-2 2, MPEG-2.5 0), layer (III 1), bitrate and sample rate index, padding.
            val version = (at(i + 1) shr 3) and 3
            val bitrateIndex = at(i + 2) shr 4
            val rateIndex = (at(i + 2) shr 2) and 3
            if (at(i) != 0xFF || (at(i + 1) and 0xE0) != 0xE0 || version == 1 || (at(i + 1) shr 1) and 3 != 1 ||
                bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) { i++; continue }
            val mpeg1 = version == 3
            val kbps = (if (mpeg1) MP3_KBPS_MPEG1 else MP3_KBPS_MPEG2)[bitrateIndex]
            val rate = intArrayOf(44100, 48000, 32000)[rateIndex] / (if (mpeg1) 1 else if (version == 2) 2 else 4)
            val samples = if (mpeg1) 1152 else 576
            seconds += samples.toDouble() / rate
            i += samples / 8 * kbps * 1000 / rate + ((at(i + 2) shr 1) and 1)
        }
        return if (seconds > 0) String.format(Locale.ROOT, "%.1f", seconds) else null
    }

    /** Layer III bitrates (kbit/s) by index, for MPEG-1 and for MPEG-2/2.5. */
    private val MP3_KBPS_MPEG1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
    private val MP3_KBPS_MPEG2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)

    /** The account of [ownerId]: its balances are kept as the server's own figures, 0 at first. */
    private fun account(call: Call, ownerId: String, name: String?): MutableMap<String, Any?> =
        call.store.find("accounts", "org_id", ownerId) ?: mutableMapOf<String, Any?>(
            "org_id" to ownerId, "org_name" to name, "balance" to "0", "cashable_balance" to "0", "withdraw" to "0",
            "income" to "0", "t_balance" to "0", "t_cashable_balance" to "0", "t_withdraw" to "0",
            "income_of_today" to 0, "wait_to_pay" to 0, "l_balance" to "0", "video_price" to "0", "audio_price" to "0"
        ).also { call.store.table("accounts").add(it) }

    /** PayApi sends the payer's userID without a token, as the order builder says. */
    private fun newOrder(call: Call, channel: String): MutableMap<String, Any?> {
        val user = call.store.find("users", "user_id", call.require("userID")) ?: throw StubError(1, "用户不存在")
        val amount = call.param("cashAmount")
        val schedules = call.params().filterKeys { it.startsWith("courseScheduleIDs[") }.values.toList()
        if (amount.isNullOrEmpty() && schedules.isEmpty()) throw StubError(1, "缺少参数 cashAmount")
        val order = mutableMapOf<String, Any?>(
            "tradeno" to "T" + call.store.nextId(), "user_id" to user["user_id"], "channel" to channel,
            "cash_amount" to amount, "course_schedule_ids" to schedules, "purchased_for" to call.param("purchasedFor"),
            "state" to "unpaid", "created_at" to now()
        )
        call.store.table("orders").add(order)
        return order
    }
}
