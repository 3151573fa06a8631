/*
 * Common fields of a file queued for sending: server URL, format code, send flags and size.
 */
package com.dalvator.teacher.modules.live.communications

open class SCPreSendingBaseBean (
    val serverUrl: String,
    val imageFormat: Int,
    var isForImmediateSend: Boolean = false,
    var isForceSend: Boolean = false,
    var fileSize: Long = 0L
)
