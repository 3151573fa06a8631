/*
 * Holds one course schedule entry as strings and codes, and derives display text from it:
 * month/day and hour/minute slices of course_time, a duration via TimeUtils, a student count
 * label, and Chinese labels for the teaching method code. Status checks compare
 * course_schedule_status and live_valid against fixed codes. Nothing is shared beyond the
 * constructor fields, and teaching_method is the only mutable one.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils

data class ScheduleBean(
    val course_end_time: String?,
    val course_id: String,
    val course_schedule_id: String,
    val course_schedule_progress: String?,
    val course_time: String?,//课程时间 yyyy-MM-dd HH:mm:ss
    val current_size: String?,//学生数
    val course_category_type: String,
    val course_content: String,
    val live_mode: Int,
    var teaching_method: String?,//授课方式: 1 直播课 2 双师课 3 面授课 4 AI课  5 录播转直播
    val course_schedule_status: String,//课表状态: 1 未开课 2 上课中
    val lecturer: Lecturer?, //讲师信息
    val assistant: Lecturer?,
    val live_valid: String?//教室是否可进 1可进
) {
    fun getCourseDate(): String {
        // For a value in the "yyyy-MM-dd HH:mm:ss" format, characters 5–6 are MM and 8–9 are dd,
        // giving "MM/dd". Values of 10 characters or fewer give "".
        if (!course_time.isNullOrEmpty() && course_time.length > 10) {
            return "${
                course_time.substring(
                    5,
                    7
                )
            }/${course_time.substring(8, 10)}"
        }
        return ""
    }

    fun getTeachingMethod(): String {
        if (teaching_method == null) {
            return ""
        }
        return teaching_method!!
    }

    fun canInLiveClass(): Boolean {
        if ("1" == live_valid) {
            return true
        }
        return false
    }

    fun getCourseTime(): String {
        if (!course_time.isNullOrEmpty() && course_time.length > 12) {
            // Cuts from length-8 to length-3; on a 19-character value that is indices 11 to 16,
            // i.e. "HH:mm" with the trailing ":ss" dropped.
            return course_time.substring(course_time.length - 8, course_time.length - 3)
        }
        return ""
    }

    fun getStudentSize(): String {
        if (current_size.isNullOrEmpty()) {
            return ""
        } else {
            return "${current_size}学生"
        }
    }

    fun getTeacherMethodStr(): String {
        Logger.d("devuser getTeacherMethodStr = $teaching_method")
        // Null or any code outside 1–5 falls to "未知类型".
        when (teaching_method) {
            "1" -> {
                return "直播课"
            }
            "2" -> {
                return "双师课"
            }
            "3" -> {
                return "面授课"
            }
            "4" -> {
                return "AI课"
            }
            "5" -> {
                return "录播转直播"
            }
            else -> {
                return "未知类型"
            }
        }

    }

    fun isFinishCourse(): Boolean {
        // Only statuses 1, 2 and 3 count as unfinished; 16, 4, 20 and every other value return
        // true.
        return when (course_schedule_status) {
            "1",//未开课
            "2",//上课中
            "3",
            -> {
                false
            }
            "16",
            "4",
            "20",
            -> {
                true
            }
            else -> {
                true
            }
        }
    }

    /**
     * 待上课
     */
    fun isNotStarted(): Boolean {
        return "1" == course_schedule_status
    }

    fun isProcessing(): Boolean {
        return "2" == course_schedule_status
    }

    fun getCourseDuration(): String {
        if (!course_time.isNullOrEmpty() && !course_end_time.isNullOrEmpty()) {
            // The duration is only computed when both start and end times are present.
            return TimeUtils.getTimeDuration(course_time, course_end_time)
        }
        return ""
    }

    fun getCourseTimeInfo(): String {
        var time = ""
        if (!course_time.isNullOrEmpty() && course_time.length > 10) {
            // On a 19-character value this keeps indices 5 to 15, "MM-dd HH:mm". The space and
            // duration are appended regardless, so missing data yields a leading or lone space.
            time = course_time.substring(5, course_time.length - 3)
        }
        return "$time ${getCourseDuration()}"
    }


}
