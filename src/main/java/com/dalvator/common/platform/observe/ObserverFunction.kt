package com.dalvator.common.platform.observe

/**
 * Receives what ObservableManager.notify sends under each key this observer registered for.
 */
interface ObserverFunction<T> {
    fun observerFunction(key: String, data: T)
}
