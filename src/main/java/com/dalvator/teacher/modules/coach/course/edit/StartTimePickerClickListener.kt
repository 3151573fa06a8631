/*
 * Opens the course-time dialog for picking a single start time and passes the result to
 * StartTimePickedAction.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.view.SelectCourseTimeView

internal class StartTimePickerClickListener(val fragment: CourseCreateFragment) :
    View.OnClickListener {


    override fun onClick(view: View?) {
        val hours = SelectCourseTimeView.getHours()
        // The dialog starts at day 0 with the first two getHours values; the third value fills the
        // hour column.
        val selectPosition = Triple(0, hours.first, hours.second)

        // Nothing opens once the fragment has no activity.
        fragment.activity?.run {
            SelectCourseTimeView().showSelectCourseTimeDialog(
                this,
                SelectCourseTimeView.days,
                hours.third,
                SelectCourseTimeView.minutes,
                selectPosition,
                StartTimePickedAction(this@StartTimePickerClickListener, hours, selectPosition)
            )
        }
    }
}
