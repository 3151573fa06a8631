/*
 * Pins the string-in, string-out helpers of TimeUtils to "yyyy-MM-dd HH:mm:ss" inputs and the
 * exact display forms expected back. The cases cover formatting, adding minutes and days across
 * day and year boundaries, and minute differences. They also cover weekday numbering and range
 * checks.
 */
package com.dalvator.common

import com.dalvator.common.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeUtilsTest {

    @Test
    fun courseTimesAreShownAsTheScreensWriteThem() {
        // 2024-05-03 is a Friday.
        assertEquals("5月3日星期五·9:05", TimeUtils.getMDWeekHMStr("2024-05-03 09:05:00"))
        assertEquals("5/3", TimeUtils.getMDSlashStr("2024-05-03 09:05:00"))
        assertEquals("09:05", TimeUtils.formatWholeToHHMM("2024-05-03 09:05:00"))
        assertEquals("2024-05-03", TimeUtils.formatWholeToDate("2024-05-03 09:05:00"))
        // 09:00 to 10:30 is 90 minutes, shown as hours with one decimal.
        assertEquals("1.5小时", TimeUtils.getTimeDuration("2024-05-03 09:00:00", "2024-05-03 10:30:00"))
        assertEquals("45分钟", TimeUtils.getDurationStr(45))
        // 125 seconds is 2 minutes and 5 seconds, each padded to two digits.
        assertEquals("02:05", TimeUtils.formatTime(125))
    }

    @Test
    fun aMinuteUnderTenIsShownWithTwoDigits() {
        assertEquals("9:05", TimeUtils.getMStr("2024-05-03 09:05:00"))
    }

    @Test
    fun addingTimeCarriesIntoTheNextDay() {
        assertEquals("2024-05-04 00:30:00", TimeUtils.addMin("2024-05-03 23:45:00", 45))
        assertEquals("2025-01-01 10:00:00", TimeUtils.addDay("2024-12-31 10:00:00", 1))
        // shortAddMin works on HH:mm alone and wraps past midnight: 23:45 plus 30 minutes is
        // 00:15, with no date to carry into.
        assertEquals("00:15", TimeUtils.shortAddMin("23:45", 30))
        assertEquals(Pair("2024-05-03 10:00:00", "10:00"), TimeUtils.addMinReturnHM("2024-05-03 09:00:00", 60))
        assertEquals(90, TimeUtils.minsBetween("2024-05-03 09:00:00", "2024-05-03 10:30:00"))
    }

    @Test
    fun weekdaysAndRangesFollowTheCallersNumbering() {
        // Sunday is 7 and Monday is 1, unlike java.util.Calendar's numbering that starts at
        // Sunday.
        assertEquals(7, TimeUtils.getWeekNumberByTime("2024-05-05 08:00:00"))
        assertEquals(1, TimeUtils.getWeekNumberByTime("2024-05-06 08:00:00"))
        // The picked end date counts in full.
        assertTrue(TimeUtils.betweenCustomTime("2024-05-01 00:00:00", "2024-05-03 18:00:00", "2024-05-03 00:00:00"))
        // With the third argument at midnight of the 3rd, 18:00 that day is still inside while
        // midnight of the 4th is not.
        assertFalse(TimeUtils.betweenCustomTime("2024-05-01 00:00:00", "2024-05-04 00:00:00", "2024-05-03 00:00:00"))
        assertTrue(TimeUtils.isAfterBaseTime("2024-05-01 00:00:00", "2024-05-01 00:00:01"))
        // A null time gives false rather than throwing.
        assertFalse(TimeUtils.isAfterBaseTime("2024-05-01 00:00:00", null))
    }
}
