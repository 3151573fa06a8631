/*
 * Checks CourseSearchHistoryManager, whose state outlives a single test. That is why each test
 * starts with clearAll and Koin is stopped afterwards. Entries go in through addSearchItem and
 * come back from getHistoryItems, while init reloads them as a restart would.
 */
package com.dalvator.teacher.modules.management.course

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The search history of SearchClassCourseActivity: newest first, no repeats, at most 20 entries,
 * kept across starts.
 */
@RunWith(RobolectricTestRunner::class)
class CourseSearchHistoryManagerTest {

    @After
    fun tearDown() = stopKoin()

    @Before
    fun clear() {
        CourseSearchHistoryManager.clearAll()
    }

    @Test
    fun repeatedSearchMovesToFrontAndOldestDropsAfterTwenty() {
        CourseSearchHistoryManager.addSearchItem("语文")
        CourseSearchHistoryManager.addSearchItem("数学")
        // Adding "语文" again moves it ahead of "数学" instead of listing it twice.
        CourseSearchHistoryManager.addSearchItem("语文")
        assertEquals(listOf("语文", "数学"), CourseSearchHistoryManager.getHistoryItems())

        (1..21).forEach { CourseSearchHistoryManager.addSearchItem("课$it") }
        // With "语文" and "数学" stored, 21 more adds make 23 entries. Keeping the newest 20 drops
        // both of them and 课1, which leaves 课21 first and 课2 last.
        val items = CourseSearchHistoryManager.getHistoryItems()
        assertEquals(20, items.size)
        assertEquals("课21", items.first())
        assertEquals("课2", items.last())
    }

    @Test
    fun historyIsReadBackAfterRestartAndClearingIsKept() {
        CourseSearchHistoryManager.addSearchItem("英语")
        CourseSearchHistoryManager.addSearchItem("1024")
        // init reads back what was stored, and the newest-first order survives the reload.
        CourseSearchHistoryManager.init()
        assertEquals(listOf("1024", "英语"), CourseSearchHistoryManager.getHistoryItems())

        CourseSearchHistoryManager.clearAll()
        // After clearAll, init finds nothing, so clearing is stored as well.
        CourseSearchHistoryManager.init()
        assertEquals(emptyList<String>(), CourseSearchHistoryManager.getHistoryItems())
    }
}
