/*
 * Reads and writes a participant's user id through untyped values.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.ParticipantBean

internal object ListenAreaUserIdAccessor {
    fun get(obj: ParticipantBean) = obj.participantUserId

    fun set(obj: ParticipantBean, value: Any) {
        // Unchecked cast: a non-String value throws ClassCastException, and the field is left
        // unchanged.
        obj.participantUserId = value as String
    }
}
