/*
 * Enters the live classroom for a schedule added to the server's course_schedules table, with
 * start and end times relative to now. It checks three outcomes. A class in progress plays its
 * stream. A class not yet started counts down and asks for the stream once the start passes. A
 * finished class shows a notice and closes. enter returns the schedule map it stored, so a test
 * can change its times mid-test and later server reads see the change.
 */
package com.dalvator.teacher.modules.rtmp

import android.os.Looper
import android.widget.TextView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.platform.navigation.Navigator
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LiveClassRTMPActivityTest {

    private lateinit var driver: AppDriver

    @Before
    fun setUp() {
        driver = AppDriver()
    }

    @After
    fun tearDown() {
        driver.close()
    }

    /**
     * Formats now plus minutesFromNow minutes in the layout the schedule rows use; for example,
     * -10 gives ten minutes ago. The Long literal makes the product a Long.
     */
    private fun time(minutesFromNow: Int) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + minutesFromNow * 60_000L))

    /** A schedule of the seeded teacher from [startMinutes] to [endMinutes] from now, entered as the teaching centre does. */
    private fun enter(startMinutes: Int, endMinutes: Int): Pair<LiveClassRTMPActivity, MutableMap<String, Any?>> {
        val main = driver.loginAsTeacher()
        val schedule = linkedMapOf<String, Any?>("course_id" to "900", "course_schedule_id" to "901",
            "course_time" to time(startMinutes), "course_end_time" to time(endMinutes), "course_duration" to "60")
        driver.server.store.table("course_schedules").add(schedule)
        Navigator.showLiveClassRTMPActivity(main, "900", "901")
        // The activity is looked up in driver.started rather than driver.current, so it is found
        // even when it is not the current screen.
        driver.runUntil { driver.started.any { it is LiveClassRTMPActivity } }
        return driver.started.first { it is LiveClassRTMPActivity } as LiveClassRTMPActivity to schedule
    }

    private fun LiveClassRTMPActivity.player() = findViewById<LiveClassRTMPlayer>(R.id.videoPlayer)!!

    private fun LiveClassRTMPActivity.notice() = findViewById<TextView>(R.id.noInPlayBackgroundTV)!!

    @Test
    fun aClassInProgressPlaysItsStream() {
        val (activity, _) = enter(-10, 50)
        driver.runUntil { activity.player().currentState == GSYVideoView.CURRENT_STATE_PLAYING }
        // The lecturer's schedule detail must have been requested for schedule 901.
        assertTrue(driver.server.received.any {
            it.path == "biz_hq/edu/v2/courses/getCourseScheduleDetailForLecturer" && it.param("courseScheduleID") == "901"
        })
        assertTrue(activity.player().isPlaying())
        assertTrue(!activity.notice().isShown)
    }

    @Test
    fun aClassNotStartedCountsDownThenAsksForTheStreamAgain() {
        val (activity, schedule) = enter(30, 90)
        driver.runUntil { activity.notice().text.isNotEmpty() }
        // A start 30 minutes ahead makes the countdown begin at 30 minutes left.
        assertTrue(activity.notice().text.toString(), activity.notice().text.startsWith("距离直播开始剩余30分"))
        // No live stream is asked for while the class has not started.
        assertTrue(driver.server.received.none { it.path == "biz_hq/edu/courses/getScheduleLiveStream" })
        // The returned map is the stored row, so moving course_time one minute into the past makes
        // later reads see a class already begun.
        schedule["course_time"] = time(-1)
        // Advances the main looper 31 minutes, past the 30-minute countdown, so the screen's timed
        // work comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        driver.runUntil { activity.player().currentState == GSYVideoView.CURRENT_STATE_PLAYING }
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/courses/getScheduleLiveStream" })
        assertTrue(!activity.notice().isShown)
    }

    @Test
    fun aFinishedClassSaysSoAndCloses() {
        val (activity, _) = enter(-90, -30)
        driver.runUntil { activity.notice().text.isNotEmpty() }
        assertEquals("直播已结束,即将退出教室", activity.notice().text.toString())
        // The notice appears while the activity is still open.
        assertTrue(!activity.isFinishing)
        driver.run(5500)
        // Only after 5500 of driver run time is the activity finishing, so the close is delayed
        // after the notice.
        assertTrue(activity.isFinishing)
    }
}
