/*
 * Reads and writes a participant's video-room entry timestamp through untyped values.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.ParticipantBean

internal object VideoRoomEntryTimeStampAccessor {
    fun get(obj: ParticipantBean) = obj.mVideoRoomEntryTimeStamp

    fun set(obj: ParticipantBean, value: Any) {
        // Accepts any Number, so Int 5 is stored as 5L; a non-numeric value throws
        // ClassCastException.
        obj.mVideoRoomEntryTimeStamp = (value as Number).toLong()
    }
}
