/*
 * Routes a tapped schedule entry to its detail screen by the entry's teaching_method code, and
 * shows a toast for codes it does not recognise.
 */
package com.dalvator.teacher.modules.coach

import android.app.Activity
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.bean.ScheduleBean
import com.dalvator.teacher.platform.navigation.Navigator

object CourseNavigator {
    fun showCourseScheduleDetail(activity: Activity, bean: ScheduleBean) {
        // Codes "4" and "5" and the small-class, big-class and 1v1 CourseType codes all open the
        // same course edit screen, while TYPE_CLASS "0" falls through to the toast.
        when (bean.teaching_method) {
            "4", "5" -> {
                // A null course_content is passed on as an empty string.
                Navigator.showCourseEdit2Activity(
                    activity, bean.course_schedule_id, bean.course_content ?: ""
                )
            }
            CourseType.TYPE_1V1 -> {
                Navigator.showCourseEdit2Activity(
                    activity, bean.course_schedule_id, bean.course_content ?: ""
                )
            }
            CourseType.TYPE_SMALLCLASS -> {
                Navigator.showCourseEdit2Activity(
                    activity, bean.course_schedule_id, bean.course_content ?: ""
                )
            }
            CourseType.TYPE_BIGCLASS -> {
                Navigator.showCourseEdit2Activity(
                    activity, bean.course_schedule_id, bean.course_content ?: ""
                )
            }
            else -> {
                activity.toast("未知课程类型")
            }
        }
    }
}
