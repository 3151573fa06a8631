package com.dalvator.teacher.modules.management

import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.AppDriver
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
        driver.courseToday()
        driver.loginAsTeacher()
        driver.scrollTo("五年级数学")
        assertTrue(driver.server.received.any {
            it.path == "biz_hq/edu/v1/courses/getCoursesForLecturer" && it.param("periodStart") == TimeUtils.getCurrYMDStr() + " 00:00:00"
        })
    }
}
