// Stand-in backend (see StubServer.kt): the paths of the Me tab and the address book: the
// lecturer's card and profile, contacts (students and teachers) with their remarks, the search and
// registration of students, classes and their members, a student's course schedules and the
// teacher's evaluation of a lesson, and the invitation pages: the teacher's account, the teachers
// who signed up with the teacher's invitation code, and the teacher's transactions. No payment
// or withdrawal service stands behind this server, so transactions are only what the
// "transactions" table holds.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.Call
import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer
import com.dalvator.stubserver.Store
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MineRoutes : Routes {

    private val gson = Gson()

    override fun register(server: StubServer) {
        // Paths the app reads as NoData answer an empty object; those read as String or Any, "".
        // course_schedules: the Me card reads it as an object (null here); the home page asks with
        // courseSchedulesUnstarted=1 and reads a list: the teacher's lessons still to come.
        server.route("biz_hq/edu/v2/user/getLecturerInfo") { call ->
            signedIn(call)
            val teacher = (call.param("lectureUserID") ?: call.param("mobilePhone")?.let { phone ->
                call.store.find("users", "mobile_phone", phone)?.get("user_id")
            } ?: call.param("userID"))?.let { call.store.find("users", "user_id", it) } ?: throw StubError(1, "用户不存在")
            mapOf(
                "lecturer_user_info" to mapOf(
                    "user_profile" to teacher["image_file_addr"], "user_nick_name" to teacher["user_nick_name"],
                    "description" to teacher["description"], "user_contacts" to teacher["user_contacts"],
                    "homepage_url" to "", "user_id" to teacher["user_id"],
                    "feed_course_schedule_on" to (teacher["feed_course_schedule_on"] ?: "1")
                ),
                "course_schedules" to if (call.param("courseSchedulesUnstarted") == "1") lessonsToCome(call, teacher) else null,
                "user_feeds" to mapOf("feeds" to emptyList<Any>(), "offset" to "0", "no_more_data" to true)
            )
        }
        server.route("biz_hq/edu/v2/user/getContacts") { call -> contacts(call) }
        server.route("biz_hq/edu/user/createContacts") { call ->
            addContact(call, call.require("requesterUserID"), call.param("remarkName"), call.require("remarkUserType"))
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/v1/user/getUserInfoList") { call ->
            signedIn(call)
            val phone = call.require("mobile_phone")
            mapOf("data" to call.store.table("users").filter { it["mobile_phone"] == phone })
        }
        server.route("biz_hq/edu/user/addBackUser") { call ->
            signedIn(call)
            val phone = call.require("mobilePhone")
            if (call.store.find("users", "mobile_phone", phone) != null) throw StubError(10032, "该手机号已注册")
            val user = mutableMapOf<String, Any?>(
                "user_id" to call.store.nextId(), "user_nick_name" to call.param("userNickName"),
                "user_true_name" to call.param("userNickName"), "mobile_phone" to phone,
                "user_type" to (call.param("selUserType")?.toIntOrNull() ?: 1), "image_file_addr" to "",
                "registration_time" to now()
            )
            call.store.table("users").add(user)
            user
        }
        server.route("biz_hq/edu/user/updateContacts") { call ->
            val contact = contactOf(call, call.require("requesterUserID"), call.require("remarkUserType"))
                ?: throw StubError(1, "联系人不存在")
            call.param("newRemarkName")?.let { contact["remark_name"] = it }
            call.param("newRemarkContent")?.let { contact["remark_content"] = it }
            contact["updated_at"] = now()
            ""
        }
        server.route("biz_hq/edu/user/deleteContacts") { call ->
            val contact = contactOf(call, call.require("studentID"), call.require("remarkUserType"))
                ?: throw StubError(1, "联系人不存在")
            contact["deleted"] = "1"
            contact["updated_at"] = now()
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/user/importContacts") { call ->
            signedIn(call)
            // students: a JSON array of {"mobilePhone":..,"remarkName":..,"remarkContent":..}; each
            // number becomes a user (registered when new) and a student contact.
            JsonParser.parseString(call.require("students")).asJsonArray.forEach { element ->
                val item = element.asJsonObject
                val phone = item.get("mobilePhone")?.takeIf { it.isJsonPrimitive }?.asString ?: return@forEach
                val name = item.get("remarkName")?.takeIf { it.isJsonPrimitive }?.asString
                val user = call.store.find("users", "mobile_phone", phone) ?: mutableMapOf<String, Any?>(
                    "user_id" to call.store.nextId(), "user_nick_name" to name, "mobile_phone" to phone,
                    "user_type" to 1, "image_file_addr" to "", "registration_time" to now()
                ).also { call.store.table("users").add(it) }
                addContact(call, user["user_id"].toString(), name, "1")
                item.get("remarkContent")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }?.let {
                    contactOf(call, user["user_id"].toString(), "1")?.set("remark_content", it)
                }
            }
            ""
        }
        server.route("biz_hq/edu/courses/getStudentCourseSchedulesForOneLecture") { call ->
            val user = signedIn(call)
            val studentId = call.require("studentID")
            // The lessons of this teacher (the courses part keeps them) that the student takes,
            // each with the teacher's evaluation of the student in it; courseScheduleStatus "4" or
            // "20" asks for the finished ones, "1" or "3" for those still to come, others for all.
            // The counts are over all of them: to do (not over) and missed (over, the student not in it).
            val finished = when (call.param("courseScheduleStatus")) { "4", "20" -> true; "1", "3" -> false; else -> null }
            val now = now()
            val lessons = call.store.table("course_schedules").filter { schedule ->
                schedule["lecture_teacher_id"] == user["user_id"] && participantOf(schedule, studentId) != null
            }
            val over = lessons.filter { (it["course_end_time"]?.toString() ?: "") < now }
            val schedules = lessons.filter { finished == null || finished == it in over }.map { schedule ->
                val situation = call.store.table("learn_situations").firstOrNull {
                    it["studentID"] == studentId && it["courseScheduleID"] == schedule["course_schedule_id"]
                }
                schedule + mapOf(
                    "participant_user_id" to studentId, "bonus_magnification_rate" to 0,
                    "course_schedule_status" to CoachRoutes.status(schedule),
                    // As kept on the participant ("1": the student was in the lesson); "0" when not kept.
                    "part_status" to (participantOf(schedule, studentId)?.get("part_status") ?: "0"),
                    "learn_situation" to mapOf(
                        "star" to (situation?.get("star") ?: "0"), "teacher_comment" to situation?.get("teacherComment"),
                        "file_voice" to situation?.get("fileVoice")
                    )
                )
            }
            mapOf(
                "course_schedules" to schedules, "total_num" to lessons.size.toString(),
                "to_do_num" to (lessons.size - over.size).toString(), "miss_num" to over.count { missed(it, studentId, now) }.toString()
            )
        }
        server.route("biz_hq/edu/learnsituation/learnSituationEdit") { call ->
            signedIn(call)
            val fields = call.params()
            fields.remove("tokenPassed")
            fields.remove("userToken")
            call.store.table("learn_situations").removeIf {
                it["studentID"] == fields["studentID"] && it["courseScheduleID"] == fields["courseScheduleID"]
            }
            call.store.table("learn_situations").add(fields)
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/user/createClass") { call ->
            val user = signedIn(call)
            val klass = mutableMapOf<String, Any?>(
                "org_id" to call.require("orgID"), "class_id" to call.store.nextId(),
                "class_name" to call.require("className"), "owner_id" to user["user_id"],
                "uid" to (call.param("studentIDs")?.trim('[', ']')?.split(",")?.filter { it.isNotEmpty() }?.toMutableList()
                    ?: mutableListOf())
            )
            call.store.table("classes").add(klass)
            briefOf(klass, true)
        }
        server.route("biz_hq/edu/user/editClassMembers") { call ->
            val klass = classOf(call)
            @Suppress("UNCHECKED_CAST")
            val members = klass["uid"] as MutableList<String>
            // classMembers: [{"userID":1},{"userID":2,"delete":1}]
            JsonParser.parseString(call.require("classMembers")).asJsonArray.forEach { element ->
                val item = element.asJsonObject
                val id = item.get("userID").asString
                if (item.get("delete")?.asInt == 1) members.remove(id) else if (id !in members) members.add(id)
            }
            ""
        }
        server.route("biz_hq/edu/user/updateClass") { call ->
            val klass = classOf(call)
            call.param("className")?.let { klass["class_name"] = it }
            ""
        }
        server.route("biz_hq/edu/user/deleteClass") { call ->
            val user = signedIn(call)
            val ids = call.require("classIDs").split(",")
            call.store.table("classes").removeIf { it["class_id"] in ids && it["owner_id"] == user["user_id"] }
            ""
        }
        server.route("biz_hq/edu/user/getClasses") { call ->
            val user = signedIn(call)
            val orgId = call.require("orgID")
            val withUid = call.param("withUID") == "1"
            val classes = call.store.table("classes").filter {
                it["org_id"] == orgId && it["owner_id"] == user["user_id"] &&
                    (call.param("classID").isNullOrEmpty() || it["class_id"] == call.param("classID"))
            }
            mapOf("count" to classes.size, "class" to classes.map { briefOf(it, withUid) })
        }
        // The older address book service (its screens send userToken): the contacts of one kind,
        // each with the contact's brief info.
        server.route("biz_hq/edu/v1/user/getContacts") { call ->
            val owner = signedIn(call)["user_id"]
            val type = call.require("remarkUserType")
            val contacts = call.store.table("contacts").filter {
                it["owner_id"] == owner && it["remark_user_type"] == type && it["deleted"] != "1"
            }.map { contact ->
                val user = call.store.find("users", "user_id", contact["contact_user_id"])
                mapOf(
                    "user_contact_id" to contact["user_contact_id"], "user_id" to owner,
                    "contact_user_id" to contact["contact_user_id"], "remark_name" to contact["remark_name"],
                    "remark_content" to contact["remark_content"], "group_name" to "",
                    "created_at" to contact["created_at"], "updated_at" to contact["updated_at"], "deleted_at" to "",
                    "is_valid" to "1", "remark_user_type" to type, "user_brief_info" to user?.let { brief(it) }
                )
            }
            mapOf("total_num" to contacts.size.toString(), "contacts" to contacts)
        }
        // The lecturer's card: nickname, description, contacts, the card's feed switch and the
        // profile image (a URL, or an image file sent as profile_image).
        server.route("biz_hq/edu/v1/user/updateLecturerInfo") { call ->
            val user = signedIn(call)
            call.param("userNickName")?.let { user["user_nick_name"] = it }
            call.param("description")?.let { user["description"] = it }
            call.param("userContacts")?.let { user["user_contacts"] = it }
            call.param("feedCourseScheduleOn")?.let { user["feed_course_schedule_on"] = it }
            call.files["profile_image"]?.let { user["image_file_addr"] = call.server.uploadUrl(it) }
                ?: call.param("profile_image")?.let { user["image_file_addr"] = it }
            mapOf("image_file_addr" to user["image_file_addr"])
        }
        server.route("biz_hq/edu/v1/trade/getUserAccount") { call -> account(call, signedIn(call)) }
        // The lessons' income and the withdrawals, newest first, a page at a time (page 0 and 1
        // are both the first page).
        server.route("biz_hq/edu/v1/trade/getTransactionsForLecturer") { call ->
            val user = signedIn(call)
            val all = transactionsOf(call, user)
            val pageSize = call.param("pageSize")?.toIntOrNull() ?: 20
            val page = maxOf((call.param("page")?.toIntOrNull() ?: 1) - 1, 0)
            val lessons = all.filter { it["transaction_type"] != WITHDRAW }
            mapOf(
                "count" to lessons.count { !(it["course_schedule_id"] as? String).isNullOrEmpty() },
                "total_amount" to lessons.sumOf { amountOf(it) },
                "transactions" to all.drop(page * pageSize).take(pageSize)
            )
        }
        // The transactions after transactionID ("0": from the newest), pageSize of them, grouped
        // by the day they were made.
        server.route("biz_hq/edu/v1/trade/getTransactionsForLecturerAggregatedByDay") { call ->
            val all = transactionsOf(call, signedIn(call))
            val after = call.param("transactionID")?.takeIf { it.isNotEmpty() && it != "0" }
            val start = if (after == null) 0 else all.indexOfFirst { it["transaction_id"] == after } + 1
            val page = all.drop(start).take(call.param("pageSize")?.toIntOrNull() ?: 20)
            page.groupBy { it["created_at"].toString().take(10) }.map { (date, day) ->
                val (withdrawals, awards) = day.partition { it["transaction_type"] == WITHDRAW }
                mapOf(
                    "date" to date, "empty_msg" to null,
                    "award_amount_msg" to "收益¥" + money(awards.sumOf { amountOf(it) }),
                    "award_times_msg" to "${awards.size}笔",
                    "withdraw_amount_msg" to "提现¥" + money(withdrawals.sumOf { amountOf(it) }),
                    "withdraw_times_msg" to "${withdrawals.size}笔",
                    "transactions" to day.map {
                        val sign = if (it["transaction_type"] == WITHDRAW) "-" else "+"
                        mapOf(
                            "amount_msg" to sign + money(amountOf(it)), "created_at" to it["created_at"],
                            "time_msg" to it["created_at"].toString().drop(11).take(5),
                            "title" to (if (it["transaction_type"] == WITHDRAW) "提现" else it["course_content"] ?: "收益"),
                            "transaction_id" to it["transaction_id"], "transaction_type" to it["transaction_type"]
                        )
                    }
                )
            }
        }
        // The teachers who signed up with this teacher's invitation code.
        server.route("biz_hq/edu/v1/trade/getInvitedUsers") { call ->
            val user = signedIn(call)
            val invited = invitedUsers(call, user)
            mapOf(
                "count" to invited.size, "total_amount" to invited.sumOf { it["amount"] as Int },
                "invited_users" to invited
            )
        }
        server.route("biz_hq/edu/v1/user/getInvitedUsers") { call ->
            val user = signedIn(call)
            val invited = invitedUsers(call, user)
            val transactions = transactionsOf(call, user).filter { it["transaction_type"] != WITHDRAW }
            val invitation = transactions.filter { it["source"] == INVITATION }.sumOf { amountOf(it) }
            val teaching = transactions.sumOf { amountOf(it) } - invitation
            mapOf(
                "invited_users" to invited, "total_profit" to teaching + invitation, "estimate_profit" to 0,
                "royalty_msg" to "", "activity_info" to "",
                "royalty_of_teaching" to teaching, "royalty_of_teaching_msg" to "授课收益¥" + money(teaching),
                "royalty_of_invitation" to invitation, "royalty_of_invitation_msg" to "邀请收益¥" + money(invitation)
            )
        }
        // The teacher's invitation images: the one kept on the account, if any.
        server.route("biz_hq/edu/user/createInviteImage") { call ->
            val user = signedIn(call)
            val images = listOfNotNull(user["invite_image_url"]?.toString()?.takeIf { it.isNotEmpty() })
                .map { mapOf("user_id" to user["user_id"], "invite_image_url" to it) }
            mapOf("count" to images.size, "invite_images" to images)
        }
    }

    /** transaction_type of a withdrawal; every other type is income. */
    private const val WITHDRAW = "2"

    /** source of the income a teacher gets for a teacher who signed up with the invitation code. */
    private const val INVITATION = "invitation"

    /** Lessons with students an invited teacher has to give before the invitation counts. */
    private const val CLASS_HOUR_THRESHOLD = 5

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    /**
     * The signed-in user: userID with tokenPassed, or with userToken as the older address book
     * service sends it; status 110 otherwise.
     */
    private fun signedIn(call: Call): MutableMap<String, Any?> =
        call.store.userByToken(call.param("userID"), call.param("tokenPassed") ?: call.param("userToken"))
            ?: throw StubError(110, "您的账号已在其他设备登录，请重新登录")

    /** The lecturer's profile items that updateProfile sends, with their titles. */
    private val LECTURE_TITLES = mapOf(
        "description" to "个人介绍", "qualification" to "教师资格证", "education" to "学历认证", "experience" to "从教经验",
        "style" to "教学风格", "idea" to "教育理念", "achievements" to "人生成就", "certificate" to "获得证书",
        "evaluation" to "综合评价", "courseDescription" to "课堂介绍"
    )

    /**
     * The platform's provinces and cities ({"province":[{"id":..,"key":..,"city":[..]}]}): the
     * same catalogue the app ships as its region.json asset, read from there; null when the file
     * is not at hand (run from elsewhere), and then a region keeps its ids as its names.
     */
    private val regions: JsonArray? by lazy {
        try {
            File("src/main/assets/region.json").takeIf { it.isFile }
                ?.let { JsonParser.parseString(it.readText()).asJsonObject.getAsJsonArray("province") }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * One field of updateProfile that belongs to the lecturer's profile, kept on [user] in the
     * shape getSelfDetailInfo answers (TeacherDetailBean); false when [field] is not one of them.
     */
    internal fun updateLectureProfile(store: Store, user: MutableMap<String, Any?>, field: String, value: String): Boolean {
        when (field) {
            "newNickName" -> user["user_nick_name"] = value
            "teachYear" -> user["teach_year"] = value
            "region" -> user["region"] = region(value)
            "teachMaterial" -> user["teach_material"] = catalogueItems(store, "material_type", value)
            "teachGrades" -> user["teach_grades"] = catalogueItems(store, "grade", value)
            "goodSubjects" -> user["good_subjects"] = catalogueItems(store, "subject", value)
            "liveProfileBackgroundURL", "live_profile_background" -> user["live_profile_background"] = value
            "liveDefaultProfileURL", "live_default_profile" -> user["live_profile"] = value
            in LECTURE_TITLES -> {
                @Suppress("UNCHECKED_CAST")
                val detail = user["lecture_detail"] as? MutableMap<String, Any?>
                    ?: mutableMapOf<String, Any?>().also { user["lecture_detail"] = it }
                val title = LECTURE_TITLES.getValue(field)
                detail[if (field == "courseDescription") "course_description" else field] = when (field) {
                    "description", "certificate", "evaluation" -> imagesAndText(title, value)
                    "education", "experience" -> mapOf("title" to title, "content" to jsonList(value))
                    else -> mapOf("title" to title, "text" to value)
                }
            }
            else -> return false
        }
        return true
    }

    /** The user with the lecturer's profile, as getSelfDetailInfo answers it. */
    internal fun selfDetail(store: Store, user: Map<String, Any?>): Map<String, Any?> {
        val teaching = store.table("course_schedules").filter {
            it["lecture_teacher_id"] == user["user_id"] && (it["course_end_time"]?.toString() ?: "") >= now()
        }.map {
            mapOf(
                "course_id" to it["course_id"], "course_schedule_id" to it["course_schedule_id"],
                "course_content" to it["course_content"], "state_info" to "", "teacher_profile" to user["image_file_addr"],
                "teacher_info" to user["user_nick_name"], "region" to "", "subject_info" to "",
                "current_size" to it["current_size"], "bystander_size" to it["bystander_size"], "joined" to 0
            )
        }
        val detail = (user["lecture_detail"] as? Map<*, *>).orEmpty().mapKeys { it.key.toString() }
        return user + ("lecture_detail" to detail + ("schedule_info" to mapOf("title" to "正在教授", "content" to teaching)))
    }

    /** {"province":"11","city":"1101"} as {"province":{"key":name,"id":..},"city":{..}}. */
    private fun region(value: String): Map<String, Any?> {
        val sent = JsonParser.parseString(value).asJsonObject
        val provinceId = sent.get("province")?.asString ?: ""
        val cityId = sent.get("city")?.asString ?: ""
        val province = regions?.map { it.asJsonObject }?.firstOrNull { it.get("id")?.asString == provinceId }
        val city = province?.getAsJsonArray("city")?.map { it.asJsonObject }?.firstOrNull { it.get("id")?.asString == cityId }
        return mapOf(
            "province" to mapOf("key" to (province?.get("key")?.asString ?: provinceId), "id" to provinceId),
            "city" to mapOf("key" to (city?.get("key")?.asString ?: cityId), "id" to cityId)
        )
    }

    /** A JSON list of catalogue ids (grades, subjects, ...) as [{"key":name,"id":id}]. */
    private fun catalogueItems(store: Store, kind: String, value: String): List<Map<String, Any?>> =
        JsonParser.parseString(value).asJsonArray.map { it.asString }.map { id ->
            val name = store.table("catalogue").firstOrNull { it["kind"] == kind && it["id"] == id }?.get("name")
            mapOf("key" to (name ?: id), "id" to id)
        }

    private fun jsonList(value: String): List<*> = gson.fromJson(value, List::class.java) ?: emptyList<Any>()

    /**
     * A text with images: {"images":[{"file_url":..,"file_id":..}],"videos":[url],"text":..} (the
     * description comes wrapped once more, as {"text": that JSON}); plain text stays text.
     */
    private fun imagesAndText(title: String, value: String): Map<String, Any?> {
        fun objectOf(text: String): JsonObject? =
            try { JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject } catch (e: Exception) { null }
        fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
        fun JsonObject.list(name: String): List<JsonElement> = get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()
        var json = objectOf(value)
        json?.takeIf { it.size() == 1 }?.text("text")?.let { objectOf(it) }?.let { json = it }
        val sent = json ?: return mapOf("title" to title, "text" to value, "images" to emptyList<Any>(), "videos" to emptyList<Any>())
        return mapOf(
            "title" to title, "text" to (sent.text("text") ?: ""),
            "images" to sent.list("images").filter { it.isJsonObject }.map { it.asJsonObject }
                .filter { !it.text("file_url").isNullOrEmpty() }
                .map { mapOf("file_id" to (it.text("file_id") ?: ""), "file_url" to it.text("file_url")) },
            "videos" to sent.list("videos").filter { it.isJsonPrimitive }.map { mapOf("file_id" to "", "file_url" to it.asString) }
        )
    }

    /** A user as UserBriefInfoBean reads it. */
    private fun brief(user: Map<String, Any?>): Map<String, Any?> = mapOf(
        "user_id" to user["user_id"], "user_nick_name" to user["user_nick_name"],
        "user_true_name" to user["user_true_name"], "mobile_phone" to user["mobile_phone"],
        "image_file_addr" to user["image_file_addr"], "registration_time" to user["registration_time"],
        "user_type" to user["user_type"], "user_gender" to user["user_gender"], "description" to user["description"],
        "school_name" to user["school_name"], "grade_name" to user["grade_name"]
    )

    /** Hundredths of a yuan as the app writes money: 1234 -> "12.34". */
    private fun money(amount: Int): String = String.format(Locale.CHINA, "%.2f", amount / 100.0)

    private fun amountOf(transaction: Map<String, Any?>): Int = transaction["amount"]?.toString()?.toIntOrNull() ?: 0

    /** The user's transactions, newest first. */
    private fun transactionsOf(call: Call, user: Map<String, Any?>): List<Map<String, Any?>> =
        call.store.table("transactions").filter { it["user_id"] == user["user_id"] }
            .sortedByDescending { it["created_at"]?.toString() ?: "" }

    /**
     * The teacher's account, from the transactions: income, withdrawals and what is left; the
     * tuition balance (l_balance) is the user's balance.
     */
    private fun account(call: Call, user: Map<String, Any?>): Map<String, Any?> {
        val (withdrawals, income) = transactionsOf(call, user).partition { it["transaction_type"] == WITHDRAW }
        val earned = income.sumOf { amountOf(it) }
        val withdrawn = withdrawals.sumOf { amountOf(it) }
        val invitation = income.filter { it["source"] == INVITATION }.sumOf { amountOf(it) }
        val today = now().take(10)
        val balance = earned - withdrawn
        val code = user["invitation_code"]?.toString()
        return mapOf(
            "user_id" to user["user_id"], "mobile_phone" to user["mobile_phone"],
            "balance" to balance, "balance_info" to "", "cashable_balance" to balance, "locked_amount" to 0,
            "income" to earned.toString(),
            "income_of_today" to income.filter { it["created_at"].toString().startsWith(today) }.sumOf { amountOf(it) }.toString(),
            "info" to "", "withdraw" to withdrawn.toString(), "t_balance" to balance.toString(),
            "t_cashable_balance" to balance.toString(), "t_withdraw" to withdrawn.toString(),
            "teaching_profit_msg" to "授课收益¥" + money(earned - invitation),
            "invitation_profit_msg" to "邀请收益¥" + money(invitation),
            "invitation_code_msg" to if (code.isNullOrEmpty()) "" else "我的邀请码：$code",
            "invitation_code" to code, "activity_info" to "", "withdraw_info" to "", "hide_activity" to "0",
            "wait_to_pay" to call.store.table("orders").count { it["user_id"] == user["user_id"] && it["state"] == "unpaid" },
            "l_balance" to (user["balance"]?.toString() ?: "0"), "l_balance_info" to ""
        )
    }

    /**
     * The teachers whose invited_by is [inviter]'s invitation code, each with the lessons they
     * have given (the finished schedules they teach), and what the inviter got for them.
     */
    private fun invitedUsers(call: Call, inviter: Map<String, Any?>): List<Map<String, Any?>> {
        val code = inviter["invitation_code"]?.toString()?.takeIf { it.isNotEmpty() } ?: return emptyList()
        val now = now()
        return call.store.table("users").filter { it["invited_by"] == code }.map { user ->
            val given = call.store.table("course_schedules").filter {
                it["lecture_teacher_id"] == user["user_id"] && (it["course_end_time"]?.toString() ?: now) < now
            }
            val withStudents = given.count { (it["current_size"]?.toString()?.toIntOrNull() ?: 0) >= 1 }
            val profit = transactionsOf(call, inviter)
                .filter { it["source"] == INVITATION && it["invited_user_id"] == user["user_id"] }.sumOf { amountOf(it) }
            val remark = call.store.table("contacts").firstOrNull {
                it["owner_id"] == inviter["user_id"] && it["contact_user_id"] == user["user_id"] && it["deleted"] != "1"
            }?.get("remark_name")
            brief(user) + mapOf(
                "teach_hour" to String.format(Locale.CHINA, "%.1f",
                    given.sumOf { it["course_duration"]?.toString()?.toIntOrNull() ?: 0 } / 60.0),
                "student_online_time_length" to "0",
                "class_hour_done" to String.format(Locale.CHINA, "%.1f", withStudents.toDouble()),
                "class_hour_done_threshold" to CLASS_HOUR_THRESHOLD,
                "profits_for_inviter" to profit, "profits_for_inviter_info" to "",
                "valid" to if (withStudents >= CLASS_HOUR_THRESHOLD) 1 else 0,
                "remark_name" to remark, "amount" to profit
            )
        }
    }

    private fun participantOf(schedule: Map<String, Any?>, userId: String, key: String = "participants"): Map<*, *>? =
        (schedule[key] as? List<*>)?.map { it as? Map<*, *> }?.firstOrNull { it?.get("user_id") == userId }

    /** Whether [schedule] was over at [now] and its participant [userId] was not in it (part_status "1"). */
    private fun missed(schedule: Map<String, Any?>, userId: String, now: String): Boolean =
        (schedule["course_end_time"]?.toString() ?: "") < now && participantOf(schedule, userId)?.get("part_status")?.toString() != "1"

    /** The organisation the call names (orgID); "0", the personal workbench, when none. */
    private fun orgOf(call: Call): String = call.param("orgID") ?: "0"

    private fun contactOf(call: Call, contactUserId: String, type: String): MutableMap<String, Any?>? {
        val owner = signedIn(call)["user_id"]
        return call.store.table("contacts").firstOrNull {
            it["owner_id"] == owner && it["contact_user_id"] == contactUserId && it["remark_user_type"] == type &&
                (it["org_id"] ?: "0") == orgOf(call)
        }
    }

    private fun addContact(call: Call, userId: String, remarkName: String?, type: String) {
        val owner = signedIn(call)
        val user = call.store.find("users", "user_id", userId) ?: throw StubError(10031, "用户不存在")
        if (userId == owner["user_id"]) throw StubError(1, "不能添加自己")
        val contact = contactOf(call, userId, type) ?: mutableMapOf<String, Any?>(
            "owner_id" to owner["user_id"], "org_id" to orgOf(call),
            "contact_user_id" to userId, "remark_user_type" to type
        ).also {
            it["user_contact_id"] = call.store.nextId()
            it["created_at"] = now()
            call.store.table("contacts").add(it)
        }
        contact["user_nick_name"] = user["user_nick_name"]
        contact["remark_name"] = remarkName ?: ""
        contact["remark_content"] = contact["remark_content"] ?: ""
        contact["image_file_addr"] = user["image_file_addr"]
        contact["mobile_phone"] = user["mobile_phone"]
        contact["registration_time"] = user["registration_time"]
        contact["deleted"] = "0"
        contact["updated_at"] = now()
    }

    /**
     * The contacts of the organisation orgID changed at or after lastUpdatedAt ("0000-00-00 00:00:00"
     * for all; times go to the second, so one changed in the same second as the last one the app has
     * is not missed), deleted ones included so that the app drops them from its cache.
     */
    private fun contacts(call: Call): List<Map<String, Any?>> {
        val owner = signedIn(call)["user_id"]
        val since = call.param("lastUpdatedAt") ?: ""
        return call.store.table("contacts")
            .filter { it["owner_id"] == owner && (it["org_id"] ?: "0") == orgOf(call) }
            .onEach { countLessons(call, it) }
            .filter { (it["updated_at"]?.toString() ?: "") >= since }
            .map { it - "owner_id" }
    }

    /**
     * The contact's lessons with its owner, as the address book reads them: the last one begun
     * (recent_course_at, course_content), how many as a participant and as a bystander, and those
     * missed; updated_at moves when they change, since the app syncs by it.
     */
    private fun countLessons(call: Call, contact: MutableMap<String, Any?>) {
        val id = contact["contact_user_id"].toString()
        val now = now()
        val lessons = call.store.table("course_schedules").filter { it["lecture_teacher_id"] == contact["owner_id"] }
        val formal = lessons.filter { participantOf(it, id) != null }
        val watched = lessons.filter { participantOf(it, id, "bystanders") != null }
        val recent = (formal + watched).filter { (it["course_time"]?.toString() ?: "") <= now }.maxByOrNull { it["course_time"].toString() }
        val counts = mapOf(
            "recent_course_at" to (recent?.get("course_time") ?: ""), "course_content" to (recent?.get("course_content") ?: ""),
            "formal_size" to formal.size.toString(), "bystander_size" to watched.size.toString(),
            "miss_size" to formal.count { missed(it, id, now) }.toString()
        )
        if (counts.any { (key, value) -> contact[key] != value }) {
            contact.putAll(counts)
            contact["updated_at"] = now
        }
    }

    /** The lessons [teacher] gives that have not begun, soonest first, as the home page's FeedCourseBean reads them. */
    private fun lessonsToCome(call: Call, teacher: Map<String, Any?>): List<Map<String, Any?>> {
        val now = now()
        return call.store.table("course_schedules")
            .filter { it["lecture_teacher_id"] == teacher["user_id"] && (it["course_time"]?.toString() ?: "") > now }
            .sortedBy { it["course_time"].toString() }.map {
                mapOf(
                    "course_id" to it["course_id"], "course_schedule_id" to it["course_schedule_id"],
                    "course_content" to it["course_content"], "state_info" to it["course_time"].toString().take(16),
                    "course_duration" to it["course_duration"]?.toString()?.toIntOrNull(),
                    "course_schedule_status" to CoachRoutes.status(it), "allow_bystander" to it["allow_bystander"],
                    "current_size" to ((it["participants"] as? List<*>)?.size ?: 0).toString(),
                    "bystander_size" to ((it["bystanders"] as? List<*>)?.size ?: 0).toString(),
                    "price" to it["price"], "price_setted" to it["price_setted"]
                )
            }
    }

    private fun classOf(call: Call): MutableMap<String, Any?> {
        val user = signedIn(call)
        return call.store.table("classes").firstOrNull {
            it["class_id"] == call.require("classID") && it["owner_id"] == user["user_id"]
        } ?: throw StubError(1, "班级不存在")
    }

    private fun briefOf(klass: Map<String, Any?>, withUid: Boolean): Map<String, Any?> {
        val members = klass["uid"] as List<*>
        return mapOf(
            "org_id" to klass["org_id"], "class_id" to klass["class_id"], "class_name" to klass["class_name"],
            "number_of_members" to members.size.toString(), "uid" to if (withUid) members else null
        )
    }
}
