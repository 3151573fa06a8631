/*
 * One test opens the more-settings page for a single lesson through its Navigator call. It sets a
 * price of 30 on the tuition page that the price row opens, then waits until the settings page's
 * price text reads ￥30.0. The value entered on TuitionFeeSettingActivity must come back to the
 * page that opened it.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.coach.bean.CourseCreateIntentBean
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseCreateMoreSettingActivityTest : LoggedInTest() {

    @Test
    fun thePriceSetOnItsPriceRowShows() {
        // Nothing calls it: opened by its Navigator call, for a single lesson.
        Navigator.showCourseMoreSettingWithCourseCreateActivity(main, CourseCreateIntentBean(1, null, 0, false, 0))
        driver.runUntil { driver.current is CourseCreateMoreSettingActivity }
        val settings = driver.current!!
        settings.findViewById<View>(R.id.coursePriceSetTV).performClick()
        // The price row opens a separate activity; this waits for it to become current before
        // typing.
        driver.runUntil { driver.current is TuitionFeeSettingActivity }
        driver.current!!.findViewById<EditText>(R.id.inputPriceEdittext).setText("30")
        driver.current!!.findViewById<View>(R.id.completeButton).performClick()
        // The 30 typed comes back with one decimal place and the ￥ sign in front.
        driver.runUntil { settings.findViewById<TextView>(R.id.coursePriceTV).text.toString() == "￥30.0" }
    }
}
