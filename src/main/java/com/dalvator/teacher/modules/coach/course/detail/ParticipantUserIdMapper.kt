/*
 * Maps a formal student's ParticipantBean or ContactBean to its user id string, using the same
 * logic as BystandUserIdMapper; other types give an empty string.
 */
package com.dalvator.teacher.modules.coach.course.detail

import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 *正式学生对应的用户id
 */
internal object ParticipantUserIdMapper : (Any) -> String {
    override fun invoke(it: Any): String {
        return when (it) {
            is ParticipantBean -> {
                it.userBriefInfo?.userId ?: return ""
            }
            is ContactBean -> it.getUserAbsoluteId() ?: return ""
            else -> ""
        }
    }
}
