/*
 * Groups a title with a mutable list of courses taught.
 */
package com.dalvator.teacher.modules.mine.bean

data class ScheduleInfo(
    var title:String,
    var content:MutableList<NowTeachCourse>
)
