/*
 * String codes compared against ScheduleBean.teaching_method when routing schedule entries.
 */
package com.dalvator.teacher.modules.coach

object CourseType {
    const val TYPE_CLASS = "0"
    const val TYPE_SMALLCLASS = "1"
    const val TYPE_BIGCLASS = "2"
    const val TYPE_1V1 = "3"
}
