/*
 * Holds the data for the course info row: the course detail to display and optional handlers for
 * taps on its four sections, where a null handler ignores that tap.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseEditInfoData(
        var courseDetailData: CourseDetailOutClassBean? = null,
        val handleCourseNameClicked: (() -> Unit)? = null,
        val handleGradSubjectClicked: (() -> Unit)? = null,
        val handleStartTimeClicked: (() -> Unit)? = null,
        val handleDurationClicked: (() -> Unit)? = null
)
