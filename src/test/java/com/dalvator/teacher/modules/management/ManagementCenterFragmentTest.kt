package com.dalvator.teacher.modules.management

import com.dalvator.common.utils.TimeUtils
import android.widget.TextView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The management tab: the teacher's lesson of today listed on it, from the stand-in's courses. */
@RunWith(RobolectricTestRunner::class)
class ManagementCenterFragmentTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun todaysCourseIsListed() {
        driver.courseToday().first.putAll(mapOf("for_grade" to "5", "for_subject" to "2"))
        driver.loginAsTeacher()
        driver.scrollTo("五年级数学")
        // The row names the course's grade and subject and the lesson's number in the course.
        driver.scrollTo("五年级 数学 编号:7002")
        assertTrue(CourseSteps.rowOf(driver.find("五年级 数学 编号:7002")!!).findViewById<TextView>(R.id.courseInfoTV).text.startsWith("第1讲 "))
        assertTrue(driver.server.received.any {
            it.path == "biz_hq/edu/v1/courses/getCoursesForLecturer" && it.param("periodStart") == TimeUtils.getCurrYMDStr() + " 00:00:00"
        })
    }
}
