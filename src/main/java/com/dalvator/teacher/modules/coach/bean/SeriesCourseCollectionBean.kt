/*
 * Plain data holder for one series-course record, with every field stored as a string.
 */
package com.dalvator.teacher.modules.coach.bean

data class SeriesCourseCollectionBean(
    val course_done_progress: String,
    val course_id: String,
    val course_name: String,
    val creation_time: String,
    val number_of_course_schedules: String
)
