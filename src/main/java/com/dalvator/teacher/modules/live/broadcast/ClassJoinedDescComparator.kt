/*
 * Sorts participants by their class-joined value in descending order.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.ParticipantBean

class ClassJoinedDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Swapping o1 and o2 reverses the natural order; any element that is not a ParticipantBean
        // throws ClassCastException.
        return (o2 as ParticipantBean).mClassJoinedInData.compareTo((o1 as ParticipantBean).mClassJoinedInData)
    }
}
