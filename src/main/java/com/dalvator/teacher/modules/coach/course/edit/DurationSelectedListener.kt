/*
 * Applies a picked duration to the create bean, to both duration labels and to the forecast text.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.widget.TextView
import com.dalvator.teacher.R

internal class DurationSelectedListener(private val listener: DurationRadioClickListener) : (Int) -> Unit {
    override fun invoke(duration: Int) {
        listener.fragment.mCourseCreateBean.courseDuration = duration
        // Non-negative values show as minutes, e.g. 45 gives "45分钟"; a negative value such as -1
        // shows "未设置".
        if (listener.fragment.mCourseCreateBean.courseDuration != null && listener.fragment.mCourseCreateBean.courseDuration!! >= 0) {
            listener.fragment.requireView().findViewById<TextView>(R.id.littleChangeDurationValueTV).text = listener.fragment.mCourseCreateBean.courseDuration.toString() + "分钟"
        } else {
            listener.fragment.requireView().findViewById<TextView>(R.id.littleChangeDurationValueTV).text = "未设置"
        }
        // durationValueTV copies the small label, and updateForecastText runs only after both
        // labels are set.
        listener.fragment.requireView().findViewById<TextView>(R.id.durationValueTV).text = listener.fragment.requireView().findViewById<TextView>(R.id.littleChangeDurationValueTV).text
        listener.fragment.updateForecastText()
    }
}
