// Stand-in backend (see StubServer.kt): the paths of the materials part: the user's folders and
// materials (create, upload, edit, move, copy, delete), a material's pages and plans, series,
// likes, saving others' materials, search, public materials, the teams that share materials and
// the categories of video materials that the live class picks from.
// Everything is kept in the server's Store: tables material_dirs, materials, hearts,
// page_comments, teams, material_categories and material_category_nodes; the course folders are
// the teacher's course_schedules that were given materials.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.Call
import com.dalvator.stubserver.Store
import com.dalvator.stubserver.StubError
import com.dalvator.stubserver.StubServer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object MaterialRoutes : Routes {

    /** material_type of a series; every other type is a single material. */
    private const val TYPE_SERIES = "11"

    private val gson = Gson()

    override fun register(server: StubServer) {
        server.route("biz_hq/edu/v1/materials/getHomePageData") { call -> homePage(call) }
        server.route("biz_hq/edu/v1/materials/getMaterialsHomePage") { call ->
            call.user()
            val user = call.store.find("users", "user_id", call.require("requestUserID")) ?: throw StubError(1, "用户不存在")
            briefHome(call.store, user)
        }
        server.route("biz_hq/edu/v1/materials/getMaterials") { call -> userMaterials(call) }
        server.route("biz_hq/edu/v1/materials/getMaterialsForPublic") { call ->
            val user = call.user()
            val picked = publicMaterials(call.store).filter { picked(call, it, "grade", "gradeIDs") && picked(call, it, "subject", "subjectIDs") }
            page(call, picked.map { view(call.store, it, user) }, "materials")
        }
        server.route("biz_hq/edu/books/getBooks") { call ->
            val user = call.user()
            page(call, publicMaterials(call.store).filter { it["material_type"] == "21" }.map { view(call.store, it, user) }, "books")
        }
        server.route("biz_hq/edu/materials/getHeartedMaterials") { call ->
            val user = call.user()
            val owner = call.param("requestUserID") ?: user["user_id"].toString()
            val ids = call.store.table("hearts").filter { it["user_id"] == owner }.map { it["material_id"] }
            page(call, call.store.table("materials").filter { it["material_id"] in ids }.map { view(call.store, it, user) }, "materials")
        }
        server.route("biz_hq/edu/v1/materials/reaction") { call -> reaction(call) }
        server.route("biz_hq/edu/materials/materialSaveAs") { call ->
            val user = call.user()
            val source = material(call.store, call.require("materialID"))
            source["save"] = ((source["save"]?.toString()?.toIntOrNull() ?: 0) + 1).toString()
            copyMaterial(call.store, source, rootDir(call.store, user)["dir_id"].toString(), user)
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/file/getDirContents") { call -> dirContents(call) }
        server.route("biz_hq/edu/file/createDir") { call ->
            val user = call.user()
            val parent = call.param("parentDirID")?.takeIf { it.isNotEmpty() }?.let { dir(call.store, it) } ?: rootDir(call.store, user)
            newDir(call.store, user, parent["dir_id"].toString(), call.require("dirName"))
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/file/updateDir") { call ->
            call.user()
            dir(call.store, call.require("dirID"))["dir_name"] = call.require("dirName")
            ""
        }
        server.route("biz_hq/edu/file/deleteDirContents") { call ->
            call.user()
            indexed(call, "dirIDs").forEach { deleteDir(call.store, it) }
            indexed(call, "materialIDs").forEach { id -> call.store.table("materials").removeIf { it["material_id"] == id } }
            ""
        }
        server.route("biz_hq/edu/file/moveDirContents") { call ->
            call.user()
            val target = dir(call.store, call.require("targetDirID"))["dir_id"]
            indexed(call, "dirIDs").forEach { dir(call.store, it)["parent_dir_id"] = target }
            indexed(call, "materialIDs").forEach { material(call.store, it)["parent_dir_id"] = target }
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/file/copyDirContents") { call ->
            val user = call.user()
            val target = dir(call.store, call.require("targetDirID"))["dir_id"].toString()
            indexed(call, "dirIDs").forEach { copyDir(call.store, dir(call.store, it), target, user) }
            indexed(call, "materialIDs").forEach { copyMaterial(call.store, material(call.store, it), target, user) }
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/createMaterialFromFiles") { call ->
            val user = call.user()
            val pages = parseList(call.param("fileItems")).map { page(call.store, it) }.toMutableList()
            if (call.param("addFirstPage") == "1" && pages.isEmpty()) {
                pages.add(page(call.store, mapOf("file_name" to "1")))
            }
            newMaterial(call.store, user, targetDir(call, user), call.require("materialName"), call.param("materialType") ?: "1", pages)
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/file/uploadCaseFile") { call -> uploadMaterial(call) }
        server.route("biz_hq/edu/file/uploadTempFile") { call ->
            call.user()
            val file = call.files["binaryFile"] ?: throw StubError(1, "没有文件")
            mapOf("file_id" to call.store.nextId().toInt(), "file_url" to call.server.uploadUrl(file))
        }
        server.route("biz_hq/edu/v1/materials/getCourseMaterialDetail") { call ->
            val user = call.user()
            view(call.store, material(call.store, call.require("materialID")), user)
        }
        server.route("biz_hq/edu/materials/editMaterial") { call ->
            call.user()
            val material = material(call.store, call.require("materialID"))
            call.param("newMaterialName")?.let { material["material_name"] = it }
            call.param("newMaterialIntroduce")?.let { material["introduce"] = it }
            catalogueName(call.store, "grade", call.param("gradeID"))?.let { material["grade_name"] = it }
            catalogueName(call.store, "subject", call.param("subjectID"))?.let { material["subject_name"] = it }
            catalogueName(call.store, "course_term", call.param("courseTermID"))?.let { material["course_term_name"] = it }
            call.param("public")?.let { material["public"] = it }
            touch(material)
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/editRawMaterial") { call ->
            call.user()
            val material = material(call.store, call.require("materialID"))
            call.param("newMaterialName")?.let { material["material_name"] = it }
            call.param("newMaterialIntroduce")?.let { material["introduce"] = it }
            touch(material)
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/deleteMaterial") { call ->
            call.user()
            val id = call.require("materialID")
            material(call.store, id)
            call.store.table("materials").removeIf { it["material_id"] == id }
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/v1/materials/editMaterialCorrelation") { call ->
            call.user()
            val material = material(call.store, call.require("materialID"))
            val old = pagesOf(material)
            material["file_items"] = parseList(call.param("fileItems")).map { sent ->
                val kept = old.firstOrNull { it["material_page_id"] == sent["material_page_id"] }
                page(call.store, (kept ?: emptyMap<String, Any?>()) + sent.filterValues { it != null })
            }.toMutableList()
            touch(material)
            emptyMap<String, Any?>()
        }
        // A book's page (originPageNumber of fromMaterialID), cut out (fileUrl) or copied whole (fileID), goes to
        // the teacher's screenshots of that book: a set of images (type 22) in the root folder, made on first use.
        server.route("biz_hq/edu/materials/addBookScreenshot") { call ->
            val user = call.user()
            val book = material(call.store, call.require("fromMaterialID"))
            val url = call.param("fileUrl") ?: pagesOf(book).firstOrNull { it["file_id"].toString() == call.param("fileID") }?.get("file_url")
                ?: throw StubError(1, "文件不存在")
            val name = "${book["material_name"]}截图"
            val shots = call.store.table("materials").firstOrNull { it["owner_id"] == user["user_id"] && it["material_type"] == "22" && it["material_name"] == name }
                ?: newMaterial(call.store, user, rootDir(call.store, user)["dir_id"].toString(), name, "22", mutableListOf())
            @Suppress("UNCHECKED_CAST")
            (shots["file_items"] as MutableList<MutableMap<String, Any?>>).add(
                page(call.store, mapOf("file_url" to url, "file_name" to "第${call.require("originPageNumber")}页")))
            touch(shots)
            mapOf("path" to "我的资料/$name")
        }
        server.route("biz_hq/edu/materials/deleteBookScreenshot") { call ->
            call.user()
            val material = rawMaterial(call)
            val ids = parseIds(call.require("materialPageIDs"))
            material["file_items"] = pagesOf(material).filter { it["material_page_id"].toString() !in ids }.toMutableList()
            touch(material)
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/moveBookScreenshotOutAsMaterial") { call ->
            val user = call.user()
            val material = rawMaterial(call)
            val ids = parseIds(call.require("materialPageIDs"))
            val dir = targetDir(call, user)
            pagesOf(material).filter { it["material_page_id"].toString() in ids }.forEach {
                newMaterial(call.store, user, dir, (it["file_name"] ?: material["material_name"]).toString(), "4", mutableListOf(page(call.store, it - "material_page_id")))
            }
            if (call.param("deleteFromMaterial") == "1") {
                material["file_items"] = pagesOf(material).filter { it["material_page_id"].toString() !in ids }.toMutableList()
            }
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/getMaterialPageComments") { call ->
            call.user()
            val pageId = call.require("materialPageID")
            mapOf("material_page_comments" to call.store.table("page_comments").filter { it["material_page_id"] == pageId }
                .map { comment -> comment + ("created_by_user_info" to brief(call.store.find("users", "user_id", comment["created_by"]))) })
        }
        server.route("biz_hq/edu/materials/createMaterialPageComments") { call ->
            val user = call.user()
            call.store.table("page_comments").add(mutableMapOf(
                "material_page_comment_id" to call.store.nextId(), "material_id" to call.require("materialID"),
                "material_page_id" to call.require("materialPageID"), "created_by" to user["user_id"],
                "created_at" to now(), "updated_at" to now(), "heart" to "0",
                "comment_data" to parseList(call.param("comments"))
            ))
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/deleteMaterialPageComments") { call ->
            call.user()
            val id = call.require("materialPageCommentID")
            if (!call.store.table("page_comments").removeIf { it["material_page_comment_id"] == id }) throw StubError(1, "教案不存在")
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/createMaterialSerial") { call ->
            val user = call.user()
            val series = newMaterial(call.store, user, rootDir(call.store, user)["dir_id"].toString(), call.require("materialSerialName"), TYPE_SERIES, mutableListOf())
            series["introduce"] = call.param("introduce") ?: ""
            series["public"] = call.param("public") ?: "0"
            series["materials"] = mutableListOf<String>()
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/getMaterialsInSerial") { call ->
            val user = call.user()
            val series = material(call.store, call.require("materialSerialID"))
            val members = (series["materials"] as? List<*>).orEmpty().mapNotNull { id -> call.store.find("materials", "material_id", id) }
            mapOf("material_serial" to view(call.store, series, user) + mapOf(
                "material_serial_id" to series["material_id"], "materials" to members.map { view(call.store, it, user) }
            ))
        }
        server.route("biz_hq/edu/materials/addMaterialsToSerial") { call ->
            call.user()
            val series = material(call.store, call.require("materialSerialID"))
            val members = (series["materials"] as? List<*>).orEmpty().map { it.toString() }.toMutableList()
            parseIds(call.require("materialIDs")).forEach { id -> material(call.store, id); if (id !in members) members.add(id) }
            series["materials"] = members
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/resortMaterialsInSerial") { call ->
            call.user()
            val series = material(call.store, call.require("materialSerialID"))
            series["materials"] = parseIds(call.require("sortedMaterialIDs")).toMutableList()
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/materials/materialSearch") { call ->
            val user = call.user()
            val text = call.require("search")
            val found = call.store.table("materials")
                .filter { it["owner_id"] == user["user_id"] || it["public"] == "1" }
                .filter { (it["material_name"]?.toString() ?: "").contains(text) }
            page(call, found.map { view(call.store, it, user) + ("updated_at_str" to it["updated_at"]) }, "materials")
        }
        server.route("biz_hq/edu/materials/getMaterialDownloadUrl") { call ->
            call.user()
            parseIds(call.require("rawMaterialIDs")).map { rawId ->
                val material = call.store.find("materials", "raw_material_id", rawId) ?: throw StubError(1, "资料不存在")
                mapOf("raw_material_id" to rawId, "url" to (pagesOf(material).firstOrNull()?.get("file_url") ?: ""),
                    "process_state" to 4, "process_state_message" to "")
            }
        }
        server.route("biz_hq/edu/v1/courses/getCourseScheduleMaterialDirectoryList") { call ->
            val user = call.user()
            slice(call, call.store.table("course_schedules")
                .filter { it["lecture_teacher_id"] == user["user_id"] && (scheduleMaterials(call.store, it).isNotEmpty() || screenshots(call, it).isNotEmpty()) })
                .map { it.filterKeys { key -> key in listOf("course_schedule_id", "course_content", "course_time") } }
        }
        server.route("biz_hq/edu/v1/courses/getCourseScheduleMaterialDirectoryDetail") { call ->
            val user = call.user()
            val schedule = CoachRoutes.schedule(call)
            mapOf("course_schedule_id" to schedule["course_schedule_id"], "course_content" to schedule["course_content"],
                "course_time" to schedule["course_time"],
                "course_materials" to scheduleMaterials(call.store, schedule).map { view(call.store, it, user) },
                "binary_records" to screenshots(call, schedule)
                    .map { mapOf("file_url" to it["file_url"], "created_by" to schedule["lecture_teacher_id"]) })
        }
        // A schedule's materials for the class: each kept row as the course's materials give it
        server.route("biz_hq/edu/materials/getMaterialDetails") { call ->
            call.user()
            val schedule = CoachRoutes.schedule(call)
            val materials = (schedule["course_materials"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                .map { call.store.find("materials", "material_id", it["material_id"] ?: it["materialID"]) ?: it }
            mapOf("count" to materials.size, "materials" to materials)
        }
        // prepareData [{material_id, undo}]: adds each material to the schedule, or takes it off when undo is "1"
        server.route("biz_hq/edu/courses/prepareClassSchedule") { call ->
            call.user()
            val schedule = CoachRoutes.schedule(call)
            val kept = (schedule["course_materials"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().toMutableList()
            parseList(call.param("prepareData")).forEach { entry ->
                val id = entry["material_id"]?.toString()
                kept.removeAll { (it["material_id"] ?: it["materialID"])?.toString() == id }
                if (entry["undo"]?.toString() != "1") {
                    kept.add((call.store.find("materials", "material_id", id) ?: throw StubError(1, "资料不存在")) + ("materialID" to id))
                }
            }
            schedule["course_materials"] = kept
            ""
        }
        server.route("biz_hq/edu/materials/getMaterialCategories") { call ->
            call.user()
            call.store.table("material_categories").toList()
        }
        server.route("biz_hq/edu/materials/getMaterialCategoriesDetails") { call ->
            val user = call.user()
            val nodeIds = call.param("nodeIDs")?.let { parseIds(it) }.orEmpty()
            mapOf(
                "nodes" to call.param("rawMaterialID")?.let { nodeTree(call.store, it, null) },
                "materials" to call.store.table("materials").filter { it["node_id"] != null && it["node_id"] in nodeIds }
                    .map { view(call.store, it, user) }
            )
        }
        server.route("biz_hq/edu/materials/materialCategoriesSearch") { call ->
            val user = call.user()
            val text = call.require("search")
            mapOf("materials" to call.store.table("materials")
                .filter { it["node_id"] != null && (it["material_name"]?.toString() ?: "").contains(text) }
                .map { view(call.store, it, user) })
        }
        server.route("biz_hq/edu/user/getUserTeams") { call ->
            val user = call.user()
            val teams = call.store.table("teams").filter { user["user_id"] in memberIds(it) }
            val paged = slice(call, teams)
            mapOf("count" to teams.size.toString(), "data" to paged.map { team(call.store, it, user) })
        }
        server.route("biz_hq/edu/user/createTeam") { call ->
            val user = call.user()
            val members = (listOf(user["user_id"].toString()) + indexed(call, "teamUsers")).distinct()
            call.store.table("teams").add(mutableMapOf(
                "team_id" to call.store.nextId(), "team_name" to call.require("teamName"),
                "team_description" to (call.param("teamDescription") ?: ""), "created_by" to user["user_id"],
                "created_at" to now(), "members" to members.toMutableList(), "material_ids" to mutableListOf<String>()
            ))
            emptyMap<String, Any?>()
        }
        server.route("biz_hq/edu/user/getTeam") { call ->
            val user = call.user()
            team(call.store, teamOf(call), user)
        }
        server.route("biz_hq/edu/user/updateTeamInfo") { call ->
            call.user()
            val team = teamOf(call)
            call.param("teamName")?.let { team["team_name"] = it }
            call.param("teamDescription")?.let { team["team_description"] = it }
            val members = indexed(call, "teamUsers")
            if (members.isNotEmpty()) team["members"] = members.toMutableList()
            ""
        }
        server.route("biz_hq/edu/user/deleteTeam") { call ->
            val user = call.user()
            val team = teamOf(call)
            if (team["created_by"] == user["user_id"]) {
                call.store.table("teams").remove(team)
            } else {
                team["members"] = memberIds(team).filter { it != user["user_id"] }.toMutableList()
            }
            ""
        }
        server.route("biz_hq/edu/materials/addTeamMaterial") { call ->
            call.user()
            val team = teamOf(call)
            val ids = (team["material_ids"] as? List<*>).orEmpty().map { it.toString() }.toMutableList()
            indexed(call, "materialIDs").forEach { id -> material(call.store, id); if (id !in ids) ids.add(id) }
            team["material_ids"] = ids
            ""
        }
    }

    /** The time as the app's material beans read it (TimeUtils: yyyy-MM-dd HH:mm:ss). */
    private fun now(): String = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date())

    private fun brief(user: Map<String, Any?>?): Map<String, Any?>? = user?.let {
        mapOf("user_id" to it["user_id"], "user_nick_name" to it["user_nick_name"], "image_file_addr" to it["image_file_addr"])
    }

    /** The values of the fields name[0], name[1], ... in index order. */
    private fun indexed(call: Call, name: String): List<String> =
        call.params().filterKeys { it.startsWith("$name[") }
            .toList().sortedBy { it.first.substringAfter("[").substringBefore("]").toIntOrNull() ?: 0 }
            .mapNotNull { it.second?.toString() }

    private fun parseList(json: String?): List<Map<String, Any?>> {
        if (json.isNullOrBlank()) return emptyList()
        return gson.fromJson(json, object : TypeToken<List<Map<String, Any?>>>() {}.type)
    }

    /** A JSON array of ids, ["1","2"]. */
    private fun parseIds(json: String): List<String> =
        (gson.fromJson(json, List::class.java) ?: emptyList<Any>()).map { it.toString().removeSuffix(".0") }

    private fun slice(call: Call, list: List<Map<String, Any?>>): List<Map<String, Any?>> {
        val size = call.param("pageSize")?.toIntOrNull() ?: 20
        val page = call.param("page")?.toIntOrNull() ?: 1
        return list.drop((page - 1) * size).take(size)
    }

    private fun page(call: Call, list: List<Map<String, Any?>>, key: String): Map<String, Any?> =
        mapOf("count" to list.size.toString(), key to slice(call, list))

    internal fun catalogueName(store: Store, kind: String, id: String?): String? =
        id?.let { store.table("catalogue").firstOrNull { it["kind"] == kind && it["id"] == id }?.get("name")?.toString() }

    /** Whether [material]'s [kind] (kept by name) is one of the catalogue ids sent in [field]; true when none is sent. */
    private fun picked(call: Call, material: Map<String, Any?>, kind: String, field: String): Boolean =
        call.param(field)?.let { ids -> parseIds(ids).any { catalogueName(call.store, kind, it) == material["${kind}_name"] } } ?: true

    // ---- folders

    /** The user's root folder, made on first use. */
    private fun rootDir(store: Store, user: Map<String, Any?>): MutableMap<String, Any?> =
        store.table("material_dirs").firstOrNull { it["owner_id"] == user["user_id"] && it["parent_dir_id"] == "0" }
            ?: newDir(store, user, "0", "我的资料")

    private fun newDir(store: Store, user: Map<String, Any?>, parentId: String, name: String): MutableMap<String, Any?> {
        val dir = mutableMapOf<String, Any?>(
            "dir_id" to store.nextId(), "parent_dir_id" to parentId, "dir_name" to name, "dir_type" to "0",
            "owner_id" to user["user_id"], "created_by" to user["user_id"], "created_at" to now(), "updated_at" to now()
        )
        store.table("material_dirs").add(dir)
        return dir
    }

    private fun dir(store: Store, id: String): MutableMap<String, Any?> =
        store.find("material_dirs", "dir_id", id) ?: throw StubError(1, "文件夹不存在")

    private fun dirPath(store: Store, dir: Map<String, Any?>): String {
        val parent = store.find("material_dirs", "dir_id", dir["parent_dir_id"])
        return (parent?.let { dirPath(store, it) } ?: "") + "/" + dir["dir_name"]
    }

    private fun dirView(store: Store, dir: Map<String, Any?>): Map<String, Any?> {
        val id = dir["dir_id"]
        return dir + mapOf(
            "dir_path" to dirPath(store, dir),
            "number_of_dirs" to store.table("material_dirs").count { it["parent_dir_id"] == id }.toString(),
            "number_of_files" to store.table("materials").count { it["parent_dir_id"] == id }.toString()
        )
    }

    private fun dirContents(call: Call): Map<String, Any?> {
        val user = call.user()
        val dir = call.param("dirID")?.takeIf { it.isNotEmpty() }?.let { dir(call.store, it) } ?: rootDir(call.store, user)
        val type = call.param("materialType")?.takeIf { it.isNotEmpty() && it != "0" }
        val materials = call.store.table("materials").filter { it["parent_dir_id"] == dir["dir_id"] }
            .filter { type == null || it["material_type"] == type }
        return dirView(call.store, dir) + mapOf(
            "dirs" to call.store.table("material_dirs").filter { it["parent_dir_id"] == dir["dir_id"] }.map { dirView(call.store, it) },
            "materials" to materials.map { view(call.store, it, user) }
        )
    }

    private fun deleteDir(store: Store, id: String) {
        store.table("material_dirs").filter { it["parent_dir_id"] == id }.forEach { deleteDir(store, it["dir_id"].toString()) }
        store.table("materials").removeIf { it["parent_dir_id"] == id }
        store.table("material_dirs").removeIf { it["dir_id"] == id }
    }

    private fun copyDir(store: Store, source: Map<String, Any?>, targetId: String, user: Map<String, Any?>) {
        val copy = newDir(store, user, targetId, source["dir_name"].toString())
        store.table("material_dirs").filter { it["parent_dir_id"] == source["dir_id"] }
            .forEach { copyDir(store, it, copy["dir_id"].toString(), user) }
        store.table("materials").filter { it["parent_dir_id"] == source["dir_id"] }
            .forEach { copyMaterial(store, it, copy["dir_id"].toString(), user) }
    }

    /** The folder a new material goes to: targetDirID, else the user's root folder. */
    private fun targetDir(call: Call, user: Map<String, Any?>): String =
        call.param("targetDirID")?.takeIf { it.isNotEmpty() }?.let { dir(call.store, it)["dir_id"].toString() }
            ?: rootDir(call.store, user)["dir_id"].toString()

    // ---- materials

    private fun material(store: Store, id: String): MutableMap<String, Any?> =
        store.find("materials", "material_id", id) ?: throw StubError(1, "资料不存在")

    private fun rawMaterial(call: Call): MutableMap<String, Any?> =
        call.store.find("materials", "raw_material_id", call.require("rawMaterialID")) ?: throw StubError(1, "资料不存在")

    @Suppress("UNCHECKED_CAST")
    fun pagesOf(material: Map<String, Any?>): List<Map<String, Any?>> =
        (material["file_items"] as? List<Map<String, Any?>>).orEmpty()

    /** A page as kept: its own ids, the file it shows and its plans. */
    private fun page(store: Store, sent: Map<String, Any?>): MutableMap<String, Any?> = mutableMapOf(
        "material_page_id" to (sent["material_page_id"] ?: store.nextId()),
        "file_id" to (sent["file_id"]?.toString()?.removeSuffix(".0") ?: store.nextId()),
        "file_url" to sent["file_url"], "file_name" to sent["file_name"], "file_type" to sent["file_type"],
        "correlations" to (sent["correlations"] as? List<*>).orEmpty().map { correlation ->
            val c = correlation as Map<*, *>
            mapOf("type" to (c["type"] ?: 1), "data" to (c["data"] ?: mapOf("file_url" to c["file_url"], "file_id" to c["file_id"])))
        }
    )

    private fun newMaterial(
        store: Store, user: Map<String, Any?>, dirId: String, name: String, type: String, pages: MutableList<MutableMap<String, Any?>>
    ): MutableMap<String, Any?> {
        val material = mutableMapOf<String, Any?>(
            "material_id" to store.nextId(), "raw_material_id" to store.nextId(), "material_name" to name,
            "material_type" to type, "introduce" to "", "heart" to "0", "share" to "0", "save" to "0", "public" to "0",
            "parent_dir_id" to dirId, "owner_id" to user["user_id"], "updated_by" to user["user_id"],
            "created_at" to now(), "updated_at" to now(), "material_process_state" to 4,
            "material_file_process_state" to 4, "number_of_page" to pages.size.toString(), "file_items" to pages
        )
        store.table("materials").add(material)
        return material
    }

    private fun copyMaterial(store: Store, source: Map<String, Any?>, dirId: String, user: Map<String, Any?>) {
        val copy = newMaterial(store, user, dirId, source["material_name"].toString(), source["material_type"].toString(),
            pagesOf(source).map { page(store, it - "material_page_id") }.toMutableList())
        copy["introduce"] = source["introduce"]
        source["materials"]?.let { copy["materials"] = (it as List<*>).toMutableList() }
    }

    private fun touch(material: MutableMap<String, Any?>) {
        material["updated_at"] = now()
    }

    /** A material as the app reads it: its author, likes and whether [user] liked it. */
    internal fun view(store: Store, material: Map<String, Any?>, user: Map<String, Any?>): Map<String, Any?> {
        val id = material["material_id"]
        val hearts = store.table("hearts").filter { it["material_id"] == id }
        val author = brief(store.find("users", "user_id", material["owner_id"]))
        val first = pagesOf(material).firstOrNull()
        return material - "owner_id" + mapOf(
            "created_by" to material["owner_id"], "created_by_user" to author, "updated_by_user" to author, "heart" to hearts.size.toString(),
            "hearted" to if (hearts.any { it["user_id"] == user["user_id"] }) "1" else "0",
            "preview_image" to first?.let { mapOf("file_url" to it["file_url"]) },
            "number_of_page" to pagesOf(material).size.toString()
        )
    }

    /** The class's screenshots of [schedule]: pushed as binary records (forPurpose 6) or uploaded (createCourseScreenshot). */
    private fun screenshots(call: Call, schedule: Map<String, Any?>) =
        call.store.table("schedule_records").filter { it["courseScheduleID"] == schedule["course_schedule_id"] && it["forPurpose"] == "6" } +
            CoachRoutes.screenshots(call, schedule["course_schedule_id"])

    /** The materials a course schedule was given ([{materialID}], as the course's creation sends them). */
    internal fun scheduleMaterials(store: Store, schedule: Map<String, Any?>): List<Map<String, Any?>> =
        (schedule["course_materials"] as? List<*>).orEmpty().mapNotNull { store.find("materials", "material_id", (it as? Map<*, *>)?.get("materialID")) }

    private fun publicMaterials(store: Store) = store.table("materials").filter { it["public"] == "1" }

    private fun userMaterials(call: Call): Map<String, Any?> {
        val user = call.user()
        val owner = call.param("requestUserID") ?: user["user_id"].toString()
        val ids = call.param("materialIDs")?.let { parseIds(it) }
        val type = call.param("materialType")
        // Another's materials: only those they made public.
        val list = call.store.table("materials").filter { it["owner_id"] == owner && (owner == user["user_id"] || it["public"] == "1") }
            .filter { ids == null || it["material_id"] in ids }
            .filter { type == null || (type == TYPE_SERIES) == (it["material_type"] == TYPE_SERIES) }
        return page(call, list.map { view(call.store, it, user) }, "materials")
    }

    private fun uploadMaterial(call: Call): Map<String, Any?> {
        val user = call.user()
        val file = call.files["binaryFile"] ?: throw StubError(1, "没有文件")
        val name = file.name.substringAfter("-")
        val type = when (name.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp" -> "4"
            "mp4", "mov", "avi", "3gp", "mkv" -> "3"
            "mp3", "aac", "wav", "m4a", "amr" -> "6"
            else -> contentType(file.inputStream().use { it.readNBytes(12) })
        }
        val url = call.server.uploadUrl(file)
        val material = newMaterial(call.store, user, targetDir(call, user), name, type,
            mutableListOf(page(call.store, mapOf("file_url" to url, "file_name" to name))))
        return mapOf(
            "raw_material_id" to material["raw_material_id"].toString().toInt(),
            "material_id" to material["material_id"].toString().toInt(),
            "file_id" to pagesOf(material).first()["file_id"].toString().toInt(), "file_url" to url
        )
    }

    /** The type of an upload whose name tells none, from its first bytes: image, audio, video, else a courseware (PDF, office, ...). */
    private fun contentType(head: ByteArray): String {
        fun at(offset: Int, magic: String) = head.size >= offset + magic.length && String(head, offset, magic.length, Charsets.ISO_8859_1) == magic
        return when {
            at(0, "\u00FF\u00D8\u00FF") || at(0, "\u0089PNG") || at(0, "GIF8") || at(0, "BM") || at(0, "RIFF") && at(8, "WEBP") -> "4"
            at(0, "ID3") || at(0, "#!AMR") || at(0, "RIFF") && at(8, "WAVE") || at(4, "ftypM4A") -> "6"
            // An MP3 or AAC frame starts with eleven set bits.
            head.size >= 2 && head[0] == 0xFF.toByte() && (head[1].toInt() and 0xE0) == 0xE0 -> "6"
            at(4, "ftyp") || at(0, "RIFF") && at(8, "AVI ") || at(0, "\u001AE\u00DF\u00A3") -> "3"
            else -> "1"
        }
    }

    private fun reaction(call: Call): Any {
        val user = call.user()
        val id = call.require("itemID")
        val material = material(call.store, id)
        return when (call.param("reactionType")) {
            "2" -> {
                material["share"] = ((material["share"]?.toString()?.toIntOrNull() ?: 0) + 1).toString()
                mapOf("link_url" to call.server.baseUrl + "share/material/" + id)
            }
            else -> {
                val hearts = call.store.table("hearts")
                hearts.removeIf { it["material_id"] == id && it["user_id"] == user["user_id"] }
                if (call.param("undo") != "1") hearts.add(mutableMapOf("material_id" to id, "user_id" to user["user_id"]))
                ""
            }
        }
    }

    // ---- home

    private fun briefHome(store: Store, user: Map<String, Any?>): Map<String, Any?> = mapOf(
        "user_info" to user,
        "number_of_my_materials" to store.table("materials").count { it["owner_id"] == user["user_id"] }.toString(),
        "number_of_teams" to store.table("teams").count { user["user_id"] in memberIds(it) }.toString()
    )

    private fun homePage(call: Call): Map<String, Any?> {
        val user = call.user()
        val public = publicMaterials(call.store)
        val tabs = if (public.isEmpty()) emptyList() else listOf(
            mapOf(
                "title" to "公开资料", "tab_type" to 1, "tips_for_more" to "查看更多",
                "number_of_materials" to public.size.toString(), "materials" to public.take(6).map { view(call.store, it, user) },
                "filter" to mapOf("filter_items" to listOf("年级" to "grade", "学科" to "subject").map { (name, kind) ->
                    mapOf("name" to name, "request_key" to "${kind}IDs", "items" to call.store.table("catalogue").filter { it["kind"] == kind }
                        .map { mapOf("id" to it["id"].toString().toInt(), "name" to it["name"], "isSelected" to false) })
                })
            )
        )
        return briefHome(call.store, user) + mapOf(
            "number_of_hearts" to call.store.table("hearts").count { it["user_id"] == user["user_id"] }.toString(),
            "tabs" to tabs
        )
    }

    // ---- video categories: tables material_categories (name, raw_material_id, org_name, content) and
    // material_category_nodes (node_id, node_name, raw_material_id, parent_node_id); a material in a
    // node carries its node_id.

    private fun nodeTree(store: Store, rawMaterialId: String, parentId: String?): List<Map<String, Any?>> =
        store.table("material_category_nodes")
            .filter { it["raw_material_id"] == rawMaterialId && it["parent_node_id"] == parentId }
            .map { node ->
                mapOf("node_id" to node["node_id"], "node_name" to node["node_name"],
                    "nodes" to nodeTree(store, rawMaterialId, node["node_id"].toString()),
                    "number_of_materials_in_node" to store.table("materials").count { it["node_id"] == node["node_id"] }.toString())
            }

    // ---- teams

    private fun memberIds(team: Map<String, Any?>): List<String> = (team["members"] as? List<*>).orEmpty().map { it.toString() }

    private fun teamOf(call: Call): MutableMap<String, Any?> =
        call.store.find("teams", "team_id", call.require("teamID")) ?: throw StubError(1, "小组不存在")

    private fun team(store: Store, team: Map<String, Any?>, user: Map<String, Any?>): Map<String, Any?> {
        val members = memberIds(team).mapNotNull { id -> store.find("users", "user_id", id) }.map { member ->
            mapOf("team_id" to team["team_id"], "user_id" to member["user_id"], "user_nick_name" to member["user_nick_name"],
                "image_file_addr" to member["image_file_addr"], "created_by" to team["created_by"])
        }
        val materials = (team["material_ids"] as? List<*>).orEmpty().mapNotNull { store.find("materials", "material_id", it) }
        return team - "members" - "material_ids" + mapOf(
            "users" to mapOf("count" to members.size.toString(), "data" to members),
            "materials" to mapOf("count" to materials.size.toString(), "data" to materials.map { view(store, it, user) }),
            "team_material_tips" to "${materials.size}份资料"
        )
    }
}
