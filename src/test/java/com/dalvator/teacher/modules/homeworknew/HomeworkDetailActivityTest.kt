package com.dalvator.teacher.modules.homeworknew

import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.handedInHomework
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Homework from the list: its students, then its detail with the teacher's note. */
@RunWith(RobolectricTestRunner::class)
class HomeworkDetailActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun detailShowsTheNote() {
        driver.handedInHomework()
        Navigator.showHomeworkListPageActivity(driver.loginAsTeacher())
        driver.click("力的练习")
        driver.runUntil { driver.current is StudentHomeworkListActivity }
        driver.current!!.findViewById<View>(R.id.homeworkDetailTV)!!.performClick()
        driver.runUntil { driver.current is HomeworkDetailActivity && driver.find("完成练习册第三页") != null }
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/homework/getHomework" && it.param("homeworkID") == "8001" })
    }
}
