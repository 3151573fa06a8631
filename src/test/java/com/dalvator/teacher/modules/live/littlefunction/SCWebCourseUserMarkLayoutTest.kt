package com.dalvator.teacher.modules.live.littlefunction

import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A web class (one that students watch as a stream) shows its type and how many watch it, as the
 * server counts them.
 */
@RunWith(RobolectricTestRunner::class)
class SCWebCourseUserMarkLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun aWebClassShowsItsTypeAndHowManyWatch() {
        classroom.enter("price_type" to "4", "stream_users" to listOf("40001", "40002", "40003"))
        val activity = classroom.activity

        classroom.driver.runUntil { activity.findViewById<TextView>(R.id.webCourseOnlineNumTV)?.text.toString() == "听课人次:3" }
        assertEquals("微信大班课", activity.findViewById<TextView>(R.id.courseType).text.toString())
    }
}
