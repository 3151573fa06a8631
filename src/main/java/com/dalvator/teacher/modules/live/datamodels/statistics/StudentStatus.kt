/*
 * Collects one student's status timeline in seconds. The online interval lives in mOnlineStatus,
 * and the intervals for other types live in per-type lists in statusSp. put merges each start or
 * end into the latest interval. studentOnlineMark records whether the session is live, ended but
 * not yet returned, or already returned.
 */
package com.dalvator.teacher.modules.live.datamodels.statistics

import android.util.SparseArray

/**
 * 学生状态收集器
 */
data class StudentStatus(var userId: Long) {
    /**
     * 学生标识
     */
    var studentOnlineMark = MARK_ALIVE

    /**
     * Maps each type to its intervals in arrival order; only the last one can still lack an end.
     */
    var statusSp = SparseArray<ArrayList<SingleStudentStatus>>()
    var mOnlineStatus = SingleStudentStatus(userId, StudentStatusCollector.TYPE_STATUS_ONLINE, null, null)

    /**
     * @param type 1:[StudentStatusCollector.TYPE_STATUS_ONLINE] 在线,离线; 2:[StudentStatusCollector.TYPE_STATUS_ANSWER] 做答,未做；3:[StudentStatusCollector.TYPE_STATUS_INTERACTION] 专注，干扰
     */
    fun put(type: Int, startTime: Long? = null, endTime: Long? = null) {
        if (type == StudentStatusCollector.TYPE_STATUS_ONLINE) {
            // Only the first start is kept while none is stored. The end is set to now for the
            // time being.
            if (startTime != null && mOnlineStatus.s == null) {
                studentOnlineMark = MARK_ALIVE
                mOnlineStatus.s = startTime
                mOnlineStatus.e = System.currentTimeMillis() / 1000
            }
            if (endTime != null) {
                if (mOnlineStatus.s == null) {
                    mOnlineStatus.s = System.currentTimeMillis() / 1000
                }
                // An end of UPDATE_ONLINE_AUTO (0) just refreshes the end to now. Any other end
                // closes the session and marks it as not yet pushed.
                if (endTime == UPDATE_ONLINE_AUTO) {
                    mOnlineStatus.e = System.currentTimeMillis() / 1000
                } else {
                    studentOnlineMark = MARK_DIE_NO_PUSH
                    mOnlineStatus.e = endTime
                }
            }
        } else {
            var statusList = statusSp.get(type)
            if (statusList == null) {
                statusList = ArrayList()
                statusSp.put(type, statusList)
            }
            // With no earlier interval, a call that gives only an end is dropped.
            if (statusList.isEmpty()) {
                if (startTime != null) {
                    statusList.add(SingleStudentStatus(userId, type, startTime, endTime))
                }
            } else {
                val lastStatus = statusList.last()

                if (startTime != null && endTime != null) {
                    if (lastStatus.e == null) {
                        // If the end is not after the open start, the pair replaces it: last s=200
                        // with put(100,150) gives [100,150].
                        if ((lastStatus.s ?: 0L) < endTime) {
                            lastStatus.e = endTime
                        } else {
                            lastStatus.s = startTime
                            lastStatus.e = endTime
                        }
                    } else {
                        statusList.add(SingleStudentStatus(userId, type, startTime, endTime))
                    }
                } else if (startTime == null) {
                    // Only an end: it is applied if not earlier. Last [100,150] with end 180 gives
                    // [100,180]; end 120 is ignored.
                    if ((lastStatus.e ?: lastStatus.s ?: 0L) <= endTime!!) {
                        lastStatus.e = endTime
                    }
                } else {
                    // Only a start: it opens a new interval after a closed one, or moves an open
                    // start earlier.
                    if (lastStatus.e != null) {
                        statusList.add(SingleStudentStatus(userId, type, startTime, endTime))
                    } else {
                        if ((lastStatus.s ?: 0L) >= startTime) {
                            lastStatus.s = startTime
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
        学生标识mark在线
         */
        const val MARK_ALIVE = 0

        /**学生标识mark已离线，数据尚未推送*/
        const val MARK_DIE_NO_PUSH = 1

        /**学生标识mark本次开课推送过数据 已经离线*/
        const val MARK_DIE_PUSHED = 2

        /**在线时间自动补充*/
        const val UPDATE_ONLINE_AUTO = 0L
    }

    /**
     * 清除缓存
     */
    fun clear() {
        studentOnlineMark = MARK_DIE_PUSHED
        mOnlineStatus.s = null
        mOnlineStatus.e = null
        statusSp.clear()
    }

}
