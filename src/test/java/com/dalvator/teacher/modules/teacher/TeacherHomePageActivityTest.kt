package com.dalvator.teacher.modules.teacher

import android.view.View
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.mine.self.TeacherInfoActivity
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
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
        Navigator.showTeacherInfoActivity(driver.loginAsTeacher())
        driver.runUntil { driver.current is TeacherInfoActivity }
        driver.current!!.findViewById<View>(R.id.teacherHomePageLayer)!!.performClick()
        driver.runUntil { driver.current is TeacherHomePageActivity && driver.find("教师ID: ${StartRoutes.SEEDED_USER_ID}") != null }
        driver.runUntil { driver.find("物理老师，十年教龄") != null }
        // No contact given yet: the row shows none.
        driver.runUntil { driver.find("联系方式: ") != null }
    }
}
