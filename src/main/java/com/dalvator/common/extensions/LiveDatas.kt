package com.dalvator.common.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Calls body with each value while the owner is active, null too: the view models post null as an
 * answer ("none found", "no students"), and their handlers take it.
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) {
    liveData.observe(this, Observer(body))
}

@JvmName("observeOf")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, body: (T) -> Unit) {
    owner.observe(liveData, body)
}
