/*
 * Sorts items by ascending mVideoRoomEntryTimeStamp, nulls first; items must be ParticipantBean or
 * the cast throws.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.ParticipantBean

class ParticipantEntryTimeComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ParticipantBean).mVideoRoomEntryTimeStamp, (o2 as ParticipantBean).mVideoRoomEntryTimeStamp)
    }
}
