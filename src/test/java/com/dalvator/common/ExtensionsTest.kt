package com.dalvator.common

import org.junit.After
import org.koin.core.context.stopKoin
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aSecondTapWithinHalfASecondIsDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setNoDoubleClickCallback { clicks++ }

        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun observeHandsNullOnOnlyWhereTheLiveDataIsDeclaredNullable() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        val searchUser = MutableLiveData<String?>()
        val userName = MutableLiveData<String>()
        val received = ArrayList<String?>()
        owner.observe(searchUser) { received.add(it) }
        owner.observe(userName) { received.add("name $it") }

        searchUser.value = null
        userName.value = null
        userName.value = "王老师"
        assertEquals(listOf(null, "name 王老师"), received)
    }
}
