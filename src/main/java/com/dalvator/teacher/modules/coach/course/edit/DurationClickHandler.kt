/*
 * Handles a tap on the course duration item: while the loaded course is still editable, it opens a
 * duration picker seeded with the current schedule duration.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.extensions.toast

class DurationClickHandler(private val activity: CourseEdit3Activity) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val bean = activity.mCourseDetailBean
        if (bean != null) {
            if (!bean.isCanEdit()) {
                activity.toast("课程已开始，不能修改此项")
            } else {
                CourseDurationSelectFragmentManager
                    .newInstance(bean.getSchedlueDuration())
                    .setOnCompleteListener {
                        // Passes null as the first argument, so only the picked duration is sent;
                        // nothing happens while mCourseDetailBean is null.
                        activity.requestEditCourseTime(null, it)
                    }.show(activity)
            }
        }
    }

}
