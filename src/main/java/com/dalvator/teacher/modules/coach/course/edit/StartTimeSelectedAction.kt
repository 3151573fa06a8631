/*
 * Builds a "day hh:mm:00" string from the picked values, shows it formatted in startTimeValueTV,
 * and sends it to requestEditCourseTime.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.common.utils.TimeUtils

class StartTimeSelectedAction(val listener: StartTimeClickListener) : (String, String, String) -> Unit {

    override fun invoke(day: String, hour: String, minute: String) {
        // Single-digit parts are zero-padded, so hour "9" and minute "5" give "day 09:05:00".
        val hh = if (hour.length < 2) {
            "0$hour"
        } else hour
        val mm = if (minute.length < 2) {
            "0$minute"
        } else minute
        val selectTimeStr = "$day $hh:$mm:00"
        listener.activity.findViewById<TextView>(R.id.startTimeValueTV).text = TimeUtils.getMDWeekHMStr(selectTimeStr)
        listener.activity.requestEditCourseTime(selectTimeStr, null)//修改时间
    }

}
