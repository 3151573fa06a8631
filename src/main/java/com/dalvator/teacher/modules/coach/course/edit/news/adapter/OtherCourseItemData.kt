/*
 * Holds one row of a course form: the course detail bean, a row title, an itemType that is one of
 * the TYPE_ constants below, and an optional click callback that receives this same row.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

/**
 * 机构课程基本数据bean
 */
data class OtherCourseItemData(
    var courseDetailData: CourseDetailOutClassBean,
    val title: String,
    val itemType: Int,
    val handleCourseTimeClicked: ((OtherCourseItemData) -> Unit)? = null
) {
    companion object {
        // 年级学科
        const val TYPE_GRADE_SUBJECT = 1

        // 课程类型
        const val TYPE_COURSE_TYPE = 2

        // 地址
        const val TYPE_ADDRESS = 3

        // 课程名称
        const val TYPE_COURSE_NAME = 4

        // 课程时间
        const val TYPE_COURSE_TIME = 5
    }
}
