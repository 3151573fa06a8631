/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, epoch milliseconds and Chinese display strings,
 * and shifts times by minutes, days or months. Each method builds its own SimpleDateFormat and
 * Calendar in the default time zone and locale, and the object holds no fields, so calls share no
 * state. The methods up to getFetureDateStr parse with one fixed pattern. On a ParseException they
 * print the stack and then return "" or format a Calendar still set to now. The later methods go
 * through parseTime, which tries three patterns strictly and turns unreadable input into null, 0,
 * false or "".
 */
package com.dalvator.common.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    /**
     * Returns Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday. When the date can't be
     * parsed, the calendar keeps the current time, so today's weekday comes back instead.
     */
    fun getWeekDayInt(time:String):Int{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(time)
        }catch (e:ParseException){
            e.printStackTrace()
        }
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * 增加分钟
     */
    fun addMin(startTime: String?, duration: Int):String?{
        // A null start passes through as null. If parsing fails, the add is skipped and the
        // current time is formatted instead of the shifted one.
        if (startTime==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(startTime)
            // Calendar.add carries into hours and days, so 23:50:00 plus 15 becomes 00:05:00 of
            // the next day. A negative duration moves back.
            calendar.add(Calendar.MINUTE, duration)
        }catch (e:ParseException){
            e.printStackTrace()
        }
        return simpleDateFormat.format(calendar.time)
    }

    /**
     * 增加天
     */
    fun addDay(startTime: String?, duration: Int):String?{
        // Same behaviour as addMin on null and unparsable input.
        if (startTime==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(startTime)
            // DAY_OF_YEAR adds whole days and carries into month and year, keeping the clock time.
            calendar.add(Calendar.DAY_OF_YEAR, duration)
        }catch (e:ParseException){
            e.printStackTrace()
        }
        return simpleDateFormat.format(calendar.time)
    }

    /**
     * Minute within the current hour, 0 to 59, which getCurrentUpTimeStr rounds up.
     */
    fun getCurrentMinNum():Int{
        val calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.MINUTE)
    }

    fun getCurrentTime():String{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        return simpleDateFormat.format(calendar.time)
    }

    fun getCurrentHourMinTime():String{
        // Both fields are zero-padded to two digits, e.g. 09时05分.
        val simpleDateFormat = SimpleDateFormat("HH时mm分")
        val calendar: Calendar = Calendar.getInstance()
        return simpleDateFormat.format(calendar.time)
    }
    /**
     * 获取当前分钟数 向上取整到15整数倍
     *
     */
    fun getCurrentUpTimeStr():String?{
        // Adds 15 − minute%15 to now, keeping the seconds. At 10:07 that adds 8, giving 10:15. At
        // 10:15 it adds 15, giving 10:30, so an exact quarter still moves forward.
        return addMin(getCurrentTime(),15-(getCurrentMinNum()%15))
    }
    /**
     * Builds "M月d日星期X·H:mm" with unpadded month, day and hour but a two-digit minute, e.g.
     * 5月3日星期五·9:05. Null gives null and an unparsable string gives "".
     */
    fun getMDWeekHMStr(time:String?):String?{
        if (time==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(time)
            var buffer=StringBuffer()
            buffer.append(calendar.get(Calendar.MONTH)+1)
            buffer.append("月")
            buffer.append(calendar.get(Calendar.DAY_OF_MONTH))
            buffer.append("日")
            buffer.append(getWeekDayStr(calendar.get(Calendar.DAY_OF_WEEK)))
            buffer.append("·")
            buffer.append(calendar.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            if (calendar.get(Calendar.MINUTE)<10){
                buffer.append("0")
                buffer.append(calendar.get(Calendar.MINUTE))
            }
            else{
                buffer.append(calendar.get(Calendar.MINUTE))
            }
            return buffer.toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }
    /**
     * Builds "M月d日H时", e.g. 5月3日9时, dropping minutes and seconds.
     */
    fun getMDHStr(time:String?):String?{
        if (time==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(time)
            var buffer=StringBuffer()
            buffer.append(calendar.get(Calendar.MONTH)+1)
            buffer.append("月")
            buffer.append(calendar.get(Calendar.DAY_OF_MONTH))
            buffer.append("日")
            buffer.append(calendar.get(Calendar.HOUR_OF_DAY))
            buffer.append("时")
            return buffer.toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }
    /**
     * Builds "M月d日", two spaces, then "H:mm" with a padded minute, e.g. 5月3日  9:05.
     */
    fun getMDHMStr(time:String?):String?{
        if (time==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(time)
            var buffer=StringBuffer()
            buffer.append(calendar.get(Calendar.MONTH)+1)
            buffer.append("月")
            buffer.append(calendar.get(Calendar.DAY_OF_MONTH))
            buffer.append("日  ")
            buffer.append(calendar.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            if (calendar.get(Calendar.MINUTE)<10)
                buffer.append("0").append(calendar.get(Calendar.MINUTE))
            else
                buffer.append(calendar.get(Calendar.MINUTE))
            return buffer.toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }
    /**
     * Builds "M月d日" with the two trailing spaces kept in the result.
     */
    fun getMDStr(time:String?):String?{
        if (time==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(time)
            var buffer=StringBuffer()
            buffer.append(calendar.get(Calendar.MONTH)+1)
            buffer.append("月")
            buffer.append(calendar.get(Calendar.DAY_OF_MONTH))
            buffer.append("日  ")
            return buffer.toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }
    /**
     * Uses the current time, with nothing padded, e.g. 5月3日9时5分.
     */
    fun getCurrMDStr():String{
        val calendar: Calendar = Calendar.getInstance()
        try {
            var buffer=StringBuffer()
            buffer.append(calendar.get(Calendar.MONTH)+1)
            buffer.append("月")
            buffer.append(calendar.get(Calendar.DAY_OF_MONTH))
            buffer.append("日")
            buffer.append(calendar.get(Calendar.HOUR_OF_DAY))
            buffer.append("时")
            buffer.append(calendar.get(Calendar.MINUTE))
            buffer.append("分")
            return buffer.toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }
    /**
     * Returns only the hour and the two-digit minute of the time as H:mm, e.g. 9:05.
     */
    fun getMStr(time: String?):String?{
        if (time==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(time)
            var buffer=StringBuffer()
            buffer.append(calendar.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            if (calendar.get(Calendar.MINUTE)<10)
                buffer.append("0").append(calendar.get(Calendar.MINUTE))
            else
                buffer.append(calendar.get(Calendar.MINUTE))
            return buffer.toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }
    /**
     * Maps Calendar.DAY_OF_WEEK values 1 (Sunday) through 7 (Saturday) to Chinese weekday names.
     * Any other number gives "".
     */
    fun getWeekDayStr(weekNum:Int):String{
        var weekDayStr=""
        when(weekNum){
            1-> weekDayStr="星期日"
            2-> weekDayStr="星期一"
            3-> weekDayStr="星期二"
            4-> weekDayStr="星期三"
            5-> weekDayStr="星期四"
            6-> weekDayStr="星期五"
            7-> weekDayStr="星期六"
        }
        return weekDayStr
    }

    fun addOneMonth(startTime:String?): String? {
        if (startTime==null) return null
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(startTime)
            // Adding one MONTH clamps the day to the target month's length, so the 31st plus one
            // month can land on the 28th, 29th or 30th. Unparsable input returns the current time.
            calendar .add(Calendar.MONTH, 1)
        }catch (e:ParseException){
            e.printStackTrace()
        }
        return simpleDateFormat.format(calendar.time)
    }

    /**
     * 与当前时间相差的分钟数（绝对值）
     */
    fun getDifferenceTime(stringTime: String):Long {
        // Nothing here catches the ParseException, so a malformed string throws to the caller.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val time1: Date = simpleDateFormat.parse(stringTime)
        val time2 = Date()
        // The division truncates before abs is applied, so 90 seconds in either direction counts
        // as 1 minute.
        return Math.abs((time1.time - time2.time)/(60 * 1000))
    }

    /**
     * Formats epoch milliseconds in the default time zone.
     */
    fun longTimeToString(timeTemp: Long):String{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return simpleDateFormat.format(Date(timeTemp))
    }

    /**
     * Same unpadded M月d日H时m分 shape as getCurrMDStr, but for the given epoch milliseconds.
     */
    fun longTimeToDateStr(timeTemp:Long):String{
        val calendar: Calendar = Calendar.getInstance()
        try {
            calendar.time=Date(timeTemp)
            return StringBuffer().append(calendar.get(Calendar.MONTH)+1).append("月")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).append("日")
                .append(calendar.get(Calendar.HOUR_OF_DAY)).append("时")
                .append(calendar.get(Calendar.MINUTE)).append("分").toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }

    /**
     * A malformed string throws ParseException to the caller.
     */
    fun compareCurrentTime(stringTime: String):Boolean{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val time1: Date = simpleDateFormat.parse(stringTime)
        val time2 = Date()
        Logger.d("time1 ${time1.time}"+"  time2=${time2.time}")
        // Strictly later than now; an equal millisecond gives false.
        return (time1.time > time2.time)

    }

    /**
     * 计算两个日期相差分钟数
     * 时间格式“yyyy-MM-dd HH:mm:ss”
     */
    fun minsBetween(startTime: String,endTime: String):Int{
        // Any parse failure is logged and returns 0, the same result as two equal times.
        try {
            val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val cal=Calendar.getInstance()
            cal.time=f.parse(startTime)
            val startL=cal.timeInMillis
            cal.time=f.parse(endTime)
            val endL=cal.timeInMillis
            // The result is positive when the end is later. It truncates toward zero, so 59
            // seconds gives 0 and −90 seconds gives −1. The Long is then narrowed to Int.
            return ((endL-startL)/(1000*60)).toInt()
        }catch (e:Exception){
            Logger.e(e.message)
        }
        return 0
    }
    /**
     * Under 60 minutes the result is "N分钟", otherwise hours to one decimal.
     */
    fun getDurationStr(duration:Int):String{
        val buffer=StringBuffer()
        if (duration>=60){
            val hour=duration/60
            // Locale.US forces a dot so the comparison with "$hour.0" holds. 120 gives "2.0",
            // which matches, so the result is 2小时. 90 gives 1.5小时. 119 rounds to "2.0" but hour is
            // 1, so the result is 2.0小时.
            val formatHour=String.format(java.util.Locale.US, "%.1f",(duration.toFloat()/60))
            if (formatHour=="$hour.0"){
                buffer.append(hour)
                buffer.append("小时")
            }else{
                buffer.append(formatHour)
                buffer.append("小时")
            }
        }else{
            buffer.append(duration)
            buffer.append("分钟")
        }
        return buffer.toString()
    }

    /**
     * 秒数转换为时分秒字符串
     */
    fun secondToString(seconds: Long):String{
        // Omits only the leading larger units: 59 gives 59秒, 125 gives 2分5秒 and 3725 gives
        // 1小时2分5秒. No part is padded, and 3600 gives 1小时0分0秒.
        if (seconds<60){
            return seconds.toString()+"秒"
        }else if (seconds/60<60){
            return (seconds/60).toString()+"分"+seconds%60+"秒"
        }else{
            return (seconds/60/60).toString()+"小时"+seconds/60%60+"分"+seconds%60+"秒"
        }
    }

    fun getYMDdotStr(formalStr:String?):String{
        if (formalStr.isNullOrEmpty()) return ""
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar: Calendar = Calendar.getInstance()
        try {
            // Null and empty input already returned "", so the elvis fallback never applies.
            calendar.time=simpleDateFormat.parse(formalStr?:"")
            // Builds year.M.d with unpadded month and day, e.g. year.5.3.
            return StringBuffer().append(calendar.get(Calendar.YEAR)).append(".").append(calendar.get(Calendar.MONTH)+1)
                .append(".").append(calendar.get(Calendar.DAY_OF_MONTH)).toString()
        }catch (e:ParseException){
            e.printStackTrace()
            return ""
        }
    }

    /**
     * 去掉年份，返回“月/日”
     */
    fun getMDSlashStr(formalStr:String?):String{
        var monthDay=getYMDdotStr(formalStr)
        if (monthDay.isEmpty()) return ""
        monthDay=monthDay.replace(".","/")
        // substring(5) removes a four-digit year and its separator, so year/5/3 becomes 5/3. This
        // relies on the year having exactly four digits.
        monthDay=monthDay.substring(5)
        return monthDay
    }

    fun getDateStr(timeInt:Long):String{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so this gives the same
        // result as longTimeToString.
        return simpleDateFormat.format(timeInt)
    }

    /**
     * Builds mm:ss with both fields padded to two digits. Minutes don't wrap into hours, so 65
     * gives 01:05 and 3725 gives 62:05.
     */
    fun formatTime(seconds:Int):String {
        var buffer : StringBuffer = StringBuffer()
        val m : Int = seconds/60
        val n : Int = seconds%60
        if(m<10){
            buffer = buffer.append("0"+m)
        }else{
            buffer = buffer.append(m)
        }
        buffer = buffer.append(":")
        if(n<10){
            buffer = buffer.append("0"+n)
        }else{
            buffer = buffer.append(n)
        }
        return buffer.toString()
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    val currentTime: String
        @JvmName("currentTimeValue") get() = getCurrentTime()

    /**
     * Today as getCurrMDStr gives it.
     */
    val currMDStr: String
        /**
         * Renamed for the same clash, with getCurrMDStr().
         */
        @JvmName("currMDStrValue") get() = getCurrMDStr()

    fun getCurrentLongTime(): String = getCurrentTime()

    /**
     * Today as "yyyy-MM-dd".
     */
    fun getCurrYMDStr(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /**
     * The day that many days from today, as "yyyy-MM-dd".
     */
    fun getFetureDateStr(days: Int): String {
        // Counts from the current moment, and a negative count gives a past date.
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when none fits.
     */
    private fun parseTime(time: String?): Date? {
        // Patterns are tried from longest to shortest with leniency off, so a field out of range,
        // such as month 13, fails instead of rolling over. The parse need not consume the whole
        // string, so text after a matching pattern is ignored. An input like "... 09:05" fails the
        // first pattern and matches the second.
        if (time.isNullOrEmpty()) return null
        for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                return SimpleDateFormat(pattern).apply { isLenient = false }.parse(time)
            } catch (e: ParseException) {
            }
        }
        return null
    }

    /**
     * Epoch milliseconds of the time, 0 when it can't be read.
     */
    fun getTimeLong(time: String?): Long = parseTime(time)?.time ?: 0L

    /**
     * Whether time is later than baseTime; false when either can't be read.
     */
    fun isAfterBaseTime(baseTime: String?, time: String?): Boolean {
        val base = parseTime(baseTime) ?: return false
        val date = parseTime(time) ?: return false
        // Strict comparison, so equal times give false.
        return date.after(base)
    }

    /**
     * Whether time lies from startTime through the whole day of endTime (a picked end date counts
     * in full).
     */
    fun betweenCustomTime(startTime: String?, time: String?, endTime: String?): Boolean {
        val start = parseTime(startTime) ?: return false
        val end = parseTime(endTime) ?: return false
        val date = parseTime(time) ?: return false
        val endCalendar = Calendar.getInstance()
        endCalendar.time = end
        endCalendar.set(Calendar.HOUR_OF_DAY, 0)
        endCalendar.set(Calendar.MINUTE, 0)
        endCalendar.set(Calendar.SECOND, 0)
        endCalendar.set(Calendar.MILLISECOND, 0)
        // Moves the end to midnight of the following day, so an end of 10:00 still admits 23:59
        // that day. The range is half-open: start inclusive, that midnight exclusive.
        endCalendar.add(Calendar.DAY_OF_YEAR, 1)
        return !date.before(start) && date.before(endCalendar.time)
    }

    /**
     * Seconds from startTime to endTime, negative when end comes first, 0 when either can't be
     * read.
     */
    fun getLongTimeDuration(startTime: String?, endTime: String?): Long {
        val start = parseTime(startTime) ?: return 0
        val end = parseTime(endTime) ?: return 0
        // Integer division truncates toward zero, so 1500 ms gives 1 and −1500 ms gives −1.
        return (end.time - start.time) / 1000
    }

    /**
     * The length from startTime to endTime as getDurationStr writes it, e.g. 90 minutes gives
     * 1.5小时.
     */
    fun getTimeDuration(startTime: String, endTime: String): String =
        getDurationStr((getLongTimeDuration(startTime, endTime) / 60).toInt())

    /**
     * The weekday of the time, 1 for Monday through 7 for Sunday; null when it can't be read.
     */
    fun getWeekNumberByTime(time: String?): Int? {
        val date = parseTime(time) ?: return null
        val calendar = Calendar.getInstance()
        calendar.time = date
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
        // Converts Calendar's Sunday-first numbering to Monday-first: Sunday (1) becomes 7, Monday
        // (2) becomes 1 and Saturday (7) becomes 6.
        return if (weekDay == Calendar.SUNDAY) 7 else weekDay - 1
    }

    /**
     * "yyyy-MM-dd" of a full time.
     */
    fun formatWholeToDate(time: String?): String {
        // Accepts any of parseTime's three patterns; unreadable input gives "".
        val date = parseTime(time) ?: return ""
        return SimpleDateFormat("yyyy-MM-dd").format(date)
    }

    /**
     * "HH:mm" of a full time.
     */
    fun formatWholeToHHMM(time: String?): String {
        // Date-only input parses as midnight, so it gives 00:00.
        val date = parseTime(time) ?: return ""
        return SimpleDateFormat("HH:mm").format(date)
    }

    /**
     * "M月d日星期X", e.g. 5月3日星期五; "" when the time can't be read.
     */
    fun getMDWeekStr(time: String?): String {
        val date = parseTime(time) ?: return ""
        val calendar = Calendar.getInstance()
        calendar.time = date
        // No space between the day and the weekday, unlike getMDAndWeekStr.
        return "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日" +
            getWeekDayStr(calendar.get(Calendar.DAY_OF_WEEK))
    }

    /**
     * "M月d日 星期X", the date and weekday of a course start.
     */
    fun getMDAndWeekStr(time: String?): String {
        val date = parseTime(time) ?: return ""
        val calendar = Calendar.getInstance()
        calendar.time = date
        return "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日 " +
            getWeekDayStr(calendar.get(Calendar.DAY_OF_WEEK))
    }

    /**
     * "M月d日星期X·H:mm", as getMDWeekHMStr; null when the time is null.
     */
    fun getMDHMWeekHMStr(time: String?): String? = getMDWeekHMStr(time)

    /**
     * "M.d", e.g. 5.3; "" when the time can't be read.
     */
    fun getShortMDStr(time: String?): String {
        val date = parseTime(time) ?: return ""
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Month and day are unpadded, so the 3rd of May reads 5.3.
        return "${calendar.get(Calendar.MONTH) + 1}.${calendar.get(Calendar.DAY_OF_MONTH)}"
    }

    /**
     * "HH:mm" that many minutes after hourMinute ("HH:mm"), wrapping past midnight; null when it
     * can't be read.
     */
    fun shortAddMin(hourMinute: String, minutes: Int): String? {
        // Unlike parseTime, this formatter stays lenient, so an hour of 25 rolls over to 01
        // instead of failing.
        val format = SimpleDateFormat("HH:mm")
        return try {
            val calendar = Calendar.getInstance()
            calendar.time = format.parse(hourMinute)
            // The parsed HH:mm sits on the formatter's default day, so only the clock matters.
            // 23:50 plus 20 gives 00:10, and negative minutes wrap backward.
            calendar.add(Calendar.MINUTE, minutes)
            format.format(calendar.time)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * The time that many minutes after startTime: first in full ("yyyy-MM-dd HH:mm:ss"), second
     * as "HH:mm" to show; null when startTime can't be read.
     */
    fun addMinReturnHM(startTime: String?, minutes: Int): Pair<String, String>? {
        // Either result comes from the same shifted Calendar, so the two always describe one
        // instant.
        val date = parseTime(startTime) ?: return null
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MINUTE, minutes)
        return Pair(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.time),
            SimpleDateFormat("HH:mm").format(calendar.time)
        )
    }

    /**
     * The date ("yyyy-MM-dd") that many days after date; null when it can't be read.
     */
    fun addDayShortFormat(date: String, days: Int): String? {
        // The formatter is lenient, so an out-of-range month or day rolls into the next month or
        // year instead of returning null.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return try {
            val calendar = Calendar.getInstance()
            calendar.time = format.parse(date)
            calendar.add(Calendar.DAY_OF_YEAR, days)
            format.format(calendar.time)
        } catch (e: ParseException) {
            null
        }
    }
}
