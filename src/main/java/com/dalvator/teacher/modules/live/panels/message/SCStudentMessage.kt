/*
 * Holds one student message. Only messageTime and mAlreadyRead can change after it is created.
 */
package com.dalvator.teacher.modules.live.panels.message

data class SCStudentMessage(
        val userId: Long,
        val userName: String,
        val messageType: Int,
        var messageTime: Long,
        val message: String,
        var mAlreadyRead: Boolean = false
)
