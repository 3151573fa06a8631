package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.LoggedInTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseMaterialSelectActivityTest : LoggedInTest() {

    @Test
    fun itsRouteOpensThePageWithItsAddButton() {
        // Its route (nothing in the app names it); the page's own lists and actions are empty.
        ARouter.getInstance().build("/page/select_materials_page").navigation(main)
        driver.runUntil { driver.current is CourseMaterialSelectActivity }
        assertTrue(driver.current!!.findViewById<View>(R.id.titleRightImageView).isShown)
    }
}
