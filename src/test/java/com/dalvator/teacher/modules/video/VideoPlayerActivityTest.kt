/*
 * Opens the player on a file URL from the driver's server and waits until the video is playing,
 * then checks the back handling. Full screen turns the activity landscape, and the first back
 * press only returns it to portrait. The player's own back button then finishes the activity.
 */
package com.dalvator.teacher.modules.video

import android.content.pm.ActivityInfo
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.platform.navigation.Navigator
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    private lateinit var driver: AppDriver

    @Before
    fun setUp() {
        driver = AppDriver()
    }

    @After
    fun tearDown() {
        driver.close()
    }

    @Test
    fun playsTheVideoAndBackLeavesFullScreenBeforeClosing() {
        Navigator.showVideoPlayerActivity(driver.loginAsTeacher(), driver.server.baseUrl + "uploads/lesson.mp4")
        // started holds every launched activity, so the player is found whatever activity is
        // current.
        driver.runUntil { driver.started.any { it is VideoPlayerActivity } }
        val activity = driver.started.first { it is VideoPlayerActivity } as VideoPlayerActivity
        val player = activity.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView)!!
        // Waits for CURRENT_STATE_PLAYING before switching to full screen, so the toggle acts on a
        // playing player.
        driver.runUntil { player.currentState == GSYVideoView.CURRENT_STATE_PLAYING }

        player.fullscreenButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // isFinishing is still false, which shows the back press was used up by leaving full
        // screen.
        assertTrue(!activity.isFinishing)
        player.backButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
