// Stand-in for com.othershe.calendarview: date helpers.
package com.othershe.calendarview.utils;

import java.util.Calendar;

public class CalendarUtil {
    /** Today as [year, month (1-12), day]. */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /** "2020.3" or "2020.3.15" as [year, month, day]; a missing day is 1. */
    public static int[] strToArray(String date) {
        String[] parts = date.split("\\.");
        int[] result = new int[]{0, 1, 1};
        for (int i = 0; i < parts.length && i < 3; i++) result[i] = Integer.parseInt(parts[i].trim());
        return result;
    }

    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 0 for Sunday .. 6 for Saturday, of the month's first day. */
    public static int getFirstWeekOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
