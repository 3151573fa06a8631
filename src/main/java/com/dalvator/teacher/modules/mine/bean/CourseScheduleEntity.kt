/*
 * Holds the courses for a chosen date plus the total course count, kept as text.
 */
package com.dalvator.teacher.modules.mine.bean

data class CourseScheduleEntity(
    // 选择日期课程
    var course_schedules: List<CourseSchedule>,
    var total_num: String  // 选择日期所有的课程数
)
