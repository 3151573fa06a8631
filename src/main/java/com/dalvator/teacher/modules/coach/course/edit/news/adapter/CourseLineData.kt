/*
 * Describes a divider row's thickness in dp and its colour resource.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import androidx.annotation.ColorRes
import com.dalvator.teacher.R

data class CourseLineData(
    val lineHeightDP: Float = 1f,
    @ColorRes
    val lineColor: Int = R.color.divider
)
