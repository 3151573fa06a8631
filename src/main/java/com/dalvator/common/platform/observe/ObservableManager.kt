package com.dalvator.common.platform.observe

/**
 * The app-wide notice board: observers register under string keys, and notify hands the data to
 * every observer of that key, in the order they registered, on the calling thread.
 */
class ObservableManager<T> private constructor() {

    private val observers = LinkedHashMap<String, MutableList<ObserverFunction<T>>>()

    /**
     * An observer registered twice under one key is told once.
     */
    fun registerObserver(key: String, observer: ObserverFunction<T>) {
        synchronized(observers) {
            val list = observers.getOrPut(key) { ArrayList() }
            if (!list.contains(observer)) {
                list.add(observer)
            }
        }
    }

    /**
     * Removes the observer from every key.
     */
    fun removeObserver(observer: ObserverFunction<T>) {
        synchronized(observers) {
            val iterator = observers.values.iterator()
            while (iterator.hasNext()) {
                val list = iterator.next()
                list.remove(observer)
                if (list.isEmpty()) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Observers may register or remove themselves while being told.
     */
    fun notify(key: String, data: T) {
        val targets = synchronized(observers) { observers[key]?.toList() } ?: return
        targets.forEach { it.observerFunction(key, data) }
    }

    companion object {
        private val instance = ObservableManager<Any>()

        fun get(): ObservableManager<Any> = instance

        @Suppress("UNCHECKED_CAST")
        @JvmName("getTyped")
        fun <T> get(): ObservableManager<T> = instance as ObservableManager<T>
    }
}
