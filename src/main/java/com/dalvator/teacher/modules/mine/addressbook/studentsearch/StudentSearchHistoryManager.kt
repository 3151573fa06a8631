/*
 * Keeps a newest-first list of up to 20 search strings, stored as JSON under a single KV key. The
 * list loads on the first getHistoryItems call. Each add or clear rewrites the stored JSON, and
 * callers get the same mutable list the object holds.
 */
package com.dalvator.teacher.modules.mine.addressbook.studentsearch

import com.google.gson.Gson
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson

object StudentSearchHistoryManager {
    /**
     * Null means the history has not been loaded yet.
     */
    private var mHistoryItems: ArrayList<String>? = null
    private const val MAX_SAVE_COUNT = 20
    private const val KEY_SEARCH_HISTORY = "StudentSearchHistoryManager"

    /**
     * Calling this again replaces the in-memory list with the stored one; an empty or unparsable
     * stored value leaves it empty.
     */
    fun init() {
        if (null == mHistoryItems) {
            mHistoryItems = ArrayList<String>()
        }
        mHistoryItems!!.clear()
        val json = KV.get(KEY_SEARCH_HISTORY, "")
        if (json.length>0) {
            var items: List<String>? = null
            try {
                val type = StringListTypeToken().type
                items = Gson().fromJson(json, type)
            } catch (e: Exception) {
                // malformed stored history is ignored
            }
            if (items != null && items.isNotEmpty()) {
                mHistoryItems!!.addAll(items)
            }
        }
    }

    fun getHistoryItems(): ArrayList<String> {
        if (null == mHistoryItems) {
            init()
        }
        return mHistoryItems!!
    }

    /**
     * Only the first match is removed, so a repeat moves to the front: [a, b, c] plus "b" becomes
     * [b, a, c].
     */
    fun addSearchItem(searchText: String): ArrayList<String> {
        val items = getHistoryItems()
        val len = items.size

        for (i in 0 until len) {
            if (searchText == items[i]) {
                items.removeAt(i)
                break
            }
        }

        items.add(0, searchText)
        // Once the list holds 20 entries, a new string pushes it to 21, and the oldest one at the
        // end is dropped.
        if (items.size > MAX_SAVE_COUNT) {
            items.removeAt(items.size - 1)
        }

        saveSearchItems()
        return items
    }

    private fun saveSearchItems() {
        if (null != mHistoryItems) {
            KV.set(KEY_SEARCH_HISTORY, mHistoryItems!!.toJson())
        }
    }

    /**
     * Clears in place, so lists returned earlier become empty too.
     */
    fun clearAll() {
        val items = getHistoryItems()
        items.clear()
        mHistoryItems = items
        saveSearchItems()
    }
}
