// Stand-in backend (see StubServer.kt): the paths of the courses part: creating a class course
// with its schedules and students, the teacher's schedule list (by status and period), a
// schedule's detail, editing and deleting a schedule, a student's evaluation of a schedule, and the
// students' applications to join one. Courses and schedules are kept in the tables "courses" and
// "course_schedules", in the JSON keys the app's beans read.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.Call
import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CoachRoutes : Routes {

    private const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /** course_schedule_status values the app filters by: 1 not started, 2 in class, 4 finished. */
    private const val STATUS_NOT_STARTED = "1"
    private const val STATUS_IN_CLASS = "2"
    private const val STATUS_FINISHED = "4"

    /** The filter of the past lessons' list (MoreCourseActivity's 已上课程): the finished ones. */
    private const val STATUS_PAST = "20"

    /** The live classroom opens this many minutes before a schedule starts, and closes at its end. */
    private const val LIVE_OPENS_MINUTES_BEFORE = 30

    private val gson = Gson()

    override fun register(server: StubServer) {
        server.route("biz_hq/edu/courses/createClassCourse") { call -> createCourse(call) }
        server.route("biz_hq/edu/v3/courses/getCourseSchedulesForLecturer") { call -> scheduleList(call) }
        server.route("biz_hq/edu/courses/scheduleDetail") { call -> scheduleDetail(call) }
        server.route("biz_hq/edu/v2/courses/getCourseScheduleDetailForLecturer") { call -> scheduleDetail(call) }
        server.route("biz_hq/edu/courses/editSchedule") { call -> editSchedule(call) }
        server.route("biz_hq/edu/courses/deleteClassSchedule") { call -> deleteSchedule(call) }
        server.route("biz_hq/edu/courses/evaluateScheduleStudent") { call -> evaluateStudent(call) }
        server.route("biz_hq/edu/courses/getUserScheduleReport") { call -> studentReport(call) }
        server.route("biz_hq/edu/v1/courses/getCourseScheduleApplicantList") { call -> applicants(call) }
        server.route("biz_hq/edu/v1/courses/processApplicantsForJoinCourseSchedule") { call -> processApplicant(call) }
        server.route("biz_hq/edu/courses/editClassCourse") { call -> editClassCourse(call) }
        server.route("biz_hq/edu/courses/getScheduleUserState") { call -> scheduleUserState(call) }
        server.route("biz_hq/edu/v1/courses/editCourseParticipants") { call -> editParticipants(call) }
        server.route("biz_hq/edu/courses/replaceParticipateStudentsInCourse") { call -> replaceParticipants(call) }
        server.route("biz_hq/edu/file/createCourseScreenshot") { call -> createScreenshot(call) }
        server.route("biz_hq/edu/file/getCourseScreenshots") { call ->
            call.user()
            val images = screenshots(call, schedule(call)["course_schedule_id"])
            mapOf("count" to images.size.toString(), "images" to images)
        }
        server.route("biz_hq/edu/file/deleteCourseScreenshots") { call ->
            call.user()
            val ids = gson.fromJson<List<String>>(call.require("fileIDs"), object : TypeToken<List<String>>() {}.type)
            call.store.table("course_screenshots").removeIf { it["file_id"] in ids }
            ""
        }
    }

    private fun time(): SimpleDateFormat = SimpleDateFormat(TIME_FORMAT, Locale.CHINA)

    private fun addMinutes(start: String, minutes: Int): String =
        time().format(Date(time().parse(start)!!.time + minutes * 60_000L))

    /** The minutes from [start] to [end]. */
    internal fun minutes(start: String, end: String): Int = ((time().parse(end)!!.time - time().parse(start)!!.time) / 60_000L).toInt()

    /** A schedule's status by the clock: before its start, between start and end, after its end. */
    internal fun status(schedule: Map<String, Any?>): String {
        val now = Date()
        val start = time().parse(schedule["course_time"].toString()) ?: return STATUS_NOT_STARTED
        val end = time().parse(schedule["course_end_time"].toString()) ?: return STATUS_NOT_STARTED
        return when {
            now.before(start) -> STATUS_NOT_STARTED
            now.after(end) -> STATUS_FINISHED
            else -> STATUS_IN_CLASS
        }
    }

    /** live_valid: "1" from LIVE_OPENS_MINUTES_BEFORE before the start until the end, else "0". */
    private fun liveValid(schedule: Map<String, Any?>): String {
        val start = time().parse(schedule["course_time"].toString()) ?: return "0"
        val opens = Date(start.time - LIVE_OPENS_MINUTES_BEFORE * 60_000L)
        return if (Date().after(opens) && status(schedule) != STATUS_FINISHED) "1" else "0"
    }

    private fun jsonList(value: String?): List<Map<String, Any?>> {
        if (value.isNullOrEmpty()) return emptyList()
        return gson.fromJson(value, object : TypeToken<List<Map<String, Any?>>>() {}.type)
    }

    /**
     * createClassCourse: one course, and one schedule for each entry of "schedules" (or one at
     * courseStartTime when none is sent); the students go to every schedule, bystanders apart.
     */
    private fun createCourse(call: Call): Any {
        val user = call.user()
        val courseName = call.require("courseName")
        val duration = call.param("courseDuration")?.toIntOrNull() ?: 60
        val courseId = call.store.nextId()
        val teacherId = call.param("teacherID")?.takeIf { it.isNotEmpty() } ?: user["user_id"].toString()
        val students = jsonList(call.param("students"))
        val participants = students.filter { it["bystander"]?.toString() != "1" }.map { participant(call, it) }
        val bystanders = students.filter { it["bystander"]?.toString() == "1" }.map { participant(call, it) }
        val course = linkedMapOf<String, Any?>(
            "course_id" to courseId,
            "course_name" to courseName,
            "course_duration" to duration.toString(),
            "course_start_time" to call.param("courseStartTime"),
            "taught_by_user_id" to teacherId,
            "course_created_by" to user["user_id"],
            "for_grade" to call.param("gradeID"),
            "for_subject" to call.param("subjectID"),
            "teaching_method" to (call.param("teachingMethod") ?: "1"),
            "is_series" to "0",
            "price_type" to call.param("priceType"),
            "allow_bystander" to call.param("allowBystander"),
            "pay_for_communication" to (call.param("payForCommunication")?.toIntOrNull() ?: 0)
        )
        val plans = jsonList(call.param("schedules")).ifEmpty {
            val start = call.require("courseStartTime")
            listOf(mapOf("scheduleName" to courseName, "beginTime" to start, "endTime" to addMinutes(start, duration)))
        }
        if (plans.size > 1) course["is_series"] = "1"
        course["number_of_course_schedules"] = plans.size.toString()
        call.store.table("courses").add(course)
        val created = plans.map { plan ->
            val begin = plan["beginTime"]?.toString()?.takeIf { it.isNotEmpty() } ?: throw StubError(1, "缺少参数 beginTime")
            val schedule = linkedMapOf<String, Any?>(
                "course_id" to courseId,
                "course_schedule_id" to call.store.nextId(),
                "course_content" to (plan["scheduleName"]?.toString() ?: courseName),
                "course_time" to begin,
                "course_end_time" to (plan["endTime"]?.toString()?.takeIf { it.isNotEmpty() } ?: addMinutes(begin, duration)),
                "course_duration" to duration.toString(),
                "lecture_teacher_id" to teacherId,
                "allow_bystander" to course["allow_bystander"],
                "price" to (call.param("productPrice")?.toIntOrNull() ?: 0),
                "price_setted" to if (call.param("productPrice").isNullOrEmpty()) 0 else 1,
                "pay_for_communication" to course["pay_for_communication"],
                "is_series" to course["is_series"],
                "teaching_method" to course["teaching_method"],
                "editable" to "1",
                "course_materials" to (plan["materials"] ?: emptyList<Any>()),
                "participants" to participants,
                "bystanders" to bystanders,
                "current_size" to participants.size.toString(),
                "bystander_size" to bystanders.size.toString()
            )
            call.store.table("course_schedules").add(schedule)
            mapOf("course_id" to courseId, "course_schedule_id" to schedule["course_schedule_id"])
        }
        return mapOf("course_schedules" to created)
    }

    /** A student of the course as the detail lists it, with the name the server knows. */
    internal fun participant(call: Call, student: Map<String, Any?>): Map<String, Any?> {
        val id = (student["userID"] ?: student["userId"])?.toString() ?: ""
        val known = call.store.find("users", "user_id", id)
        return linkedMapOf(
            "user_id" to id,
            "user_name" to (known?.get("user_name") ?: known?.get("user_nick_name") ?: ""),
            "user_nick_name" to known?.get("user_nick_name"),
            "phone_number" to known?.get("mobile_phone"),
            "is_free" to (student["isFree"] ?: 0),
            "bystander" to (student["bystander"]?.toString() ?: "0"),
            // As the live class's ParticipantBean reads a student.
            "participant_user_id" to id,
            "user_brief_info" to mapOf("user_id" to id, "user_nick_name" to known?.get("user_nick_name"), "user_true_name" to (known?.get("user_true_name") ?: ""))
        )
    }

    private fun mySchedules(call: Call): List<MutableMap<String, Any?>> {
        val user = call.user()
        val teacher = call.param("lectureTeacherID")?.takeIf { it.isNotEmpty() } ?: user["user_id"].toString()
        return call.store.table("course_schedules").filter { it["lecture_teacher_id"]?.toString() == teacher }
    }

    /**
     * getCourseSchedulesForLecturer: the teacher's schedules with the status asked for (0 any, 4 or
     * 20 finished, others not finished), inside periodStart..periodEnd when given, sorted by start
     * time (sortOrder 1 ascending, 2 descending), 20 a page when a page is asked for.
     */
    private fun scheduleList(call: Call): Any {
        val wanted = call.param("courseScheduleStatus") ?: "0"
        val periodStart = call.param("periodStart")
        val periodEnd = call.param("periodEnd")
        var list = mySchedules(call).map { schedule ->
            lessonRow(call, schedule).apply {
                this["course_schedule_status"] = status(schedule)
                this["live_valid"] = liveValid(schedule).toInt()
                this["course_time_str"] = schedule["course_time"].toString().drop(11).take(5)
            }
        }.filter { schedule ->
            val status = schedule["course_schedule_status"]
            when (wanted) {
                "0" -> true
                STATUS_FINISHED, STATUS_PAST -> status == STATUS_FINISHED
                else -> status != STATUS_FINISHED
            }
        }.filter { schedule ->
            val start = schedule["course_time"].toString()
            (periodStart.isNullOrEmpty() || start >= periodStart) && (periodEnd.isNullOrEmpty() || start <= periodEnd)
        }.sortedBy { it["course_time"].toString() }
        if (call.param("sortOrder") == "2") list = list.reversed()
        val count = list.size
        call.param("page")?.toIntOrNull()?.let { page ->
            list = list.drop((page - 1).coerceAtLeast(0) * 20).take(20)
        }
        return mapOf("course_schedules" to list, "count" to count.toString())
    }

    /** The name of [course]'s grade (for_grade) in the catalogue; "" when it has none. */
    fun gradeName(call: Call, course: Map<String, Any?>?): String =
        MaterialRoutes.catalogueName(call.store, "grade", course?.get("for_grade")?.toString()) ?: ""

    /** The name of [course]'s subject (for_subject) in the catalogue; "" when it has none. */
    fun subjectName(call: Call, course: Map<String, Any?>?): String =
        MaterialRoutes.catalogueName(call.store, "subject", course?.get("for_subject")?.toString()) ?: ""

    /** [schedule] as a lesson is answered: with its number within its course and its course's grade and subject names. */
    fun lessonRow(call: Call, schedule: Map<String, Any?>): LinkedHashMap<String, Any?> = LinkedHashMap(schedule).apply {
        val lessons = call.store.table("course_schedules").filter { it["course_id"].toString() == schedule["course_id"].toString() }
        this["course_schedule_progress"] = (lessons.sortedBy { it["course_time"].toString() }.indexOf(schedule) + 1).toString()
        val course = call.store.find("courses", "course_id", schedule["course_id"])
        this["grade_name"] = gradeName(call, course)
        this["subject_name"] = subjectName(call, course)
    }

    /** The schedule of the call's courseScheduleID (StubError "课程不存在" when there is none). */
    fun schedule(call: Call): MutableMap<String, Any?> {
        val id = call.require("courseScheduleID")
        return call.store.find("course_schedules", "course_schedule_id", id) ?: throw StubError(1, "课程不存在")
    }

    /**
     * A schedule's detail: the schedule, its status by the clock, its course as "course", its live
     * stream as "stream", its materials as "materials" and its report as "statistics".
     */
    private fun scheduleDetail(call: Call): Any {
        val user = call.user()
        val schedule = schedule(call)
        return lessonRow(call, schedule).apply {
            this["course_schedule_status"] = status(schedule)
            this["live_valid"] = liveValid(schedule)
            this["course"] = call.store.find("courses", "course_id", schedule["course_id"])
            // The live class's engines: "2" picks the engines that run on this machine (stubs/wuji-rtc, stubs/wuji-rtm).
            this["data_channel"] = "2"
            this["app_id"] = "stubserver"
            this["stream"] = MediaRoutes.stream(schedule)
            this["course_screenshot_count"] = screenshots(call, schedule["course_schedule_id"]).size
            this["materials"] = MaterialRoutes.scheduleMaterials(call.store, schedule).map { MaterialRoutes.view(call.store, it, user) }
            this["statistics"] = statistics(call, schedule)
        }
    }

    /**
     * A lesson's report from its students and what its class reported (pushLiveStatistics, kept in
     * "live_statistics": "data" holds the class's SCAction records, mKey
     * "scheduleID_studentID_deviceID_timeStamp" and mValue the student's seconds in class so far):
     * the formal and bystander students in class and never in class, and how many were in class
     * for at least half the lesson, for less, or never; beside what else is kept as its "statistics".
     */
    @Suppress("UNCHECKED_CAST")
    private fun statistics(call: Call, schedule: Map<String, Any?>): Map<String, Any?> {
        val seconds = HashMap<String, Int>()
        call.store.table("live_statistics").filter { it["courseScheduleID"] == schedule["course_schedule_id"] }.forEach { report ->
            records(report["data"]).forEach { record ->
                val id = studentOf(record) ?: return@forEach
                seconds[id] = maxOf(seconds[id] ?: 0, (record["mValue"] as? Number)?.toInt() ?: 0)
            }
        }
        val ids = { key: String -> (schedule[key] as? List<*>).orEmpty().map { (it as Map<*, *>).let { s -> (s["participant_user_id"] ?: s["user_id"]).toString() } } }
        val groups = listOf("正式生" to ids("participants"), "旁听生" to ids("bystanders")).filter { it.second.isNotEmpty() }
        val half = (schedule["course_duration"].toString().toIntOrNull() ?: 60) * 30
        val times = groups.flatMap { it.second }.map { seconds[it] }
        return (schedule["statistics"] as? Map<String, Any?>).orEmpty() + mapOf(
            "student" to mapOf("items" to groups.map { (type, students) ->
                mapOf("type" to type, "desc" to "", "num_attended" to students.count { it in seconds }, "num_unattended" to students.count { it !in seconds })
            }),
            "online" to listOf(
                mapOf("type" to "在线时长过半", "num" to times.count { it != null && it >= half }),
                mapOf("type" to "在线时长不足一半", "num" to times.count { it != null && it < half }),
                mapOf("type" to "缺勤", "num" to times.count { it == null })
            ).takeIf { times.isNotEmpty() }
        )
    }

    /**
     * editSchedule: the name, start and end time (and so the duration), price and
     * pay-for-communication that were sent; the public mode and pay-for-communication go to its course too.
     */
    private fun editSchedule(call: Call): Any {
        call.user()
        val schedule = schedule(call)
        val course = call.store.find("courses", "course_id", schedule["course_id"])
        call.param("scheduleName")?.let { schedule["course_content"] = it }
        call.param("allowBystander")?.let { schedule["allow_bystander"] = it; course?.set("allow_bystander", it) }
        call.param("payForCommunication")?.toIntOrNull()?.let { schedule["pay_for_communication"] = it; course?.set("pay_for_communication", it) }
        call.param("schedulePrice")?.let {
            schedule["price"] = it.toIntOrNull() ?: 0
            schedule["price_setted"] = if (it.isEmpty()) 0 else 1
        }
        call.param("beginTime")?.let { begin ->
            val minutes = schedule["course_duration"].toString().toIntOrNull() ?: 60
            schedule["course_time"] = begin
            schedule["course_end_time"] = call.param("endTime") ?: addMinutes(begin, minutes)
            schedule["course_duration"] = minutes(begin, schedule["course_end_time"].toString()).toString()
        }
        return ""
    }

    /** deleteClassSchedule: the schedule named by courseScheduleID is gone. */
    private fun deleteSchedule(call: Call): Any {
        call.user()
        val schedule = schedule(call)
        call.store.table("course_schedules").remove(schedule)
        return ""
    }

    /** A student's report of one schedule: its times, the score and the voices given so far. */
    private fun report(call: Call): MutableMap<String, Any?> {
        val schedule = schedule(call)
        val userId = call.require("targetUserID")
        return call.store.table("schedule_reports").firstOrNull {
            it["schedule_id"] == schedule["course_schedule_id"] && it["user_id"] == userId
        } ?: linkedMapOf<String, Any?>(
            "schedule_id" to schedule["course_schedule_id"], "user_id" to userId,
            "course_time" to schedule["course_time"], "course_end_time" to schedule["course_end_time"],
            "score" to null, "voices" to ArrayList<Map<String, Any?>>()
        ).also { call.store.table("schedule_reports").add(it) }
    }

    private fun studentReport(call: Call): Any {
        call.user()
        return report(call)
    }

    /** evaluateScheduleStudent: the score when sent, and each voice of "voices" ([{"tmp_url"}]) added. */
    @Suppress("UNCHECKED_CAST")
    private fun evaluateStudent(call: Call): Any {
        call.user()
        val report = report(call)
        call.param("score")?.let { report["score"] = it }
        jsonList(call.param("voices")).forEach { voice ->
            (report["voices"] as MutableList<Map<String, Any?>>).add(
                mapOf("file_id" to call.store.nextId(), "file_url" to voice["tmp_url"], "file_type" to "audio")
            )
        }
        return ""
    }

    /**
     * The students' applications to join a schedule, kept in "applicants" (course_schedule_id,
     * user_id, user_nick_name, paid: 1 to attend paid, 0 to watch): the open ones, paid and bystander apart.
     */
    private fun applicants(call: Call): Any {
        call.user()
        val id = schedule(call)["course_schedule_id"]
        val open = call.store.table("applicants").filter { it["course_schedule_id"] == id && it["state"] == null }
        return mapOf(
            "paid_applicants" to open.filter { it["paid"].toString() == "1" },
            "bystander_applicants" to open.filter { it["paid"].toString() != "1" }
        )
    }

    /**
     * processApplicantsForJoinCourseSchedule: the applicant applicantID of the group paidApplicant
     * (applicantID "0": every open applicant of that group); pass=1 adds each to the schedule's
     * students (paid ones as participants, the others as bystanders).
     */
    @Suppress("UNCHECKED_CAST")
    private fun processApplicant(call: Call): Any {
        call.user()
        val schedule = schedule(call)
        val applicantId = call.require("applicantID")
        val paid = call.param("paidApplicant") == "1"
        val chosen = call.store.table("applicants").filter {
            it["course_schedule_id"] == schedule["course_schedule_id"] && it["state"] == null &&
                (it["paid"].toString() == "1") == paid && (applicantId == "0" || it["user_id"].toString() == applicantId)
        }
        if (chosen.isEmpty()) throw StubError(1, "申请不存在")
        val pass = call.param("pass") == "1"
        chosen.forEach { applicant ->
            applicant["state"] = if (pass) "passed" else "refused"
            if (pass) {
                val key = if (paid) "participants" else "bystanders"
                val student = participant(call, mapOf("userID" to applicant["user_id"], "bystander" to if (paid) "0" else "1"))
                schedule[key] = (schedule[key] as List<Map<String, Any?>>) + student
            }
        }
        countStudents(schedule)
        return ""
    }

    /**
     * editClassCourse: the course's name, grade, subject, teacher and room that were sent; popupID
     * goes to each of its schedules as popup_id.
     */
    private fun editClassCourse(call: Call): Any {
        call.user()
        val course = call.store.find("courses", "course_id", call.require("courseID")) ?: throw StubError(1, "课程不存在")
        call.param("courseName")?.let { course["course_name"] = it }
        call.param("gradeID")?.let { course["for_grade"] = it }
        call.param("subjectID")?.let { course["for_subject"] = it }
        call.param("teacherID")?.let { course["taught_by_user_id"] = it }
        call.param("roomID")?.let { course["room_id"] = it }
        call.param("popupID")?.toIntOrNull()?.let { popup ->
            call.store.table("course_schedules").filter { it["course_id"] == course["course_id"] }.forEach { it["popup_id"] = popup }
        }
        return ""
    }

    /** The records a class report holds in [json] (pushLiveStatistics: a list of JSON objects, each sent as a string). */
    private fun records(json: Any?): List<Map<String, Any?>> =
        gson.fromJson<List<String>>(json.toString(), object : TypeToken<List<String>>() {}.type)
            .map { gson.fromJson<Map<String, Any?>>(it, object : TypeToken<Map<String, Any?>>() {}.type) }

    /** The student of a class report's record: mKey is "scheduleID_studentID_deviceID_timeStamp". */
    private fun studentOf(record: Map<String, Any?>): String? = record["mKey"]?.toString()?.split("_")?.getOrNull(1)

    /**
     * getScheduleUserState: the students in class at the last two reports of the live class
     * (pushLiveStatistics, kept in "live_statistics"): "recent" the last, "pre" the one before. Its
     * "data" holds one JSON record a student (SCStudentDurationAction: mKey is the student's billing
     * key, courseScheduleId_studentId_deviceId_timeStamp, mValue its time), its "lecturerData" the
     * teacher's billing record (timeStamp + cumulativeTime, in ms, is when it was sent); the time is
     * answered in seconds.
     */
    private fun scheduleUserState(call: Call): Any {
        call.user()
        val id = schedule(call)["course_schedule_id"].toString()
        val reports = call.store.table("live_statistics").filter { it["courseScheduleID"] == id }.map { report ->
            mapOf(
                "timestamp" to records(report["lecturerData"]).maxOfOrNull {
                    ((it["timeStamp"] as Number).toLong() + (it["cumulativeTime"] as Number).toLong()) / 1000
                }?.toString(),
                "user_ids" to records(report["data"]).map { studentOf(it)!! }
            )
        }
        val none = mapOf("timestamp" to null, "user_ids" to emptyList<String>())
        return mapOf("pre" to (reports.getOrNull(reports.size - 2) ?: none), "recent" to (reports.lastOrNull() ?: none))
    }

    /** The screenshots of a schedule, kept in "course_screenshots" in FileBaseBean's keys. */
    internal fun screenshots(call: Call, scheduleId: Any?) =
        call.store.table("course_screenshots").filter { it["course_schedule_id"] == scheduleId }

    /** createCourseScreenshot: the image sent as binaryFile, kept for the schedule courseScheduleID. */
    private fun createScreenshot(call: Call): Any {
        call.user()
        val scheduleId = schedule(call)["course_schedule_id"]
        val file = call.files["binaryFile"] ?: throw StubError(1, "缺少参数 binaryFile")
        val image = linkedMapOf<String, Any?>(
            "course_schedule_id" to scheduleId, "file_id" to call.store.nextId(), "file_name" to file.name,
            "file_url" to call.server.uploadUrl(file), "file_size" to file.length().toString()
        )
        call.store.table("course_screenshots").add(image)
        return image
    }

    /**
     * editCourseParticipants: for each schedule of courseScheduleIDs ([id,...]), each entry of
     * participants ([{"userID","delete","bystander","free"}]): delete 1 removes the student, else
     * the student is (again) a participant, or a bystander with bystander 1.
     */
    @Suppress("UNCHECKED_CAST")
    private fun editParticipants(call: Call): Any {
        call.user()
        val ids = JsonParser.parseString(call.require("courseScheduleIDs")).asJsonArray.map { it.asString }
        val changes = JsonParser.parseString(call.require("participants")).asJsonArray.map { it.asJsonObject }
        ids.forEach { id ->
            val schedule = call.store.find("course_schedules", "course_schedule_id", id) ?: throw StubError(1, "课程不存在")
            changes.forEach { change ->
                val userId = change.get("userID").asString
                val flag = { name: String -> change.get(name)?.asString == "1" }
                listOf("participants", "bystanders").forEach { key ->
                    schedule[key] = (schedule[key] as List<Map<String, Any?>>).filter { it["participant_user_id"]?.toString() != userId }
                }
                if (!flag("delete")) {
                    val key = if (flag("bystander")) "bystanders" else "participants"
                    val student = participant(call, mapOf("userID" to userId, "bystander" to if (flag("bystander")) "1" else "0", "isFree" to if (flag("free")) 1 else 0))
                    schedule[key] = (schedule[key] as List<Map<String, Any?>>) + student
                }
            }
            countStudents(schedule)
        }
        return ""
    }

    /** current_size and bystander_size: how many participants and bystanders [schedule] has. */
    internal fun countStudents(schedule: MutableMap<String, Any?>) {
        schedule["current_size"] = (schedule["participants"] as List<*>).size.toString()
        schedule["bystander_size"] = (schedule["bystanders"] as List<*>).size.toString()
    }

    /**
     * replaceParticipateStudentsInCourse: the schedule's participants become normalStudentIDs (each
     * free as "students" [{"userID","free"}] says) and its bystanders bystanderStudentIDs.
     */
    private fun replaceParticipants(call: Call): Any {
        call.user()
        val schedule = schedule(call)
        val ids = { name: String -> JsonParser.parseString(call.require(name)).asJsonArray.map { it.asString }.filter { it.isNotEmpty() } }
        val free = jsonList(call.param("students")).associate { it["userID"].toString() to it["free"]?.toString()?.toIntOrNull() }
        schedule["participants"] = ids("normalStudentIDs").map { participant(call, mapOf("userID" to it, "isFree" to (free[it] ?: 0))) }
        schedule["bystanders"] = ids("bystanderStudentIDs").map { participant(call, mapOf("userID" to it, "bystander" to "1")) }
        countStudents(schedule)
        return ""
    }
}
