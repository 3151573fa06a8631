/*
 * Carries one recording and its course context into a row for binding.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.bean.RecordBean

data class CourseRecordData(
    val recordBean: RecordBean,
    val courseId: String,
    val courseScheduleId: String,
    val courseContent:String?
)
