/*
 * Pairs a course detail with an optional click callback, and a null callback makes the time row
 * non-clickable.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseTimeData(
    var courseDetailData: CourseDetailOutClassBean,
    val handleCourseTimeClicked: (() -> Unit)? = null
)
