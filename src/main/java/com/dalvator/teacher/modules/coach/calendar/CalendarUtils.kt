/*
 * Turns yyyyMM integers into month-calendar data: the day count, the weekday of the 1st, and a
 * zero-padded, Sunday-first grid of day numbers in rows of seven. It also gives the current month
 * and day as numbers.
 */
package com.dalvator.teacher.modules.coach.calendar

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

object CalendarUtils {

    /**
     * 获取用户选择月份的天数
     */
    fun getMonthLastDay(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        // Calendar months are zero-based, so 1–12 is shifted down by one.
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DATE, 1)// 把日期设置为当月第一天
        // roll changes DATE without carrying into the month, so from day 1 it wraps to the last
        // day; February 2024 gives 29.
        calendar.roll(Calendar.DATE, -1)// 日期回滚一天，也就是最后一天
        return calendar.get(Calendar.DATE)
    }

    /**
     * 根据日期取得对应周数 1--7
     */
    fun getWeekDay(time: String): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val cd = Calendar.getInstance()
        try {
            cd.setTime(sdf.parse(time))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Gives 1 for Sunday through 7 for Saturday; if parsing fails, today's weekday is
        // returned.
        return cd.get(Calendar.DAY_OF_WEEK)// 获取星期
    }

    /**
     * 根据 参数 如201906 得到yyyy-MM-dd 00:00:00
     */
    fun getCurrMonthFirstDayDataStr(monthNumStr: String): String {

        // Needs at least six characters; "201906" gives "2019-06-01 00:00:00".
        return StringBuffer().append(monthNumStr.substring(0, 4)).append("-")
            .append(monthNumStr.substring(4, 6))
            .append("-01 00:00:00").toString()

    }

    /**
     * 通过传入的年月（如201912）得到该月日历集合
     */
    fun getMonthDayListByDateNum(dateNum: Int): ArrayList<Int> {
        val daysCollect = ArrayList<Int>(35)
        val year = dateNum / 100
        val month = dateNum % 100

        /**获取用户选择月份的天数*/
        val dayNum: Int = getMonthLastDay(year, month)
        val dayOfWeek: Int = getWeekDay("$year-$month-1")
        // If the 1st is a Wednesday (4), three leading zeros fill Sunday to Tuesday.
        for (j in 2..dayOfWeek) {
            daysCollect.add(0)
        }
        for (j in 1..dayNum) {
            daysCollect.add(j)
        }
        /**确保 %7=0*/
        while (daysCollect.size % 7 != 0) {
            daysCollect.add(0)
        }

        return daysCollect
    }

    /**
     * 得到当前yyyyMM
     */
    fun getCurrentMonthNum(): Int {
        val calendar = Calendar.getInstance();
        // December 2019 gives 201912.
        return calendar.get(Calendar.YEAR) * 100 + (calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * 得到当前yyyyMMdd
     */
    fun getCurrentDayNum(): Int {
        val calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(
            Calendar.DATE
        );
    }
}
