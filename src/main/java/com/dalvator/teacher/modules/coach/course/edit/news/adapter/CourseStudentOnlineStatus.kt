/*
 * Holds an optional click callback for one online-status list row.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseStudentOnlineStatus(
    var handleClickedItem: (() -> Unit)? = null
)
