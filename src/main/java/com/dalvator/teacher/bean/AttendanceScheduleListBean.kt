/*
 * Holds a possibly null list of course entries plus a count string.
 */
package com.dalvator.teacher.bean

import com.dalvator.teacher.modules.coach.bean.CourseBean

data class AttendanceScheduleListBean(val schedules:List<CourseBean>?, val count: String?)
