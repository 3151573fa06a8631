/*
 * Pairs a course detail with a row title and an itemType, whose teacher, assistant and student
 * codes are listed below.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

/***
 * 其他的授课老师 课程 data bean
 */
data class OtherCourseUserItemData(
	var courseDetailData: CourseDetailOutClassBean,val title : String,val itemType: Int) {
	companion object{
		const val TYPE_TEACHER = 1
		const val TYPE_ASSISTANT = 2
		const val TYPE_STUDENT = 3
	}

}
