package com.dalvator.common.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Calls body with each non-null value while the owner is active.
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T & Any) -> Unit) {
    liveData.observe(this, Observer { it?.let(body) })
}

@JvmName("observeOf")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, body: (T & Any) -> Unit) {
    owner.observe(liveData, body)
}
