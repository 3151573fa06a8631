/*
 * Filters a list of contacts by attendance status, by how recent their latest course is, or by
 * both, then sorts what remains by participant count, by latest course time or by pinyin initial,
 * and hands the result to a callback. select is the only public entry point: it builds a new list
 * from the input and runs exactly one of four filter branches, chosen by which of courseStatusType
 * and courseTimeType are null. Each bean that a branch visits gets its isShowPinyin flag set from
 * the selector's default-sort setting. The private sorters then order that new list;
 * sortByFirstChar first writes pinYinFirst on each bean, and PinyinComparator then reads it. Input
 * beans are mutated, but the input list itself is never reordered.
 */
package com.dalvator.teacher.modules.mine.addressbook

import com.github.promeg.pinyinhelper.Pinyin
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import java.util.Locale

object ContactSelectUtils {

    /**
     * Orders beans by their pinYinFirst initial and pushes "#" (null or blank names) to the end;
     * for example "B" against "#" gives -1, so B comes first, and two "#" entries compare as
     * equal.
     */
    class PinyinComparator : Comparator<ContactBean> {
        override fun compare(o1: ContactBean, o2: ContactBean): Int {
            return if (o1.pinYinFirst == "#" || o2.pinYinFirst == "#") {
                if (o1.pinYinFirst == o2.pinYinFirst) 0 else if (o1.pinYinFirst == "#") 1 else -1
            } else {
                // Any initial other than "#" uses plain string order, so an initial such as "1"
                // would come before "A".
                o1.pinYinFirst.compareTo(o2.pinYinFirst)
            }
        }
    }

    /**
     * Fills pinYinFirst for every bean, then sorts the same list in place and returns that same
     * instance; an empty list is returned untouched.
     */
    private fun sortByFirstChar(userList: MutableList<ContactBean>): List<ContactBean> {
        if (userList.isNotEmpty()) {
            for (bean in userList) {
                val userName = bean.userName
                // Only the first character is converted; a name that is null or only whitespace
                // gets "#" instead.
                val firstChar = if (!userName.isNullOrBlank()) userName.first() else null
                if (firstChar != null) {
                    val pinyin = Pinyin.toPinyin(firstChar)
                    // Keeps only the first letter of the pinyin, upper-cased, so names that share
                    // an initial fall into one group and keep their filtered order, because
                    // sortWith is stable.
                    bean.pinYinFirst = pinyin.first().toString().uppercase(Locale.getDefault())
                } else {
                    bean.pinYinFirst = "#"
                }
            }
            userList.sortWith(PinyinComparator())
        }
        return userList
    }

    /***
     *
     * 按出勤状态和上课时间筛选学生
     * 再按 sortType 排序后回调
     *
     */
    fun select(
        allOriginStudentList: List<ContactBean>,
        selector: ContactSelector,
        selectAfter: (List<ContactBean>) -> Unit
    ) {
        // This is always a new list, so the sorting below never reorders allOriginStudentList; it
        // stays empty when no branch adds anything.
        val needAttendList = ArrayList<ContactBean>()
        // This value is written to isShowPinyin on the input beans, so the same bean objects keep
        // the flag from the last select call that visited them.
        val showPinyin = selector.isDefaultSort()
        //未指定课程范围信息
        if (selector.courseStatusType == null && selector.courseTimeType == null) {
            allOriginStudentList.forEach {
                it.isShowPinyin = showPinyin
            }
            needAttendList.addAll(allOriginStudentList)
        }
        //只指定了出勤/缺勤
        if (selector.courseStatusType != null && selector.courseTimeType == null) {
            // A status value that matches neither constant adds nothing and sets no flags, which
            // leaves the result empty.
            if (selector.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND) {
                //出勤
                allOriginStudentList.forEach {
                    it.isShowPinyin = showPinyin
                    if (it.isHasAttend()) {
                        needAttendList.add(it)
                    }
                }
            } else if (selector.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_NEVER_ATTEND) {
                //缺勤
                allOriginStudentList.forEach {
                    it.isShowPinyin = showPinyin
                    if (!it.isHasAttend()) {
                        needAttendList.add(it)
                    }
                }
            }
        }
        //只指定了课程时间
        if (selector.courseStatusType == null && selector.courseTimeType != null) {
            when (selector.courseTimeType) {
                ContactSelector.COURSE_TIME_TYPE_RECENT_DAY -> {
                    //最近1天
                    val startTime = TimeUtils.addDay(TimeUtils.currentTime, -1) ?: TimeUtils.currentTime
                    allOriginStudentList.forEach {
                        it.isShowPinyin = showPinyin
                        // Beans with no recentCourseAt are dropped by every time filter, here and
                        // in the combined branch.
                        it.recentCourseAt?.let { c ->
                            if (TimeUtils.isAfterBaseTime(startTime, c)) {
                                needAttendList.add(it)
                            }
                        }
                    }
                }
                ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK -> {
                    //最近7天
                    val startTime = TimeUtils.addDay(TimeUtils.currentTime, -7) ?: TimeUtils.currentTime
                    allOriginStudentList.forEach {
                        it.isShowPinyin = showPinyin
                        it.recentCourseAt?.let { c ->
                            if (TimeUtils.isAfterBaseTime(startTime, c)) {
                                needAttendList.add(it)
                            }
                        }
                    }
                }
                ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH -> {
                    //最近30天
                    val startTime = TimeUtils.addDay(TimeUtils.currentTime, -30) ?: TimeUtils.currentTime
                    allOriginStudentList.forEach {
                        it.isShowPinyin = showPinyin
                        it.recentCourseAt?.let { c ->
                            if (TimeUtils.isAfterBaseTime(startTime, c)) {
                                needAttendList.add(it)
                            }
                        }
                    }
                }
                ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM -> {
                    //自定义
                    val startTime = selector.courseStartTime
                    val endTime = selector.courseEndTime
                    // Both bounds are required; if either one is null or empty, no bean is added
                    // or flagged and the result is empty.
                    if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
                        allOriginStudentList.forEach {
                            it.isShowPinyin = showPinyin
                            it.recentCourseAt?.let { c ->
                                if (TimeUtils.betweenCustomTime(startTime, c, endTime)) {
                                    needAttendList.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        //同时指定了课程范围
        if (selector.courseStatusType != null && selector.courseTimeType != null) {
            val isAttend = selector.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND
            //预处理 所有出勤学生列表
            when (selector.courseTimeType) {
                ContactSelector.COURSE_TIME_TYPE_RECENT_DAY -> {
                    //最近1天
                    val startTime = TimeUtils.addDay(TimeUtils.currentTime, -1) ?: TimeUtils.currentTime
                    allOriginStudentList.forEach {
                        it.isShowPinyin = showPinyin
                        it.recentCourseAt?.let { c ->
                            if (TimeUtils.isAfterBaseTime(
                                    startTime,
                                    c
                                ) && isAttend && it.isHasAttend()
                            ) {
                                needAttendList.add(it)
                            }
                        }
                    }
                }
                ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK -> {
                    //最近7天
                    val startTime = TimeUtils.addDay(TimeUtils.currentTime, -7) ?: TimeUtils.currentTime
                    allOriginStudentList.forEach {
                        it.isShowPinyin = showPinyin
                        it.recentCourseAt?.let { c ->
                            if (TimeUtils.isAfterBaseTime(
                                    startTime,
                                    c
                                ) && isAttend && it.isHasAttend()
                            ) {
                                needAttendList.add(it)
                            }
                        }
                    }
                }
                ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH -> {
                    //最近30天
                    val startTime = TimeUtils.addDay(TimeUtils.currentTime, -30) ?: TimeUtils.currentTime
                    allOriginStudentList.forEach {
                        it.isShowPinyin = showPinyin
                        it.recentCourseAt?.let { c ->
                            if (TimeUtils.isAfterBaseTime(
                                    startTime,
                                    c
                                ) && isAttend && it.isHasAttend()
                            ) {
                                needAttendList.add(it)
                            }
                        }
                    }
                }
                ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM -> {
                    //自定义
                    val startTime = selector.courseStartTime
                    val endTime = selector.courseEndTime
                    if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
                        allOriginStudentList.forEach {
                            it.isShowPinyin = showPinyin
                            it.recentCourseAt?.let { c ->
                                if (TimeUtils.betweenCustomTime(startTime, c, endTime) &&
                                    isAttend && it.isHasAttend()
                                ) {
                                    needAttendList.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The callback runs synchronously and only once, with the sorted list; any sortType other
        // than the two descending ones falls through to the pinyin sort.
        when (selector.sortType) {
            ContactSelector.SORT_TYPE_COUNT_DOWN -> selectAfter.invoke(sortByCount(needAttendList))
            ContactSelector.SORT_TYPE_TIME_DOWN -> selectAfter.invoke(sortByTime(needAttendList))
            else -> {
                //按首字母排序
                selectAfter.invoke(sortByFirstChar(needAttendList))
            }
        }
    }


    //按最近上课时间倒序
    private fun sortByTime(allNeedStudentList: MutableList<ContactBean>): List<ContactBean> {
        // Sorts needAttendList ascending by getTimeLong of recentCourseAt; reversed() then returns
        // a new list with the latest course first, and beans with equal times come out in the
        // reverse of their filtered order.
        allNeedStudentList.sortBy {
            val date = it.recentCourseAt
            TimeUtils.getTimeLong(date)
        }
        return allNeedStudentList.reversed()
    }


    //按正式与旁听人数之和倒序
    private fun sortByCount(allNeedStudentList: MutableList<ContactBean>): List<ContactBean> {
        allNeedStudentList.sortBy {
            // Null sizes become "0" before myToInt with fallback 0; a bean with sizes "3" and "5"
            // has key 8, so after reversal it comes before a bean with both sizes null at key 0.
            val bystander = (it.bystanderSize ?: "0").myToInt(0)
            val formal = (it.formalSize ?: "0").myToInt(0)
            bystander + formal
        }
        return allNeedStudentList.reversed()
    }


}
