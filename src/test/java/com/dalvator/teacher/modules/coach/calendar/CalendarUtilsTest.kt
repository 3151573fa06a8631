package com.dalvator.teacher.modules.coach.calendar

import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The month grid of the calendar page: blank cells before the 1st in a Sunday-first week, every
 * day of the month, and blank cells up to a whole week.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarUtilsTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun monthGridStartsOnTheFirstsWeekdayAndFillsWholeWeeks() {
        // 1 February 2024 is a Thursday, and 2024 is a leap year.
        val february = CalendarUtils.getMonthDayListByDateNum(202402)
        assertEquals(listOf(0, 0, 0, 0, 1), february.take(5))
        assertEquals(29, february.maxOrNull())
        assertEquals(35, february.size)

        // 1 June 2019 is a Saturday: six blanks, then 30 days, padded to six weeks.
        val june = CalendarUtils.getMonthDayListByDateNum(201906)
        assertEquals(6, june.indexOf(1))
        assertEquals(30, june.maxOrNull())
        assertEquals(42, june.size)
        assertEquals(0, june.last())

        // 1 September 2019 is a Sunday: no blank before the 1st.
        assertEquals(1, CalendarUtils.getMonthDayListByDateNum(201909).first())
    }

    @Test
    fun monthLengthFollowsLeapYears() {
        assertEquals(28, CalendarUtils.getMonthLastDay(2023, 2))
        assertEquals(29, CalendarUtils.getMonthLastDay(2000, 2))
        assertEquals(31, CalendarUtils.getMonthLastDay(2019, 12))
    }

    @Test
    fun monthNumberGivesTheFirstDayAtMidnight() {
        assertEquals("2019-06-01 00:00:00", CalendarUtils.getCurrMonthFirstDayDataStr("201906"))
    }
}
