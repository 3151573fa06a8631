// Stand-in backend (see StubServer.kt): the paths of the start path: sign-in by SMS code, password
// or token, sign-up, sign-out, the profile (the lecturer's profile items as MineRoutes keeps them),
// the app's remote config (update check), live and watermark settings, the catalogue of grades and
// subjects, the organisation's config, the client logs and the uploads of micro-course videos.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.Call
import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer
import com.dalvator.stubserver.Store
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

object StartRoutes : Routes {

    /** The seeded teacher account (README names it). */
    const val SEEDED_PHONE = "13900000001"
    const val SEEDED_PASSWORD = "teacher123"
    const val SEEDED_USER_ID = "10001"
    const val SEEDED_ORG_ID = "20001"

    /** The app version the platform publishes; the app (versionCode 300) is up to date with it. */
    private const val PUBLISHED_VERSION_CODE = "300"

    private const val TOKEN_VALID_SECONDS = 7 * 24 * 3600

    override fun register(server: StubServer) {
        seed(server.store)
        server.route("biz_hq/edu/user/sendVerificationCode") { call -> sendCode(call) }
        server.route("biz_hq/edu/v1/user/loginCheck") { call -> login(call) }
        server.route("biz_hq/edu/user/verifyCode") { call ->
            checkCode(call.store, call.require("mobilePhone"), call.require("verificationCode"))
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/user/ssoLogout") { call ->
            call.user()
            call.store.table("tokens").removeIf { it["token"] == call.param("tokenPassed") }
            ""
        }
        server.route("biz_hq/edu/user/resetPassword") { call ->
            val phone = call.require("phoneNumber")
            checkCode(call.store, phone, call.require("vCode"))
            val user = call.store.find("users", "mobile_phone", phone) ?: throw StubError(10031, "该手机号未注册")
            setPassword(call.store, user["user_id"].toString(), call.require("password"))
            ""
        }
        server.route("biz_hq/edu/user/updateProfile") { call ->
            val user = call.user()
            call.params().forEach { (key, value) ->
                when {
                    key == "userID" || key == "tokenPassed" -> Unit
                    // The code of the teacher who invited this one: kept as invited_by (the
                    // user's own invitation_code stays).
                    key == "invitationCode" -> {
                        val inviter = call.store.find("users", "invitation_code", value)
                        if (inviter == null || inviter["user_id"] == user["user_id"]) throw StubError(10040, "邀请码不存在")
                        user["invited_by"] = value
                    }
                    MineRoutes.updateLectureProfile(call.store, user, key, value.toString()) -> Unit
                    else -> user[profileKey(key)] = value
                }
            }
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/user/getSelfDetailInfo") { call -> MineRoutes.selfDetail(call.store, call.user()) }
        // Sign-up with an SMS code (and a profile image); answered as a login.
        server.route("biz_hq/edu/user/registerUser") { call ->
            val store = call.store
            val phone = call.require("mobilePhone")
            checkCode(store, phone, call.require("verificationCode"))
            if (store.find("users", "mobile_phone", phone) != null) throw StubError(10032, "该手机号已注册")
            store.table("sms_codes").removeIf { it["mobile_phone"] == phone }
            val user = newUser(store.nextId(), phone, "暂无昵称")
            call.param("userType")?.toIntOrNull()?.let { user["user_type"] = it }
            call.files["profile_image"]?.let { user["image_file_addr"] = call.server.uploadUrl(it) }
            store.table("users").add(user)
            session(store, user, UUID.randomUUID().toString(), "1")
        }
        // A recorded micro-course video ("for": microCourse), kept among the teacher's videos;
        // answers the video's address.
        server.route("biz_hq/edu/v1/file/upload") { call ->
            val user = call.user()
            val file = call.files["file"] ?: throw StubError(1, "没有文件")
            val url = call.server.uploadUrl(file)
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
            call.store.table("micro_videos").add(
                mutableMapOf(
                    "video_id" to call.store.nextId(), "user_id" to user["user_id"], "for" to call.param("for"),
                    "video_name" to (call.param("videoName") ?: file.name), "file_url" to url, "share_url" to url,
                    "preview_image" to null, "process_state" to "1", "updated_at" to now
                )
            )
            url
        }
        server.route("biz_hq/edu/config/appRemoteConfig") { call -> call.store.table("app_config").first() }
        server.route("biz_hq/edu/v1/user/getLiveConfig") { call -> liveConfig(call.store, call.user()) }
        server.route("biz_hq/edu/v1/user/liveConfig") { call ->
            val config = liveConfig(call.store, call.user())
            call.param("cameraOn")?.let { config["camera_on"] = it }
            call.param("liveProfileURL")?.let { config["live_profile"] = it }
            call.param("profileFilter")?.let { config["profile_filter"] = it }
            call.files.values.firstOrNull()?.let {
                config["user_uploaded_live_profile"] = call.server.uploadUrl(it)
            }
            ""
        }
        server.route("biz_hq/edu/user/getWaterMarkConfig") { call -> waterMark(call.store, call.user()) }
        server.route("biz_hq/edu/user/updateWaterMarkConfig") { call ->
            val mark = waterMark(call.store, call.user())
            call.param("waterMarkOn")?.let { mark["water_mark_on"] = it }
            call.param("waterMarkContents")?.let { mark["water_mark_contents"] = it }
            ""
        }
        server.route("biz_hq/edu/courses/getCategories") { call -> categories(call) }
        server.route("biz_hq/edu/organization/getOrganizationConfig") { call ->
            call.user()
            val orgId = call.param("orgID")
            val configs = call.store.table("org_configs").filter { orgId == null || it["org_id"] == orgId }
                .filter { call.param("configID") == null || it["config_id"] == call.param("configID") }
            mapOf("configs" to configs, "fetchTime" to (System.currentTimeMillis() / 1000).toString())
        }
        server.route("biz_hq/edu/file/uploadClientLog") { call ->
            val user = call.user()
            call.files.values.forEach { file ->
                call.store.table("client_logs").add(mutableMapOf("user_id" to user["user_id"], "file" to file.path))
            }
            ""
        }
    }

    private fun seed(store: Store) {
        // Ids the store hands out (nextId) start after the seeded user's and organisation's.
        while (store.nextId().toLong() < SEEDED_ORG_ID.toLong()) { }
        store.table("users").add(
            newUser(SEEDED_USER_ID, SEEDED_PHONE, "王老师").apply {
                this["orgs"] = listOf(
                    mapOf(
                        "user_id" to SEEDED_ORG_ID, "org_name" to "示例培训学校", "org_icon" to "",
                        "org_banner" to "", "org_profile" to "示例培训学校",
                        "roles" to listOf(mapOf("role_id" to "3", "role_name" to "讲师"))
                    )
                )
            }
        )
        setPassword(store, SEEDED_USER_ID, SEEDED_PASSWORD)
        store.table("app_config").add(
            mutableMapOf(
                "tokenValidity" to TOKEN_VALID_SECONDS.toString(),
                "upload_video_duration_max" to "900",
                "upgradeInfo" to mapOf(
                    "upgradeType" to "0", "upgradeVersion" to "5.11.0", "upgradeVersionCode" to PUBLISHED_VERSION_CODE,
                    "currentVersion" to "5.11.0", "currentVersionCode" to PUBLISHED_VERSION_CODE, "upgradeCode" to "0",
                    "upgradeContent" to mapOf("content" to "", "apkUrl" to "", "downloadPageUrl" to "")
                ),
                "gradeMap" to emptyList<Any>(), "openSuperUser" to "0", "networkConfig" to null,
                "latestVersion" to "5.11.0", "chargeInfo" to emptyList<Any>(), "chargeEnable" to "0", "help" to null
            )
        )
        val catalogue = store.table("catalogue")
        listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三", "高一", "高二", "高三")
            .forEachIndexed { index, name -> catalogue.add(mutableMapOf("kind" to "grade", "id" to "${index + 1}", "name" to name)) }
        listOf("语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治")
            .forEachIndexed { index, name -> catalogue.add(mutableMapOf("kind" to "subject", "id" to "${index + 1}", "name" to name)) }
        listOf("春季", "暑假", "秋季", "寒假")
            .forEachIndexed { index, name -> catalogue.add(mutableMapOf("kind" to "course_term", "id" to "${index + 1}", "name" to name)) }
        listOf("一对一", "小班课", "大班课")
            .forEachIndexed { index, name -> catalogue.add(mutableMapOf("kind" to "course_type", "id" to "${index + 1}", "name" to name)) }
        listOf("基础", "提高", "拓展")
            .forEachIndexed { index, name -> catalogue.add(mutableMapOf("kind" to "difficult_index", "id" to "${index + 1}", "name" to name)) }
        listOf("课件", "视频", "音频", "图片", "文档")
            .forEachIndexed { index, name -> catalogue.add(mutableMapOf("kind" to "material_type", "id" to "${index + 1}", "name" to name)) }
    }

    private fun newUser(userId: String, phone: String, nickName: String): MutableMap<String, Any?> = mutableMapOf(
        "user_id" to userId, "user_nick_name" to nickName, "user_true_name" to nickName, "mobile_phone" to phone,
        "user_type" to 8, "org_id" to "0", "org" to null, "orgs" to emptyList<Any>(), "individual" to "1",
        "org_member_type" to "0", "registration_time" to (System.currentTimeMillis() / 1000).toString(),
        "camera_on" to "1", "image_file_addr" to "", "description" to "", "user_contacts" to "", "show_invitation_input" to 0,
        "invitation_code" to "T$userId", "invited_by" to null, "user_gender" to "0"
    )

    private fun setPassword(store: Store, userId: String, password: String) {
        store.table("passwords").removeIf { it["user_id"] == userId }
        store.table("passwords").add(mutableMapOf("user_id" to userId, "password" to password))
    }

    /** Form fields of updateProfile as the profile's keys: invitationCode -> invitation_code. */
    private fun profileKey(field: String): String = field.replace(Regex("([A-Z])")) { "_" + it.value.lowercase() }

    private fun sendCode(call: Call): Any {
        val phone = call.require("mobilePhone")
        val code = (100000 + Random.nextInt(900000)).toString()
        val codes = call.store.table("sms_codes")
        codes.removeIf { it["mobile_phone"] == phone }
        codes.add(mutableMapOf("mobile_phone" to phone, "code" to code, "template" to call.param("smsTemplate")))
        // This only prints the six-digit code to the console so it can be typed into the app; no
        // SMS is sent to the phone, unlike the platform's real verification-code service.
        println("[backend stand-in] SMS code for $phone: $code")
        return mapOf("forLogin" to if (call.store.find("users", "mobile_phone", phone) != null) 1 else 0)
    }

    private fun checkCode(store: Store, phone: String, code: String) {
        val sent = store.find("sms_codes", "mobile_phone", phone)
        if (sent == null || sent["code"] != code) throw StubError(10020, "验证码错误")
    }

    private fun login(call: Call): Any {
        val store = call.store
        val phone = call.param("mobilePhone") ?: ""
        var isNewUser = "0"
        val user = when (call.require("loginMode")) {
            "1" -> {
                checkCode(store, phone, call.require("verificationCode"))
                store.table("sms_codes").removeIf { it["mobile_phone"] == phone }
                store.find("users", "mobile_phone", phone) ?: newUser(store.nextId(), phone, "暂无昵称").also {
                    isNewUser = "1"
                    store.table("users").add(it)
                }
            }
            "3" -> {
                val found = store.find("users", "mobile_phone", phone) ?: throw StubError(10031, "该手机号未注册")
                val password = store.find("passwords", "user_id", found["user_id"])?.get("password")
                if (password == null || password != call.param("passwordStr")) throw StubError(10030, "密码错误")
                found
            }
            "2" -> call.user()
            else -> throw StubError(1, "不支持的登录方式")
        }
        return if (call.param("loginMode") == "2") {
            session(store, user, call.require("tokenPassed"), isNewUser, kept = true)
        } else {
            session(store, user, UUID.randomUUID().toString(), isNewUser)
        }
    }

    /** The login answer for [user] with [token], which is kept unless it is [kept] already. */
    private fun session(store: Store, user: Map<String, Any?>, token: String, isNewUser: String, kept: Boolean = false): Any {
        if (!kept) {
            store.table("tokens").add(mutableMapOf("token" to token, "user_id" to user["user_id"]))
        }
        return mapOf(
            "tokenStatus" to mapOf("token" to token, "valid_duration" to TOKEN_VALID_SECONDS),
            "accountDetails" to user,
            "isNewUser" to isNewUser
        )
    }

    private fun liveConfig(store: Store, user: Map<String, Any?>): MutableMap<String, Any?> =
        store.find("live_configs", "user_id", user["user_id"]) ?: mutableMapOf<String, Any?>(
            "user_id" to user["user_id"], "camera_on" to "1",
            "default_live_profile_backgrounds" to listOf(""), "default_live_profiles" to listOf("", ""),
            "live_foreground_profile" to "", "live_profile" to null, "live_profile_background" to "",
            "profile_filter" to "0", "user_uploaded_live_profile" to null, "user_uploaded_live_profile_background" to ""
        ).also { store.table("live_configs").add(it) }

    private fun waterMark(store: Store, user: Map<String, Any?>): MutableMap<String, Any?> =
        store.find("water_marks", "user_id", user["user_id"])
            ?: mutableMapOf<String, Any?>("user_id" to user["user_id"], "water_mark_contents" to "", "water_mark_on" to "0")
                .also { store.table("water_marks").add(it) }

    private fun categories(call: Call): Any {
        val catalogue = call.store.table("catalogue")
        fun items(kind: String, flag: String, item: (Map<String, Any?>) -> Map<String, Any?>): List<Map<String, Any?>> =
            if (call.param(flag) == "1") catalogue.filter { it["kind"] == kind }.map(item) else emptyList()
        val grades = items("grade", "hasGrades") { mapOf("grade_id" to it["id"], "grade_name" to it["name"], "isSelected" to false) }
        return mapOf(
            "course_terms" to items("course_term", "hasCourseTerms") {
                mapOf("course_term_id" to it["id"], "course_term_name" to it["name"], "isSelected" to false)
            },
            "course_types" to items("course_type", "hasCourseTypes") {
                mapOf("course_type_id" to it["id"].toString().toInt(), "course_type_name" to it["name"], "description" to it["name"])
            },
            "difficult_indexes" to items("difficult_index", "hasDifficultIndexes") {
                mapOf("difficult_index_id" to it["id"], "difficult_index_name" to it["name"], "isSelected" to false)
            },
            "grade_groups" to if (grades.isEmpty()) emptyList() else listOf(
                "小学" to grades.subList(0, 6), "初中" to grades.subList(6, 9), "高中" to grades.subList(9, 12)
            ).map { (title, group) ->
                mapOf("title" to title, "items" to group.map { mapOf("grade_id" to it["grade_id"].toString().toInt(), "grade_name" to it["grade_name"]) })
            },
            "grades" to grades,
            "material_types" to items("material_type", "hasMaterialTypes") {
                mapOf("material_type_id" to it["id"], "material_type_name" to it["name"], "isSelected" to false)
            },
            "subjects" to items("subject", "hasSubjects") {
                mapOf("subject_id" to it["id"], "subject_name" to it["name"], "isSelected" to false)
            }
        )
    }
}
