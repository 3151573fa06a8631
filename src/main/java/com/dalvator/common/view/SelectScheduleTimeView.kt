/*
 * Builds a bottom-sheet wheel dialog whose columns depend on three flags. Each column is preset
 * from the caller's values, with a default for any that are missing or can't be read. On confirm
 * it puts together the date, the "HH:mm" time and the minutes, and checks only the date against
 * today. The date list and today come from the clock on each call, while the hour, minute and
 * duration lists are shared. Cancel also goes to onVerifyFailure, so the caller hears the same
 * thing for a cancel and a rejected date.
 */
package com.dalvator.common.view

import android.content.Context
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks the parts of a schedule that the caller allows: a date ("yyyy-MM-dd"), a start time
 * ("HH:mm") and a length in minutes, each on its own wheels, preset from initDate, initTime and
 * initDurationSelect. A date may not lie before today: picking one shows a message and calls
 * onVerifyFailure instead of onVerifySuccess.
 */
class SelectScheduleTimeView {

    /**
     * The date list runs DATE_RANGE_DAYS back and ahead of today, 731 days in all.
     * DEFAULT_DURATION is used when initDurationSelect is null or not above zero.
     */
    companion object {
        private const val DATE_RANGE_DAYS = 365
        private const val DEFAULT_DURATION = 60

        /** Lengths offered, in minutes: 5 to 300 in steps of five. */
        val durations: List<Int> = List(60) { (it + 1) * 5 }

        /**
         * Zero-padded so that "09" from an initTime such as "09:35" matches an entry, and the
         * picked time comes out as "HH:mm".
         */
        private val hours: List<String> = List(24) { "%02d".format(it) }
        private val minutes: List<String> = List(12) { "%02d".format(it * 5) }
    }

    fun showAllOpt(
        context: Context,
        dateTitleStr: String,
        canSelectDate: Boolean,
        initDate: String?,
        canSelectTime: Boolean,
        initTime: String?,
        canSelectDuration: Boolean,
        initDurationSelect: Int?,
        onVerifySuccess: (date: String, time: String, duration: Int) -> Unit,
        onVerifyFailure: () -> Unit
    ) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val today = format.format(Calendar.getInstance().time)
        val start = Calendar.getInstance()
        start.add(Calendar.DAY_OF_MONTH, -DATE_RANGE_DAYS)
        // Starts 365 days back and moves the calendar one day forward after each entry, so index
        // 365 is today.
        val dates = List(DATE_RANGE_DAYS * 2 + 1) {
            format.format(start.time).also { start.add(Calendar.DAY_OF_MONTH, 1) }
        }
        val time = initTime ?: ""
        // With no ":" the hour part falls back to "12", and an unpadded or unknown hour such as
        // "7" is not found, so both select noon; "09:35" selects index 9.
        val hourIndex = hours.indexOf(time.substringBefore(":", "12")).let { if (it < 0) 12 else it }
        // The minute goes down to its five-minute step: "09:37" gives 37 / 5 = 7, which is "35". A
        // value past 55 gives an index that setValues clamps to the last step.
        val minuteIndex = (time.substringAfter(":", "0").take(2).toIntOrNull() ?: 0) / 5
        val duration = initDurationSelect?.takeIf { it > 0 } ?: DEFAULT_DURATION
        // This takes the first length at or above the wanted one: 62 gives 65 (index 12), and
        // anything above 300 falls to the last entry, 300.
        val durationIndex = durations.indexOfFirst { it >= duration }.let { if (it < 0) durations.size - 1 else it }

        val dialog = WheelDialog(context, dateTitleStr)
        val dateWheel = if (canSelectDate) {
            // An initDate that is null or outside the 731-day window selects today.
            val dateIndex = dates.indexOf(initDate ?: "").let { if (it < 0) dates.indexOf(today) else it }
            dialog.addWheel(dates, dateIndex)
        } else null
        val hourWheel = if (canSelectTime) dialog.addWheel(hours, hourIndex, "时") else null
        val minuteWheel = if (canSelectTime) dialog.addWheel(minutes, minuteIndex, "分") else null
        val durationWheel = if (canSelectDuration) dialog.addWheel(durations.map { "${it}分钟" }, durationIndex, "时长") else null
        dialog.show({
            // Without a date wheel the date is initDate as given, and the past-date check below is
            // skipped.
            val date = dateWheel?.let { dates[it.value] } ?: (initDate ?: "")
            val pickedTime = if (hourWheel != null && minuteWheel != null) "${hours[hourWheel.value]}:${minutes[minuteWheel.value]}" else time
            val pickedDuration = durationWheel?.let { durations[it.value] } ?: duration
            // A plain string comparison is enough because zero-padded "yyyy-MM-dd" strings sort in
            // date order.
            if (canSelectDate && date < today) {
                Toast.makeText(context, "不能选择今天之前的日期", Toast.LENGTH_SHORT).show()
                onVerifyFailure()
            } else {
                onVerifySuccess(date, pickedTime, pickedDuration)
            }
        }, onVerifyFailure)
    }
}
