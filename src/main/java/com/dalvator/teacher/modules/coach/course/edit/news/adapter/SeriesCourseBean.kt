/*
 * Pairs a course with a callback that deletes a schedule by its id.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseBean

data class SeriesCourseBean(
	val courseBean: CourseBean,
	val handleDeleteCourse: (scheduleId: String) -> Unit
	)
