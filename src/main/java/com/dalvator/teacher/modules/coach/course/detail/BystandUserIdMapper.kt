/*
 * Turns a ParticipantBean or ContactBean into its user id string; any other type gives an empty
 * string.
 */
package com.dalvator.teacher.modules.coach.course.detail

import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * 旁听学生对应的用户id
 */
internal object BystandUserIdMapper : (Any) -> String {
    override fun invoke(it: Any): String {
        return when (it) {
            is ParticipantBean -> {
                // A null userBriefInfo or userId also returns an empty string early.
                it.userBriefInfo?.userId ?: return ""
            }
            is ContactBean -> it.getUserAbsoluteId() ?: return ""
            else -> ""
        }
    }
}
