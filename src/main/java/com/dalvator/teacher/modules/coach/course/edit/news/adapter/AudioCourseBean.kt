/*
 * Wraps a course detail bean in its own data class type.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class AudioCourseBean(val mCourseDetailBean: CourseDetailOutClassBean)
