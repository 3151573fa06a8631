/*
 * Forwards messages to Logger at the verbose, debug, info, error and warning levels. Each call
 * first builds an Xlog location record from the class, method and line passed in, then sends it
 * with the message.
 */
package com.dalvator.teacher.logger

import com.biivii.android.logger.Logger
import com.tencent.mars.xlog.Xlog

object LoggerMagic {
    /**
     * A fresh record is made for each call, so calls never share location state.
     */
    private fun createLogInfo(className: String, methodName: String, lineNumber: Int): Xlog.XLoggerInfo {
        val info = Xlog.XLoggerInfo()
        info.filename = className
        info.funcname = methodName
        info.line = lineNumber
        return info
    }

    @JvmStatic
    fun v(msg: Any?, className: String, methodName: String, lineNumber: Int) {
        Logger.v(msg, info = createLogInfo(className,methodName, lineNumber))
    }

    @JvmStatic
    fun d(msg: Any?, className: String, methodName: String, lineNumber: Int) {
        Logger.d(msg, info = createLogInfo(className,methodName, lineNumber))
    }

    @JvmStatic
    fun i(msg: Any?, className: String, methodName: String, lineNumber: Int) {
        Logger.i(msg, info = createLogInfo(className,methodName, lineNumber))
    }

    @JvmStatic
    fun e(msg: Any?, className: String, methodName: String, lineNumber: Int) {
        Logger.e(msg, info = createLogInfo(className,methodName, lineNumber))
    }

    @JvmStatic
    fun w(msg: Any?, className: String, methodName: String, lineNumber: Int) {
        Logger.w(msg, info = createLogInfo(className,methodName, lineNumber))
    }
}
