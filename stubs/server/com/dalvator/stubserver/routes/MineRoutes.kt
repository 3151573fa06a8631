// Stand-in backend (see StubServer.kt): the paths of the Me tab and the address book: the
// lecturer's card, contacts (students and teachers) with their remarks, the search and
// registration of students, classes and their members, a student's course schedules and the
// teacher's evaluation of a lesson.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.Call
import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MineRoutes : Routes {

    override fun register(server: StubServer) {
        // Also the teacher's home page (ToolsOrgRoutes answers it too; this one, registered later,
        // answers both): course_schedules is null, which both the Me card (an object) and the
        // home page (a list) read.
        server.route("biz_hq/edu/v2/user/getLecturerInfo") { call ->
            call.user()
            val teacher = call.store.find("users", "user_id", call.param("userID")) ?: throw StubError(1, "用户不存在")
            mapOf(
                "lecturer_user_info" to mapOf(
                    "user_profile" to teacher["image_file_addr"], "user_nick_name" to teacher["user_nick_name"],
                    "description" to teacher["description"], "user_contacts" to teacher["user_contacts"],
                    "homepage_url" to "", "user_id" to teacher["user_id"],
                    "feed_course_schedule_on" to (teacher["feed_course_schedule_on"] ?: "1")
                ),
                "course_schedules" to null,
                "user_feeds" to mapOf("feeds" to emptyList<Any>(), "offset" to "0", "no_more_data" to true)
            )
        }
        server.route("biz_hq/edu/v2/user/getContacts") { call -> contacts(call) }
        server.route("biz_hq/edu/user/createContacts") { call ->
            addContact(call, call.require("requesterUserID"), call.param("remarkName"), call.require("remarkUserType"))
            ""
        }
        server.route("biz_hq/edu/v1/user/getUserInfoList") { call ->
            call.user()
            val phone = call.require("mobile_phone")
            mapOf("data" to call.store.table("users").filter { it["mobile_phone"] == phone })
        }
        server.route("biz_hq/edu/user/addBackUser") { call ->
            call.user()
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
            ""
        }
        server.route("biz_hq/edu/user/importMobileContacts") { call ->
            call.user()
            // students: a JSON array of {"mobilePhone":..,"name":..}; each number becomes a user
            // (registered when new) and a student contact.
            JsonParser.parseString(call.require("students")).asJsonArray.forEach { element ->
                val item = element.asJsonObject
                val phone = item.get("mobilePhone")?.asString ?: return@forEach
                val name = item.get("name")?.asString
                val user = call.store.find("users", "mobile_phone", phone) ?: mutableMapOf<String, Any?>(
                    "user_id" to call.store.nextId(), "user_nick_name" to name, "mobile_phone" to phone,
                    "user_type" to 1, "image_file_addr" to "", "registration_time" to now()
                ).also { call.store.table("users").add(it) }
                addContact(call, user["user_id"].toString(), name, "1")
            }
            ""
        }
        server.route("biz_hq/edu/courses/getStudentCourseSchedulesForOneLecture") { call ->
            val user = call.user()
            val studentId = call.require("studentID")
            // The lessons of this teacher (the courses part keeps them) that the student takes,
            // each with the teacher's evaluation of the student in it.
            val schedules = call.store.table("course_schedules").filter { schedule ->
                schedule["lecture_teacher_id"] == user["user_id"] &&
                    (schedule["participants"] as? List<*>)?.any { (it as? Map<*, *>)?.get("user_id") == studentId } == true
            }.map { schedule ->
                val situation = call.store.table("learn_situations").firstOrNull {
                    it["studentID"] == studentId && it["courseScheduleID"] == schedule["course_schedule_id"]
                }
                schedule + mapOf(
                    "participant_user_id" to studentId, "part_status" to "0", "bonus_magnification_rate" to 0,
                    "learn_situation" to mapOf(
                        "star" to (situation?.get("star") ?: "0"), "teacher_comment" to situation?.get("teacherComment"),
                        "file_voice" to situation?.get("fileVoice")
                    )
                )
            }
            mapOf(
                "course_schedules" to schedules, "total_num" to schedules.size.toString(),
                "to_do_num" to "0", "miss_num" to "0"
            )
        }
        server.route("biz_hq/edu/learnsituation/learnSituationEdit") { call ->
            call.user()
            val fields = call.params()
            fields.remove("tokenPassed")
            call.store.table("learn_situations").removeIf {
                it["studentID"] == fields["studentID"] && it["courseScheduleID"] == fields["courseScheduleID"]
            }
            call.store.table("learn_situations").add(fields)
            ""
        }
        server.route("biz_hq/edu/user/createClass") { call ->
            val user = call.user()
            val klass = mutableMapOf<String, Any?>(
                "org_id" to call.require("orgID"), "class_id" to call.store.nextId(),
                "class_name" to call.require("className"), "owner_id" to user["user_id"],
                "uid" to (call.param("studentIDs")?.split(",")?.filter { it.isNotEmpty() }?.toMutableList()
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
            val user = call.user()
            val ids = call.require("classIDs").split(",")
            call.store.table("classes").removeIf { it["class_id"] in ids && it["owner_id"] == user["user_id"] }
            ""
        }
        server.route("biz_hq/edu/user/getClasses") { call ->
            val user = call.user()
            val orgId = call.require("orgID")
            val withUid = call.param("withUID") == "1"
            val classes = call.store.table("classes").filter {
                it["org_id"] == orgId && it["owner_id"] == user["user_id"] &&
                    (call.param("classID").isNullOrEmpty() || it["class_id"] == call.param("classID"))
            }
            mapOf("count" to classes.size, "class" to classes.map { briefOf(it, withUid) })
        }
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun contactOf(call: Call, contactUserId: String, type: String): MutableMap<String, Any?>? {
        val owner = call.user()["user_id"]
        return call.store.table("contacts").firstOrNull {
            it["owner_id"] == owner && it["contact_user_id"] == contactUserId && it["remark_user_type"] == type
        }
    }

    private fun addContact(call: Call, userId: String, remarkName: String?, type: String) {
        val owner = call.user()
        val user = call.store.find("users", "user_id", userId) ?: throw StubError(10031, "用户不存在")
        if (userId == owner["user_id"]) throw StubError(1, "不能添加自己")
        val contact = contactOf(call, userId, type) ?: mutableMapOf<String, Any?>(
            "owner_id" to owner["user_id"], "org_id" to (call.param("orgID") ?: "0"),
            "contact_user_id" to userId, "remark_user_type" to type
        ).also { call.store.table("contacts").add(it) }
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
     * The contacts changed after lastUpdatedAt ("0000-00-00 00:00:00" for all), deleted ones
     * included so that the app drops them from its cache.
     */
    private fun contacts(call: Call): List<Map<String, Any?>> {
        val owner = call.user()["user_id"]
        val since = call.param("lastUpdatedAt") ?: ""
        return call.store.table("contacts")
            .filter { it["owner_id"] == owner && (it["updated_at"]?.toString() ?: "") > since }
            .map { it - "owner_id" }
    }

    private fun classOf(call: Call): MutableMap<String, Any?> {
        val user = call.user()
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
