/*
 * Checks how MyRefreshView gates pull-to-refresh, using synthetic touch streams built by pull. A
 * short drag does not refresh, and a long one calls onRefresh once. Another pull while refreshing
 * fires nothing until stopRefresh, and setPullRefreshEnable(false) turns the gesture off. The
 * RecyclerView child gives the view content to pull, once setContentView and an idle looper have
 * laid it out.
 */
package com.dalvator.common.view

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyRefreshViewTest {

    @After
    fun tearDown() = stopKoin()


    /** Lists reload when pulled down far enough, once, and only while pull-to-refresh is on. */
    @Test
    fun pullingDownPastTheHeaderRefreshesOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val refreshView = MyRefreshView(activity)
        refreshView.addView(RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.setContentView(refreshView)
        // Idling lets the pending layout pass run, so the views have sizes before any touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle()
        var refreshes = 0
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshes++
            }
        })

        // A 20 px pull must not reach the refresh threshold, while 400 px must.
        pull(refreshView, 20f)
        assertEquals(0, refreshes)
        pull(refreshView, 400f)
        assertEquals(1, refreshes)
        pull(refreshView, 400f)
        assertEquals("no second refresh until stopRefresh", 1, refreshes)
        refreshView.stopRefresh()
        refreshView.setPullRefreshEnable(false)
        pull(refreshView, 400f)
        assertEquals(1, refreshes)
    }
}

/** Pulls [view] down by [distance] pixels and lets go, as a finger does. */
fun pull(view: ViewGroup, distance: Float) {
    // All events share one timestamp; only y changes. The first move covers 30 px, and the second
    // takes y to 10 + distance, for example 410 for 400. UP is sent at that same point, so the
    // release happens at full pull.
    val time = SystemClock.uptimeMillis()
    fun event(action: Int, y: Float) = MotionEvent.obtain(time, time, action, 100f, y, 0)
    view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10f))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 40f))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10f + distance))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10f + distance))
}
