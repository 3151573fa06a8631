/*
 * Checks the key-based fan-out of ObservableManager. A notify reaches only the observers
 * registered under its key, and removeObserver stops any further delivery to that observer.
 */
package com.dalvator.common

import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import org.junit.Assert.assertEquals
import org.junit.Test

class ObservableManagerTest {

    private class Recorder : ObserverFunction<Any> {
        val received = ArrayList<Pair<String, Any>>()
        override fun observerFunction(key: String, data: Any) {
            received.add(key to data)
        }
    }

    @Test
    fun notifyReachesOnlyTheObserversOfThatKeyUntilRemoved() {
        val courses = Recorder()
        val other = Recorder()
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", courses)
        // The same observer is registered twice under one key, yet each notify still reaches it
        // once, as the one-element list below requires.
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", courses)
        ObservableManager.get<Any>().registerObserver("KEY_LOGIN_OUT", other)

        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        assertEquals(listOf("KEY_REFRESH_COURSE_LIST" to true), courses.received)
        assertEquals(0, other.received.size)

        ObservableManager.get().removeObserver(courses)
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", false)
        assertEquals(1, courses.received.size)

        // The other observer never receives anything, but it is still removed so it does not stay
        // registered for later tests.
        ObservableManager.get().removeObserver(other)
    }
}
