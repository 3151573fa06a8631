package com.dalvator.common.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.reflect.typeOf

/**
 * Calls body with each value while the owner is active. Null reaches body only where the LiveData is
 * declared to hold it (MutableLiveData<X?>): the view models post null there as an answer ("none found").
 */
inline fun <reified T> LifecycleOwner.observe(liveData: LiveData<T>, noinline body: (T) -> Unit) {
    // Not `null is T`: that is folded to true before T is known.
    val nullIsAnswer = typeOf<T>().isMarkedNullable
    liveData.observe(this, Observer { if (it != null || nullIsAnswer) body(it) })
}

@JvmName("observeOf")
inline fun <reified T> observe(owner: LifecycleOwner, liveData: LiveData<T>, noinline body: (T) -> Unit) {
    owner.observe(liveData, body)
}
