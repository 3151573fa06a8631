/*
 * Holds a student's list of course schedules together with total, to-do and missed counts. Gson
 * maps the counts from their JSON field names into nullable strings. The companion keeps the
 * course status codes as strings.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import com.google.gson.annotations.SerializedName

/**
 *
 *@Description:课程安排实体类
 */
data class CourseScheduleEntity(
       var course_schedules: MutableList<CourseSchedule>,
       //已安排的课程
       @SerializedName("total_num") var totalCourseCount: String?,
       //未完成的设计
       @SerializedName("to_do_num") var toDoCourseCount: String?,
       //已逾期的设计
        @SerializedName("miss_num") var missCourseCount: String?

) {

        /**
         * "4" is the same finished code that StudentDetailListAdapter checks to show the finished
         * image.
         */
        companion object{
                //全部课程状态
                const val COUSER_STATUS_ALL: String = "0"
                //1未完成课程状态
                const val COUSER_STATUS_UN_FINISHED: String = "1"
                //4已完成课程状态
                const val COUSER_STATUS_FINISHED: String = "4"

        }
}
