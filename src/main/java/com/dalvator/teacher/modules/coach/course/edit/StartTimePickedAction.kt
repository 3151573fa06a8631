/*
 * Takes the day, hour and minute picked in the start-time dialog and stores them as the course
 * start time. It shows that time in both start-time labels. A course that is still named
 * automatically is also renamed after the new time.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.common.utils.TimeUtils

internal class StartTimePickedAction(
    private val picker: StartTimePickerClickListener,
    private val hours: Triple<*, *, *>,
    private val selectPosition: Triple<*, *, *>
) : Function3<String, String, String, Unit> {
    override fun invoke(day: String, hour: String, minute: String) {
        // Single digits are zero-padded, so hour 9 and minute 5 give "<day> 09:05:00".
        val hh = if (hour.length < 2) "0$hour" else hour
        val mm = if (minute.length < 2) "0$minute" else minute
        picker.fragment.mCourseCreateBean.courseStartTime = "$day $hh:$mm:00"
        picker.fragment.requireView().findViewById<TextView>(R.id.startTimeValueTV).text =
            TimeUtils.getMDWeekHMStr(picker.fragment.mCourseCreateBean.courseStartTime)

        // The second start-time label copies the first label's formatted text.
        picker.fragment.requireView()
            .findViewById<TextView>(R.id.littleChangeStartTimeValueTV).text =
            picker.fragment.requireView().findViewById<TextView>(R.id.startTimeValueTV).text

        // A name the teacher has changed is kept as it is.
        if (!picker.fragment.mIsOriginName) return
        picker.fragment.mCourseCreateBean.courseName = picker.fragment.getCourseNameStrByTime()
        picker.fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text =
            picker.fragment.mCourseCreateBean.courseName

        picker.fragment.requireView().findViewById<TextView>(R.id.littleChangeNameValueTV).text =
            picker.fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text
    }

}
