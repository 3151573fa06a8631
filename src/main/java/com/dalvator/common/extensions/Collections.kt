/*
 * Copies SparseArray or Map values into a new ArrayList; SparseArray indexes run in ascending key
 * order.
 */
package com.dalvator.common.extensions

import android.util.SparseArray

/**
 * The values in key order.
 */
fun <T> SparseArray<T>.toArrayList(): ArrayList<T> {
    val list = ArrayList<T>(size())
    for (i in 0 until size()) {
        list.add(valueAt(i))
    }
    return list
}

fun <K, V> Map<K, V>.valueToList(): ArrayList<V> = ArrayList(values)
