/*
 * Same descending class-joined ordering as ClassJoinedDescComparator.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.ParticipantBean

class ClassJoinedDescComparator2<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Swapped arguments give descending order; any element that is not a ParticipantBean
        // throws ClassCastException.
        return (o2 as ParticipantBean).mClassJoinedInData.compareTo((o1 as ParticipantBean).mClassJoinedInData)
    }
}
