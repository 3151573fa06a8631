/*
 * Holds replaceable course detail plus an optional handler that receives the course number to
 * copy.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseNumberData(
    var courseDetailData: CourseDetailOutClassBean,
    val handleCopyCourseNumber: ((courseNumber: String) -> Unit)? = null
)
