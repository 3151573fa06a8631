/*
 * Holds replaceable course detail and an optional rename handler that is null by default.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseNameData(
    var courseDetailData: CourseDetailOutClassBean,
    val handleChangeCourseName: (() -> Unit)? = null
)
