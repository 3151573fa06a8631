/*
 * Pairs a course's detail data with an optional callback for entering its live class, both null by
 * default.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

data class CourseEnterLiveClassAndShareBean(
        val courseDetailData: CourseDetailOutClassBean? = null,
        val entryLiveClassCallBack: (() -> Unit)? = null
)
