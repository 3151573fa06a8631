/*
 * Opens the start-time picker for the course, or only shows a toast if the course can no longer be
 * edited. The picked day, hour and minute go to StartTimeSelectedAction.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.SelectCourseTimeView

class StartTimeClickListener(val activity: CourseEdit3Activity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (activity.mCourseDetailBean?.isCanEdit() == false) {
            activity.toast("课程已开始，不能修改此项")
        } else {
            val defaultTime = SelectCourseTimeView.getHours()
            // The preselection is (0, first, second) taken from getHours, and getHours' third
            // value is passed as the hour choices.
            val defaultSelectedDays = Triple(0, defaultTime.first, defaultTime.second)
            SelectCourseTimeView()
                .showSelectCourseTimeDialog(
                    activity,
                    SelectCourseTimeView.days,
                    defaultTime.third,
                    SelectCourseTimeView.minutes,
                    defaultSelectedDays,
                    StartTimeSelectedAction(this)
                )
        }
    }
}
