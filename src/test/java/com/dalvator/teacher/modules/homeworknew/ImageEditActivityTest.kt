package com.dalvator.teacher.modules.homeworknew

import android.view.MotionEvent
import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.handedInHomework
import com.dalvator.teacher.modules.management.startAndLogin
import com.dalvator.teacher.platform.navigation.Navigator
import me.kareluo.imaging.core.IMGMode
import me.kareluo.imaging.view.IMGView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Homework from the list: its detail with the teacher's note, and a student's image drawn on in the
 * editor, the drawn copy uploaded as the correction.
 */
@RunWith(RobolectricTestRunner::class)
class ImageEditActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    private fun openStudents() {
        Navigator.showHomeworkListPageActivity(driver.startAndLogin())
        driver.click("力的练习")
        driver.runUntil { driver.current is StudentHomeworkListActivity }
    }

    @Test
    fun detailShowsTheNote() {
        driver.handedInHomework()
        openStudents()
        driver.current!!.findViewById<View>(R.id.homeworkDetailTV)!!.performClick()
        driver.runUntil { driver.current is HomeworkDetailActivity && driver.find("完成练习册第三页") != null }
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/homework/getHomework" && it.param("homeworkID") == "8001" })
    }

    @Test
    fun drawingOnTheStudentsImageIsTheCorrection() {
        val work = driver.handedInHomework()
        openStudents()
        driver.click("小明")
        driver.runUntil { driver.current is StudentHomeworkDetailActivity && driver.current!!.findViewById<View>(R.id.correctBtn)!!.visibility == View.VISIBLE }
        driver.current!!.findViewById<View>(R.id.correctBtn)!!.performClick()
        driver.runUntil { driver.current is CorrectHomeworkListActivity && driver.current!!.findViewById<View>(R.id.correctBtn) != null }
        driver.current!!.findViewById<View>(R.id.correctBtn)!!.performClick()
        driver.runUntil { driver.current is ImageEditActivity }
        val image = driver.current!!.findViewById<IMGView>(R.id.mImgView)!!
        driver.runUntil { image.mode == IMGMode.DOODLE }
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 80f).forEach { (action, at) ->
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0))
        }
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current is CorrectHomeworkListActivity }
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()

        driver.runUntil { work["state"] == "4" }
        @Suppress("UNCHECKED_CAST")
        val correction = (work["corrections"] as List<Map<String, Any?>>).single()
        assertTrue(correction.toString(), correction["tmp_url"].toString().startsWith(driver.server.baseUrl + "uploads/"))
        assertEquals(1, correction.size)
    }
}
