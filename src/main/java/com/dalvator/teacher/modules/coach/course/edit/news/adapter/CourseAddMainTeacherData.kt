/*
 * Carries course detail plus an optional select callback; the holder treats null as not
 * selectable.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseAddMainTeacherData(var courseDetailData: CourseDetailOutClassBean, val handleSelectMainTeacher: (() -> Unit)? = null)
