package com.dalvator.teacher.modules.management.course

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.courseToday
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.scrollTo
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Class courses from the management tab: today's course opens its page, which is renamed on the
 * stand-in (a finished one is not); and the courses' list searched by name.
 */
@RunWith(RobolectricTestRunner::class)
class ClassCourseEditActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun courseOfTheTabIsRenamed() {
        val (course, _) = driver.courseToday()
        driver.loginAsTeacher()
        driver.scrollTo("五年级数学")
        driver.click("五年级数学")
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("五年级数学") != null }
        driver.current!!.findViewById<View>(R.id.courseNameLayout)!!.performClick()
        driver.runUntil { driver.dialog != null }
        driver.dialog!!.findViewById<EditText>(R.id.editContentEditText).setText("五年级数学提高班")
        driver.dialog!!.findViewById<View>(R.id.editConfirmTextView).performClick()

        driver.runUntil { driver.current!!.findViewById<TextView>(R.id.courseNameValueTV)!!.text.toString() == "五年级数学提高班" }
        assertEquals("五年级数学提高班", course["course_name"])
    }

    @Test
    fun finishedCourseIsNotRenamed() {
        val (_, lesson) = driver.courseToday()
        lesson["course_time"] = "2020-01-01 10:00:00"
        lesson["course_end_time"] = "2020-01-01 11:00:00"
        Navigator.showClassCourseEdit(driver.loginAsTeacher(), "7002")
        driver.runUntil { driver.current is ClassCourseEditActivity && driver.find("五年级数学") != null }
        driver.current!!.findViewById<View>(R.id.courseNameLayout)!!.performClick()
        driver.run(500)
        assertEquals(null, driver.dialog)
    }

    @Test
    fun courseIsFoundBySearch() {
        driver.courseToday()
        val main = driver.loginAsTeacher()
        driver.runUntil { main.findViewById<View>(R.id.courseListMoreTV) != null }
        main.findViewById<View>(R.id.courseListMoreTV)!!.performClick()
        driver.runUntil { driver.current is ClassCourseMoreActivity }
        driver.current!!.findViewById<View>(R.id.searchContainerLayout)!!.performClick()
        driver.runUntil { driver.current is SearchClassCourseActivity }
        val keyword = driver.current!!.findViewById<EditText>(R.id.keywordET)!!
        keyword.setText("数学")
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        driver.click("五年级数学")
        driver.runUntil { driver.current is ClassCourseEditActivity }
    }
}
