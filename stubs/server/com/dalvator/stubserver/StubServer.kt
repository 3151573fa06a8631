// Stand-in for the platform's HTTP backend, which can't be had: a plain HTTP server on 127.0.0.1
// answering the paths the app's Retrofit services call, in the envelope HttpEntity reads
// ({"statusCode":0,"errorMsg":...,"returnResult":...}; statusCode 0 is success), keeping what it is
// sent in memory (Store) and answering later reads from it.
//
// Routes: each part writes its own file routes/<Part>Routes.kt with
//     object CoachRoutes : Routes {
//         override fun register(server: StubServer) {
//             server.route("biz_hq/edu/courses/createCourse") { call ->
//                 val user = call.user()                       // the signed-in user, or status 110
//                 val course = call.params()                   // every form field sent
//                 call.store.table("courses").add(course)      // kept for later reads
//                 course                                       // becomes returnResult
//             }
//         }
//     }
// and adds its object to ALL_ROUTES in routes/Routes.kt. A handler throws StubError(code, message)
// to answer a business error. Paths are given without the leading "/".
//
// Run alone: main() below (port from the first argument, default 8089).
package com.dalvator.stubserver

import com.dalvator.stubserver.routes.ALL_ROUTES
import com.google.gson.GsonBuilder
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A business error: answered as statusCode [statusCode] with [message] as errorMsg.
 */
class StubError(val statusCode: Int, message: String) : Exception(message)

/**
 * One request as the server received it.
 */
class Call(
    val server: StubServer,
    val path: String,
    private val fields: Map<String, String>,
    /** Uploaded files by form field name: each kept in a file of the server's own. */
    val files: Map<String, File>
) {
    val store: Store get() = server.store

    fun params(): MutableMap<String, Any?> = LinkedHashMap<String, Any?>(fields)

    fun param(name: String): String? = fields[name]

    /** The field, or a business error naming the missing field. */
    fun require(name: String): String =
        fields[name]?.takeIf { it.isNotEmpty() } ?: throw StubError(1, "缺少参数 $name")

    /** The signed-in user that userID and tokenPassed name; status 110 when the token is not valid. */
    fun user(): MutableMap<String, Any?> = server.store.userByToken(param("userID"), param("tokenPassed"))
        ?: throw StubError(110, "您的账号已在其他设备登录，请重新登录")
}

/**
 * What the server keeps: tables of records, by name. Every part's routes read and write it.
 */
class Store {
    private val tables = ConcurrentHashMap<String, MutableList<MutableMap<String, Any?>>>()
    private var lastId = 10000L

    fun table(name: String): MutableList<MutableMap<String, Any?>> =
        tables.getOrPut(name) { CopyOnWriteArrayList() }

    /** A new id, unique in this server. */
    @Synchronized
    fun nextId(): String = (++lastId).toString()

    /** The first record of [table] whose [key] is [value]. */
    fun find(table: String, key: String, value: Any?): MutableMap<String, Any?>? =
        table(table).firstOrNull { it[key]?.toString() == value?.toString() }

    /** The user whose token [token] was given at login, if [userId] is that user. */
    fun userByToken(userId: String?, token: String?): MutableMap<String, Any?>? {
        if (token.isNullOrEmpty()) return null
        val session = find("tokens", "token", token) ?: return null
        if (!userId.isNullOrEmpty() && session["user_id"] != userId) return null
        return find("users", "user_id", session["user_id"])
    }
}

class StubServer(port: Int = 0) : NanoHTTPD("127.0.0.1", port) {

    val store = Store()

    /** Every request in the order it came: path and fields. */
    val received: MutableList<Call> = CopyOnWriteArrayList()

    private val routes = ConcurrentHashMap<String, (Call) -> Any?>()

    private val gson = GsonBuilder().serializeNulls().create()

    /** Where uploaded files are kept and served from (under "uploads/"). */
    val uploadDir: File = java.nio.file.Files.createTempDirectory("stub-server-uploads").toFile()

    init {
        ALL_ROUTES.forEach { it.register(this) }
    }

    /** Answers POST and GET on [path] with what [handler] returns. */
    fun route(path: String, handler: (Call) -> Any?) {
        routes[path.trimStart('/')] = handler
    }

    /** The address at which an uploaded file is served. */
    fun uploadUrl(file: File): String = baseUrl + "uploads/" + file.name

    /** The uploaded file kept under [name] (the part of its address after "uploads/"), or null. */
    fun uploadedFile(name: String): File? = File(uploadDir, name).takeIf { it.isFile && it.parentFile == uploadDir }

    /** The base URL the app is to use. */
    val baseUrl: String get() = "http://127.0.0.1:$listeningPort/"

    /** Starts listening; a daemon server ends with the program that started it. */
    fun startServer(daemon: Boolean = true): StubServer {
        start(SOCKET_READ_TIMEOUT, daemon)
        return this
    }

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri.trimStart('/')
        if (path.startsWith("uploads/")) {
            val file = uploadedFile(path.removePrefix("uploads/"))
            // HEAD gets the headers alone, found or not: NanoHTTPD would send a body too (the 404's text gzipped),
            // read as the next answer on that connection.
            if (session.method == Method.HEAD) {
                val status = if (file != null) Response.Status.OK else Response.Status.NOT_FOUND
                return newFixedLengthResponse(status, "application/octet-stream", ByteArray(0).inputStream(), file?.length() ?: 0)
            }
            return if (file != null) {
                newFixedLengthResponse(Response.Status.OK, "application/octet-stream", file.inputStream(), file.length())
            } else {
                newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no file $path")
            }
        }
        val tempFiles = HashMap<String, String>()
        // A multipart part's headers (a file's name) come in UTF-8, as OkHttp writes them; NanoHTTPD reads US-ASCII unless told.
        session.headers["content-type"]?.takeIf { it.startsWith("multipart/") && "charset" !in it }
            ?.let { session.headers["content-type"] = "$it; charset=UTF-8" }
        try {
            if (session.method == Method.POST || session.method == Method.PUT) {
                session.parseBody(tempFiles)
            }
        } catch (e: Exception) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString())
        }
        val fields = HashMap<String, String>()
        session.parameters.forEach { (key, values) -> values.firstOrNull()?.let { fields[key] = it } }
        val files = HashMap<String, File>()
        tempFiles.forEach { (field, tempPath) ->
            if (field == "postData") return@forEach
            val kept = File(uploadDir, store.nextId() + "-" + (fields[field] ?: field))
            File(tempPath).copyTo(kept, overwrite = true)
            files[field] = kept
        }
        val call = Call(this, path, fields, files)
        received.add(call)
        val handler = routes[path]
            ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no route $path")
        val envelope = LinkedHashMap<String, Any?>()
        try {
            val result = handler(call)
            envelope["statusCode"] = 0
            envelope["errorMsg"] = ""
            envelope["returnResult"] = result
        } catch (e: StubError) {
            envelope["statusCode"] = e.statusCode
            envelope["errorMsg"] = e.message
            envelope["returnResult"] = null
        } catch (e: Exception) {
            e.printStackTrace()
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString())
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(envelope))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 8089).startServer(daemon = false)
            println("backend stand-in on ${server.baseUrl}")
        }
    }
}
