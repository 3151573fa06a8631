/*
 * A plain mutable holder for start, proper-start and end indices and a list of user IDs.
 */
package com.dalvator.teacher.modules.live.communications

class SCLateRequestFetch {
    var mProperStartIndex: Int = 0
    var mStartIndex: Int = 0
    var mEndIndex: Int = 0
    val mArrayOfUserIDs: ArrayList<Long> = ArrayList<Long>()
}
