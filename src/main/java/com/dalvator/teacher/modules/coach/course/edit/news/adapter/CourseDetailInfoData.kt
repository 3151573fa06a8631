/*
 * Holds one CourseDetailOutClassBean as an immutable data value.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseDetailInfoData(val mCourseDetailBean:CourseDetailOutClassBean)
