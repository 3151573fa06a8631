// Stand-in for com.biivii.android.logger: writes each record to Android's log, tagged with the caller location when one is given.
package com.biivii.android.logger

import android.util.Log
import com.tencent.mars.xlog.Xlog

object Logger {
    private const val TAG = "Logger"

    private fun tagOf(info: Xlog.XLoggerInfo?): String =
        if (info == null) TAG else "${info.filename}.${info.funcname}:${info.line}"

    fun v(msg: Any?, info: Xlog.XLoggerInfo? = null) {
        Log.v(tagOf(info), msg.toString())
    }

    fun d(msg: Any?, info: Xlog.XLoggerInfo? = null) {
        Log.d(tagOf(info), msg.toString())
    }

    fun i(msg: Any?, info: Xlog.XLoggerInfo? = null) {
        Log.i(tagOf(info), msg.toString())
    }

    fun w(msg: Any?, info: Xlog.XLoggerInfo? = null) {
        Log.w(tagOf(info), msg.toString())
    }

    fun e(msg: Any?, info: Xlog.XLoggerInfo? = null) {
        Log.e(tagOf(info), msg.toString())
    }
}
