/*
 * Callback that LoggerManager.pushLog invokes on each registered listener to upload logs.
 */
package com.dalvator.teacher.modules.main

interface LogPushInterface {
    fun uploadLog()
}
