package com.dalvator.common.utils

import com.google.gson.Gson

/**
 * Turns lists into the JSON text and id lists that requests send.
 */
object JsonUtils {

    private val gson = Gson()

    /**
     * A JSON array of the strings that transform gives, e.g. ["1","2"]; null for a null list.
     */
    fun <T> toArrayStr(list: List<T>?, transform: (T) -> String?): String? {
        return list?.let { gson.toJson(it.map { item -> transform(item) ?: "" }) }
    }

    /**
     * A JSON array of the JSON values that transform writes, put in as they are, e.g. [1,2] or
     * [{"userID":1}]; null for a null list.
     */
    fun <T> toArrayStr2(list: List<T>?, transform: (T) -> String?): String? {
        return list?.joinToString(",", "[", "]") { transform(it) ?: "" }
    }

    /**
     * The strings that transform gives, null for a null list.
     */
    fun <T> toStringList(list: List<T>?, transform: (T) -> String?): ArrayList<String>? {
        return list?.mapTo(ArrayList()) { transform(it) ?: "" }
    }
}
