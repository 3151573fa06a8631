/*
 * Wraps one course detail bean in its own type for the adapter.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class PayForCommunicationBean(val mCourseDetailBean: CourseDetailOutClassBean)
