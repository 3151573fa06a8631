/*
 * Holds a course's detail and its schedule id for the application row.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseApplyForAttendingData(
    var courseDetailData: CourseDetailOutClassBean,
    val mCourseScheduleId: String
)
