package com.dalvator.teacher.modules.live.communications

/**
 * Who a chat message comes from; value is the identity field of the message.
 */
enum class EnumIdentity(val value: String) {
    TeacherIdentity("1"),
    StudentIdentity("2"),
    RobotIdentity("3")
}
