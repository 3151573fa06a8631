/*
 * Keeps course search texts in most-recent-first order, capped at 20, both in memory and as a JSON
 * string array under one KV key. getHistoryItems calls init on first use to load the stored list.
 * addSearchItem and clearAll change the shared list and write it back straight away.
 * getHistoryItems returns the live list itself, so any change a caller makes to it is saved on the
 * next write.
 */
package com.dalvator.teacher.modules.management.course

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson

object CourseSearchHistoryManager {

    private const val MAX_SAVE_COUNT = 20

    private const val KEY_SEARCH_COURSE_HISTORY = "SearchCourseHistoryManager"

    private var mHistoryItems: ArrayList<String>? = null

    /**
     * Clears and reloads from storage each time it is called; unparsable JSON is swallowed and
     * leaves the list empty.
     */
    fun init() {
        if (mHistoryItems == null) {
            mHistoryItems = arrayListOf()
        }
        mHistoryItems?.clear()

        val localHistoryItems = KV.get(KEY_SEARCH_COURSE_HISTORY, "") ?: ""
        if (localHistoryItems.isNotEmpty()) {
            var localList: List<String>? = null
            try {
                val type = object : TypeToken<List<String>>() {}.type
                localList = Gson().fromJson<List<String>>(localHistoryItems, type)

            } catch (e: Exception) {
            }
            if (!localList.isNullOrEmpty()) {
                mHistoryItems?.addAll(localList)
            }
        }
    }

    fun getHistoryItems(): ArrayList<String> {
        if (mHistoryItems == null) {
            init()
        }
        return mHistoryItems!!
    }

    /**
     * A repeated search moves to the front instead of being duplicated, for example adding "b" to
     * ["a","b","c"] gives ["b","a","c"].
     */
    fun addSearchItem(searchText: String): ArrayList<String> {

        val historyItems = getHistoryItems()
        var sameItemIndex: Int? = null
        val historyItemsCount = historyItems.size
        var index = 0
        while (index < historyItemsCount) {
            if (searchText == historyItems[index]) {
                sameItemIndex = index
                break
            }
            index += 1
        }

        if (sameItemIndex != null) {
            historyItems.removeAt(sameItemIndex)
        }

        //插入最新的搜索记录到第一个位置
        historyItems.add(0, searchText)

        // A single removal is enough because each call adds only one entry; with 20 stored, adding
        // a new text drops the oldest last entry.
        if (historyItems.size > MAX_SAVE_COUNT) {
            // 最多保存20条
            historyItems.removeAt(historyItems.size - 1)
        }

        saveSearchItems()

        return historyItems
    }

    private fun saveSearchItems() {
        if (mHistoryItems != null) {
            KV.set(KEY_SEARCH_COURSE_HISTORY, mHistoryItems!!.toJson())
        }
    }

    /**
     * 清空全部历史搜索记录
     */
    fun clearAll() {
        val historyItems = getHistoryItems()
        historyItems.clear()
        mHistoryItems = historyItems
        saveSearchItems()
    }

}
