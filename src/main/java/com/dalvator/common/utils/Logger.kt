package com.dalvator.common.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log: every record goes to logcat, and after init also to the day's file
 * "xlog_yyyyMMdd.xlog" in the given directory, which the log upload reads.
 */
object Logger {

    private var tag = "Logger"
    private var logDir: File? = null
    private var writer: Writer? = null
    private var writerDay: String? = null

    fun init(context: Context, name: String, dir: String) {
        synchronized(this) {
            tag = name
            logDir = File(dir).apply { mkdirs() }
            writer?.close()
            writer = null
            writerDay = null
        }
    }

    fun v(msg: Any?) = log(Log.VERBOSE, "V", msg)

    fun d(msg: Any?) = log(Log.DEBUG, "D", msg)

    fun i(msg: Any?) = log(Log.INFO, "I", msg)

    fun w(msg: Any?) = log(Log.WARN, "W", msg)

    fun e(msg: Any?) = log(Log.ERROR, "E", msg)

    /**
     * Writes out what is buffered, so nothing is lost when the process dies next.
     */
    fun flush() {
        synchronized(this) {
            writer?.flush()
        }
    }

    private fun log(priority: Int, level: String, msg: Any?) {
        val text = msg.toString()
        Log.println(priority, tag, text)
        val dir = logDir ?: return
        synchronized(this) {
            try {
                val now = Date()
                val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
                if (writer == null || writerDay != day) {
                    writer?.close()
                    writer = FileWriter(File(dir, "xlog_$day.xlog"), true).buffered()
                    writerDay = day
                }
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                writer?.write("$time $level/$tag: $text\n")
            } catch (e: Exception) {
                Log.e(tag, "log file write failed", e)
            }
        }
    }
}
