/*
 * Carries the schedule id, the replaceable course detail and the more-settings click handler.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseMoreSettingData(
    val courseScheduleId: String,
    var courseDetailData: CourseDetailOutClassBean,
    val handleClickedMoreSetting: () -> Unit
)
