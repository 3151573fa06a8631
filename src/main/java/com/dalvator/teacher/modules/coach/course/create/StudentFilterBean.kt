/*
 * One filter option: its label, optional student and time filter types, and a selection flag.
 */
package com.dalvator.teacher.modules.coach.course.create

data class StudentFilterBean(
        val mText: String,
        val filterType: FilterType? = null,
        val timeFilterType: TimeFilterType? = null,
        var mIsSelected: Boolean = false
)
