/*
 * Process-wide registry of log listeners. Each listener is held at most once, and pushLog calls
 * uploadLog on each one in the order they were added until it is removed.
 */
package com.dalvator.teacher.modules.main

object LoggerManager {
    private val listeners = mutableListOf<LogPushInterface>()

    fun pushLog() {
        listeners.forEach {
            it.uploadLog()
        }
    }

    fun addListener(callback: LogPushInterface) {
        if (!listeners.contains(callback)) {
            listeners.add(callback)
        }
    }

    fun removeListener(callback: LogPushInterface) {
        listeners.remove(callback)
    }
}
