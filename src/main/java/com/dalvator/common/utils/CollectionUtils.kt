package com.dalvator.common.utils

object CollectionUtils {

    fun isNotEmpty(collection: Collection<*>?): Boolean = !collection.isNullOrEmpty()

    /**
     * Whether index is a valid position in the list.
     */
    fun isInList(list: List<*>?, index: Int): Boolean = list != null && index >= 0 && index < list.size
}
