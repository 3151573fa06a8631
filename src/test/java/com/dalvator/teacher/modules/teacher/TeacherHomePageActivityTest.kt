package com.dalvator.teacher.modules.teacher

import android.view.View
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.mine.addLesson
import com.dalvator.teacher.modules.mine.self.TeacherInfoActivity
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The teacher's home page, opened from the teacher's own information, as the stand-in knows the teacher. */
@RunWith(RobolectricTestRunner::class)
class TeacherHomePageActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun homePageShowsTheTeacher() {
        driver.server.store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!["description"] = "物理老师，十年教龄"
        // A lesson over and one to come: 近期课程 lists the one to come.
        driver.server.addLesson("40001", "第一讲", -1, mapOf("30001" to "1"))
        driver.server.addLesson("40002", "第二讲", 2, mapOf("30001" to "0"))
        Navigator.showTeacherInfoActivity(driver.loginAsTeacher())
        driver.runUntil { driver.current is TeacherInfoActivity }
        driver.current!!.findViewById<View>(R.id.teacherHomePageLayer)!!.performClick()
        driver.runUntil { driver.current is TeacherHomePageActivity && driver.find("教师ID: ${StartRoutes.SEEDED_USER_ID}") != null }
        driver.runUntil { driver.find("物理老师，十年教龄") != null }
        // No contact given yet: the row shows none.
        driver.runUntil { driver.find("联系方式: ") != null }
        driver.runUntil { driver.find("第二讲") != null && driver.find("正式生 1") != null }
        assertEquals(null, driver.find("第一讲"))
    }
}
