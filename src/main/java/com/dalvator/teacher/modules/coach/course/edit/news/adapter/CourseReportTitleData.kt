/*
 * Holds a section title with an optional icon, right-side text and click action.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseReportTitleData(
    val titleStr: String,
    val iconResId: Int? = null,
    val rightInfoStr: String? = null,
    var rightInfoClicked: (() -> Unit)? = null

)
