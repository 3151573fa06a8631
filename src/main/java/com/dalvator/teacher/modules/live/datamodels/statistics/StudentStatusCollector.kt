/*
 * Keeps a StudentStatus for each user id and feeds it millisecond events converted to seconds.
 * getAllData reports the online interval and the complete typed intervals of each student not yet
 * marked pushed. It also flips students whose session has ended to pushed. Calling clear after it
 * wipes the students just reported as ended and trims the rest.
 */
package com.dalvator.teacher.modules.live.datamodels.statistics

import java.util.HashMap

/**
 * 所有学生状态收集器,用来处理解析数据
 */
class StudentStatusCollector {
    /**
     * Per-user collectors are created on first put and only reset, never removed.
     */
    private val mStatusStore = HashMap<Long, StudentStatus>()


    /**
     *  记录学生状态，时间以毫秒传入，存储时换算为秒
     */
    fun put(userId: Long, type: Int, startTime: Long? = null, endTime: Long? = null) {
        if (startTime == null && endTime == null) {
            return
        }
        var studentStatus = mStatusStore[userId]
        if (studentStatus == null) {
            studentStatus = StudentStatus(userId)
            mStatusStore[userId] = studentStatus
        }
        /** 因为 设置的是 开始结束时间,所以都需要除以1000*/
        val myStartTime = startTime?.div(1000)
        // Integer division truncates, so 1999 ms becomes 1 s.
        val myEndTime = endTime?.div(1000)
        studentStatus.put(type, myStartTime, myEndTime)
    }

    /**
     * Applies the same event to each listed user.
     */
    fun put(userList: List<Long>, type: Int, startTime: Long? = null, endTime: Long? = null) {
        if (startTime == null && endTime == null) {
            return
        }
        userList.forEach {
            put(it, type, startTime, endTime)
        }
    }

    /**
     * 获取当前数据
     */
    fun getAllData(): ArrayList<SingleStudentStatus> {

        val resultList = ArrayList<SingleStudentStatus>()
        mStatusStore.values.forEach { studentStatus ->

            /**在线学生自动补充在线结束时间*/
            if (studentStatus.studentOnlineMark == StudentStatus.MARK_ALIVE) {
                // Alive students get their online end refreshed to now before being reported.
                studentStatus.put(TYPE_STATUS_ONLINE, endTime = StudentStatus.UPDATE_ONLINE_AUTO)
            }
            // The online interval is added as it is; other intervals are added only when both ends
            // are set. The stored objects themselves are added, so later puts change them.
            if (studentStatus.studentOnlineMark != StudentStatus.MARK_DIE_PUSHED) {
                /** 返回在线时间*/
                resultList.add(studentStatus.mOnlineStatus)
                val statusSp = studentStatus.statusSp
                for (i in 0 until statusSp.size()) {
                    statusSp.valueAt(i).forEach { status ->
                        /**过滤空数据*/
                        val item = status.getItem()
                        if (item != null) {
                            resultList.add(item)
                        }
                    }
                }
            }
            /**离线数据已返回，标记为已推送*/
            if (studentStatus.studentOnlineMark == StudentStatus.MARK_DIE_NO_PUSH) {
                // Ended students are reported once and skipped afterwards.
                studentStatus.studentOnlineMark = StudentStatus.MARK_DIE_PUSHED
            }
        }

        return resultList
    }

    /**
     * 清除不需要的数据，保留部分未明确的时间
     */
    fun clear() {
        // Pushed students are fully reset. Others keep only each type's last interval, which may
        // still be open and waiting for its end.
        mStatusStore.values.forEach { studentStatus ->
            if (studentStatus.studentOnlineMark == StudentStatus.MARK_DIE_PUSHED) {
                /**在线时长已经上传，清除全部数据*/
                studentStatus.clear()
                return@forEach
            }
            /**移除全部列表只留下最后的时间*/
            val statusSp = studentStatus.statusSp
            for (i in 0 until statusSp.size()) {
                val key = statusSp.keyAt(i)
                val statusList = statusSp.valueAt(i)
                if (key == TYPE_STATUS_ONLINE || statusList.isEmpty()) {
                    continue
                }
                val lastItem = statusList.last()
                statusList.clear()
                statusList.add(lastItem)
            }
        }
    }

    companion object {
        const val TYPE_STATUS_ONLINE = 1 //在线,离线
        const val TYPE_STATUS_ANSWER = 2 //做答,未做
        const val TYPE_STATUS_INTERACTION = 3 //专注，干扰
        const val TYPE_STATUS_OUT = 100
    }
}
