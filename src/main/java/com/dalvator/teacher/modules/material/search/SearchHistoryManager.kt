/*
 * Keeps recent search terms in memory and persists them as a JSON list of strings in KV storage.
 * init() loads the stored list, and getHistoryItems() calls it lazily on first use.
 * addSearchItem() and clearAll() change that shared list and write it back at once.
 */
package com.dalvator.teacher.modules.material.search

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson

object SearchHistoryManager {
    private const val KEY_SEARCH_HISTORY = "KEY_SEARCH_HISTORY"
    private const val MAX_SAVE_COUNT = 20
    private var mHistoryItems: ArrayList<String>? = null



    fun init() {
        if (mHistoryItems == null) {
            mHistoryItems = ArrayList<String>()
        }
        mHistoryItems!!.clear()
        val historyString: String = KV.get(KEY_SEARCH_HISTORY, "")
        if (historyString.isNotEmpty()) {
            var list: List<String>? = null
            // A stored value that fails to parse is swallowed, leaving the history empty.
            try {
                val type = object : TypeToken<List<String>>() {}.type
                list = Gson().fromJson(historyString, type)
            } catch (e: Exception) {
            }
            if (list.isNullOrEmpty()) {
                return
            }
            mHistoryItems!!.addAll(list)
        }
    }

    fun getHistoryItems(): ArrayList<String> {
        if (mHistoryItems == null) {
            init()
        }
        return mHistoryItems!!
    }

    fun addSearchItem(searchText: String): ArrayList<String> {
        val array = getHistoryItems()
        val count = array.size
        // Removing an existing copy first moves a repeated term to the front instead of storing it
        // twice.
        for (index in 0 until count) {
            val item = array[index]
            if (searchText == item) {
                array.removeAt(index)
                break
            }
        }
        array.add(0, searchText)
        // Each call adds only one item, so dropping the last one keeps at most MAX_SAVE_COUNT; a
        // 21st term pushes out the oldest.
        if (array.size > MAX_SAVE_COUNT) {
            array.removeAt(array.size-1)
        }
        saveSearchItems()
        return array
    }

    private fun saveSearchItems() {
        if (mHistoryItems != null) {
            KV.set(KEY_SEARCH_HISTORY, mHistoryItems!!.toJson())
        }
    }

    fun clearAll() {
        val array = getHistoryItems()
        array.clear()
        mHistoryItems = array
        saveSearchItems()
    }
}
