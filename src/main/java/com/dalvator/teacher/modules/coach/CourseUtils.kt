/*
 * Builds display strings for a course's default name and a recurring plan summary.
 */
package com.dalvator.teacher.modules.coach

import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.data.LoginManager

object CourseUtils {
    /*课程名称 老师名+老师+开课时间+的课*/
    fun getScheduleNameStrByTime(startTime: String): String {
        val teacherName = LoginManager.userName
        return teacherName + "老师" + TimeUtils.getMDHStr(startTime) + "的课"
    }


    /*每隔几日 星期几 共几节*/
    fun getSeriesCoursePlanStr(
        betweenDays: Int,
        startTime: String,
        size: Int
    ): String {
        // For example betweenDays 2 and size 10 give "every 2 days", then the weekday of
        // startTime, then a total of 10 lessons.
        return "每隔" + betweenDays + "日" + TimeUtils.getWeekDayStr(TimeUtils.getWeekDayInt(startTime)) + ",共" + size + "节"
    }
}
