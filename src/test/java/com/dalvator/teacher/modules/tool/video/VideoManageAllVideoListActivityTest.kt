/*
 * Seeds the driver's server with micro-course rows for the seeded user, logs in and opens the list
 * from the management tab. The first test renames the only video through its menu dialog, checks
 * that the change reached the stored row, then plays the video and checks the player title. The
 * second test uploads 5 videos, opens the list, adds 20 more, simulates a pull-down gesture and
 * then scrolls to the last one added.
 */
package com.dalvator.teacher.modules.tool.video

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.scrollTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The teacher's micro-course videos from the management tab: one renamed on the stand-in, then played. */
@RunWith(RobolectricTestRunner::class)
class VideoManageAllVideoListActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun serverVideoIsRenamedAndPlayed() {
        // A mutable map, so the test can later read the server's change straight from this same
        // object.
        val video = mutableMapOf<String, Any?>(
            "video_id" to "6001", "user_id" to StartRoutes.SEEDED_USER_ID, "video_name" to "力的分解",
            "file_url" to driver.server.baseUrl + "uploads/6001.mp4", "updated_at" to "2026-12-16 20:00:00",
            "process_state" to "2", "share_url" to "", "preview_image" to null
        )
        // Added before login, so the list's first fetch already contains it.
        driver.server.store.table("micro_videos").add(video)
        val main = driver.loginAsTeacher()
        // The main screen's menu appears asynchronously; clicking before it exists would throw on
        // the !!.
        driver.runUntil { main.findViewById<View>(R.id.menuContainerLayout2) != null }
        main.findViewById<View>(R.id.menuContainerLayout2)!!.performClick()
        driver.runUntil { driver.current is VideoManageAllVideoListActivity && driver.find("力的分解") != null }

        // With a single video, the first moreMenuIV found in the activity belongs to that video's
        // row.
        driver.current!!.findViewById<View>(R.id.moreMenuIV)!!.performClick()
        // Waits until the rename entry is actually visible in the dialog, not just present in it.
        driver.runUntil { driver.dialog?.findViewById<View>(R.id.serviceVideoRenameLayout)?.isShown == true }
        driver.dialog!!.findViewById<View>(R.id.serviceVideoRenameLayout).performClick()
        // Choosing rename brings up a dialog with a text field, and this waits for that switch.
        driver.runUntil { driver.dialog?.findViewById<EditText>(R.id.editContentEditText) != null }
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("力的合成")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()

        driver.runUntil { driver.find("力的合成") != null }
        // The store keeps the very map added above, so the server's update shows up in video
        // itself.
        assertEquals("力的合成", video["video_name"])
        driver.click("力的合成")
        // Tapping the row opens VideoPlayerNewActivity, and its title has to show the renamed
        // video.
        driver.runUntil { driver.current is VideoPlayerNewActivity }
        assertEquals("力的合成", driver.current!!.findViewById<TextView>(R.id.courseNameTextView)!!.text.toString())
    }

    @Test
    fun aRefreshThatBringsAFullPageLetsTheNextPageLoad() {
        // Each call adds a row with video_id 6100+n and the name 视频n; for example, n = 7 gives id
        // 6107 and the file uploads/6107.mp4.
        fun upload(n: Int) = driver.server.store.table("micro_videos").add(mutableMapOf(
            "video_id" to "${6100 + n}", "user_id" to StartRoutes.SEEDED_USER_ID, "video_name" to "视频$n",
            "file_url" to driver.server.baseUrl + "uploads/${6100 + n}.mp4", "updated_at" to "2026-12-16 20:00:00",
            "process_state" to "2", "share_url" to "", "preview_image" to null
        ))
        (1..5).forEach { upload(it) }
        // The first five are seeded before login, so the first load shows them.
        val main = driver.loginAsTeacher()
        driver.runUntil { main.findViewById<View>(R.id.menuContainerLayout2) != null }
        main.findViewById<View>(R.id.menuContainerLayout2)!!.performClick()
        driver.runUntil { driver.current is VideoManageAllVideoListActivity && driver.find("视频5") != null }

        // Twenty more arrive from elsewhere; the teacher pulls the list down to refresh it.
        (6..25).forEach { upload(it) }
        val refreshView = driver.current!!.findViewById<View>(R.id.refreshView)!!
        // One timestamp serves as both the down time and the event time for all four events.
        val time = SystemClock.uptimeMillis()
        // Down at y = 10, moves to 40 and then 410, up at 410: a 400-pixel pull at x = 100,
        // dispatched straight to refreshView.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 410f, MotionEvent.ACTION_UP to 410f).forEach { (action, y) ->
            refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        // No assertion follows; the test relies on scrollTo reaching the row named 视频25, the last
        // one uploaded, after the refresh.
        driver.scrollTo("视频25")
    }
}
