package com.dalvator.common.view

import android.app.Activity
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The course time pickers: a start time (day, hour, minute), a length (hours, minutes) and a day.
 * Days are handed over as "yyyy-MM-dd", hours as "0".."23" and minutes as "0".."55" in steps of
 * five; callers pad them to two digits themselves.
 */
class SelectCourseTimeView {

    companion object {
        /** How many days, from today on, a course may be put on. */
        private const val COURSE_DAY_COUNT = 365

        /** How many days before and after today the day filter offers. */
        private const val ALL_DAYS_RANGE = 3 * 365

        private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        private fun daysFrom(start: Calendar, count: Int): List<String> {
            val format = dayFormat()
            val day = start.clone() as Calendar
            return List(count) {
                format.format(day.time).also { day.add(Calendar.DAY_OF_MONTH, 1) }
            }
        }

        /** The days a course may start on: today and the next days, "yyyy-MM-dd". */
        val days: List<String>
            get() = daysFrom(Calendar.getInstance(), COURSE_DAY_COUNT)

        val hours: List<String> = List(24) { it.toString() }

        val minutes: List<String> = List(12) { (it * 5).toString() }

        /** The whole hours a course may last, with minutesDuration for the rest. */
        val timeDurations: List<String> = List(6) { it.toString() }

        val minutesDuration: List<String> = minutes

        /** Days from three years back to three years ahead, "yyyy-MM-dd". */
        fun getAllDays(): List<String> {
            val start = Calendar.getInstance()
            start.add(Calendar.DAY_OF_MONTH, -ALL_DAYS_RANGE)
            return daysFrom(start, ALL_DAYS_RANGE * 2 + 1)
        }

        /**
         * The default start: the first five-minute step after now, as (hour index, minute index,
         * hours). Past 23:55 it stays at the last step of the day.
         */
        fun getHours(): Triple<Int, Int, List<String>> {
            val now = Calendar.getInstance()
            var hour = now.get(Calendar.HOUR_OF_DAY)
            var minuteIndex = now.get(Calendar.MINUTE) / 5 + 1
            if (minuteIndex >= minutes.size) {
                if (hour < 23) {
                    hour++
                    minuteIndex = 0
                } else {
                    minuteIndex = minutes.size - 1
                }
            }
            return Triple(hour, minuteIndex, hours)
        }

        /**
         * The hour and minute of courseTime ("yyyy-MM-dd HH:mm:ss") as (hour index, minute index,
         * hours); the minute goes down to its five-minute step. A time that can't be read gives
         * getHours().
         */
        fun getHourAndDefaultSelectPosition(courseTime: String): Triple<Int, Int, List<String>> {
            val date = try {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(courseTime)
            } catch (e: Exception) {
                null
            } ?: return getHours()
            val calendar = Calendar.getInstance()
            calendar.time = date
            return Triple(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) / 5, hours)
        }

        /**
         * The days to offer when editing a course at courseTime, and the index of its day:
         * the list starts at that day when it lies before today, else today (index 0 when the
         * day can't be read).
         */
        fun getDaysAndDefaultPosition(courseTime: String): Pair<Int, List<String>> {
            val list = days
            val day = courseTime.take(10)
            val index = list.indexOf(day)
            if (index >= 0) return Pair(index, list)
            val date = try {
                dayFormat().parse(day)
            } catch (e: Exception) {
                null
            } ?: return Pair(0, list)
            val start = Calendar.getInstance()
            start.time = date
            return Pair(0, daysFrom(start, COURSE_DAY_COUNT))
        }
    }

    /** Day, hour and minute wheels at defaultPosition; confirm hands the three values over. */
    fun showSelectCourseTimeDialog(
        activity: Activity,
        days: List<String>,
        hours: List<String>,
        minutes: List<String>,
        defaultPosition: Triple<Int, Int, Int>,
        title: String,
        onSelected: (String, String, String) -> Unit
    ) {
        val dialog = WheelDialog(activity, title)
        val dayWheel = dialog.addWheel(days, defaultPosition.first, "日期")
        val hourWheel = dialog.addWheel(hours, defaultPosition.second, "时")
        val minuteWheel = dialog.addWheel(minutes, defaultPosition.third, "分")
        dialog.show({
            onSelected(days[dayWheel.value], hours[hourWheel.value], minutes[minuteWheel.value])
        })
    }

    fun showSelectCourseTimeDialog(
        activity: Activity,
        days: List<String>,
        hours: List<String>,
        minutes: List<String>,
        defaultPosition: Triple<Int, Int, Int>,
        onSelected: (String, String, String) -> Unit
    ) = showSelectCourseTimeDialog(activity, days, hours, minutes, defaultPosition, "开始时间", onSelected)

    /** Hour and minute wheels for a course length; confirm hands both values over. */
    fun showSelectCourseDurationDialog(
        activity: Activity,
        hours: List<String>,
        minutes: List<String>,
        defaultPosition: Pair<Int, Int>,
        onSelected: (String, String) -> Unit,
        onCancel: () -> Unit
    ) {
        val dialog = WheelDialog(activity, "课程时长")
        val hourWheel = dialog.addWheel(hours, defaultPosition.first, "小时")
        val minuteWheel = dialog.addWheel(minutes, defaultPosition.second, "分钟")
        dialog.show({ onSelected(hours[hourWheel.value], minutes[minuteWheel.value]) }, onCancel)
    }

    /** One wheel of days, at today when the list holds it; confirm hands the day over. */
    fun showDaySlectDialog(context: Context, title: String, days: List<String>, onSelected: (String) -> Unit) {
        val dialog = WheelDialog(context, title)
        val today = days.indexOf(dayFormat().format(Calendar.getInstance().time))
        val wheel = dialog.addWheel(days, today)
        dialog.show({
            if (days.isNotEmpty()) onSelected(days[wheel.value])
        })
    }
}
