package com.dalvator.teacher.modules.tool.video

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.find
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
        val video = mutableMapOf<String, Any?>(
            "video_id" to "6001", "user_id" to StartRoutes.SEEDED_USER_ID, "video_name" to "力的分解",
            "file_url" to driver.server.baseUrl + "uploads/6001.mp4", "updated_at" to "2026-12-16 20:00:00",
            "process_state" to "2", "share_url" to "", "preview_image" to null
        )
        driver.server.store.table("micro_videos").add(video)
        val main = driver.loginAsTeacher()
        driver.runUntil { main.findViewById<View>(R.id.menuContainerLayout2) != null }
        main.findViewById<View>(R.id.menuContainerLayout2)!!.performClick()
        driver.runUntil { driver.current is VideoManageAllVideoListActivity && driver.find("力的分解") != null }

        driver.current!!.findViewById<View>(R.id.moreMenuIV)!!.performClick()
        driver.runUntil { driver.dialog?.findViewById<View>(R.id.serviceVideoRenameLayout)?.isShown == true }
        driver.dialog!!.findViewById<View>(R.id.serviceVideoRenameLayout).performClick()
        driver.runUntil { driver.dialog?.findViewById<EditText>(R.id.editContentEditText) != null }
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("力的合成")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()

        driver.runUntil { driver.find("力的合成") != null }
        assertEquals("力的合成", video["video_name"])
        driver.click("力的合成")
        driver.runUntil { driver.current is VideoPlayerNewActivity }
        assertEquals("力的合成", driver.current!!.findViewById<TextView>(R.id.courseNameTextView)!!.text.toString())
    }
}
