/*
 * Pairs a course detail with the callback to run when its more-settings area is clicked.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseTypeBean(
    val mCourseDetailBean: CourseDetailOutClassBean,
    val onMoreSettingClick: () -> Unit
)
