/*
 * Orders SCSingleOnsiteData entries by mTimeTemporal ascending, exactly as
 * DownloadNextTimeComparator does; any other element type makes the cast throw.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

internal class SortAdapterDataTimeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val op1 = a as SCSingleOnsiteData
        val op2 = b as SCSingleOnsiteData
        return compareValues(op1.mTimeTemporal, op2.mTimeTemporal)
    }
}
