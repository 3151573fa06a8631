/*
 * Checks KV as a key-value store over the "common_kv" SharedPreferences file, which setUp prepares
 * through BaseCommonContext.init. Values written with KV.set are read both straight from that file
 * and back through KV.get. The type of the default passed to KV.get decides the type returned.
 */
package com.dalvator.common

import org.junit.After
import org.koin.core.context.stopKoin
import android.content.Context
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KVTest {

    @After
    fun tearDown() = stopKoin()

    @Before
    fun setUp() {
        BaseCommonContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun valuesAreKeptInThePreferencesFileAndReadBackInTheDefaultsType() {
        KV.set("name", "Li")
        KV.set("count", 3)
        KV.set("lockedAt", 1700000000123L)
        KV.set("jumped", true)
        KV.set("price", 12.5)

        // A new start reads the same preferences file by name.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("common_kv", Context.MODE_PRIVATE).all
        assertEquals("Li", stored["name"])
        assertEquals(3, stored["count"])

        assertEquals("Li", KV["name", ""])
        // Both the index form KV[key, default] and get(key, default) return the stored value typed
        // as their default.
        assertEquals(3, KV.get("count", 0))
        assertEquals(1700000000123L, KV.get("lockedAt", 0L))
        assertEquals(true, KV.get("jumped", false))
        assertEquals(12.5, KV.get("price", 0.0), 0.0)
        // An Int read with a Long default, and a missing key, as the login lock and counters do.
        assertEquals(3L, KV.get("count", 0L))
        assertEquals(-1, KV.get("missing", -1))
    }

    @Test
    fun clearAndNullRemoveTheKey() {
        KV.set("history", "[\"a\"]")
        KV.clear("history")
        // After clear, get returns the default, as for a key never set.
        assertEquals("", KV.get("history", ""))

        KV.set("courseName", "Maths")
        // Setting null removes the key from the file rather than storing an empty value.
        KV.set("courseName", null)
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("common_kv", Context.MODE_PRIVATE).contains("courseName"))
    }
}
