/*
 * Tests SearchHistoryManager, whose state is static and survives from one test to the next. For
 * that reason, setUp initialises BaseCommonContext with the Robolectric application, calls init
 * and empties the list. One test fills twenty entries, repeats one and adds a new one. The other
 * adds two entries, calls init again and expects them read back newest first.
 */
package com.dalvator.teacher.modules.material.search

import org.junit.After
import org.koin.core.context.stopKoin
import com.dalvator.common.BaseCommonContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The search screen's history: newest first, no repeats, at most twenty, kept across starts.
 */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryManagerTest {

    @After
    fun tearDown() = stopKoin()

    @Before
    fun setUp() {
        BaseCommonContext.init(RuntimeEnvironment.getApplication())
        SearchHistoryManager.init()
        // The list is emptied in place, so entries from an earlier test do not count here.
        SearchHistoryManager.getHistoryItems().clear()
    }

    @Test
    fun aRepeatedSearchMovesToTheFrontAndTheOldestFallsOffPastTwenty() {
        (1..20).forEach { SearchHistoryManager.addSearchItem("word$it") }
        // After word1 through word20, word20 is at index 0 and word5 at index 15. Re-adding word5
        // moves it to index 0 without a duplicate, and the size stays 20.
        SearchHistoryManager.addSearchItem("word5")
        assertEquals(20, SearchHistoryManager.getHistoryItems().size)
        assertEquals("word5", SearchHistoryManager.getHistoryItems()[0])
        assertEquals(1, SearchHistoryManager.getHistoryItems().count { it == "word5" })

        // A 21st distinct entry pushes the oldest one, word1 at index 19, off the end.
        SearchHistoryManager.addSearchItem("new")
        val items = SearchHistoryManager.getHistoryItems()
        assertEquals(20, items.size)
        assertEquals("new", items[0])
        assertEquals(false, items.contains("word1"))
    }

    @Test
    fun theHistoryIsReadBackFromStorageOnTheNextStart() {
        SearchHistoryManager.addSearchItem("分数")
        SearchHistoryManager.addSearchItem("几何")
        // Calling init again reloads from storage. The two entries come back as 几何 then 分数, newest
        // first.
        SearchHistoryManager.init()
        assertEquals(listOf("几何", "分数"), SearchHistoryManager.getHistoryItems().toList())
    }
}
