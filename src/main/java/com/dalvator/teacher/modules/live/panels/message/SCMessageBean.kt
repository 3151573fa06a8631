package com.dalvator.teacher.modules.live.panels.message

/**
 * 聊天消息bean
 */
data class SCMessageBean(
        val message: String,
        val time: String,
        var mAlreadyRead: Boolean = false
)
