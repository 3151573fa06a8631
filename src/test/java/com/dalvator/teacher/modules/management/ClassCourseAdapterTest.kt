/*
 * Binds ClassCourseAdapter to a RecyclerView in a plain activity, lays the list out at a fixed
 * size, and reads the views of each row. The course helper builds a CourseItemBean from JSON, so
 * only the done and total lesson counts differ between rows. Three rows are checked: a course with
 * one of three lessons done, a single-lesson course, and a course flagged as coming from the
 * finished-course page, which is shown as whole. Koin is stopped after the test.
 */
package com.dalvator.teacher.modules.management

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseItemBean
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The class course rows of the management lists: progress of a multi-lesson course, the single
 * lesson tag, and a finished course shown whole.
 */
@RunWith(RobolectricTestRunner::class)
class ClassCourseAdapterTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * The counts are strings in the JSON, and every other field is fixed or blank, so only
     * progress sets the rows apart.
     */
    private fun course(done: String, total: String): CourseItemBean = Gson().fromJson(
        """{"course_id":"1","course_name":"物理","course_done_progress":"$done","number_of_course_schedules":"$total",
           "campus_id":"","campus_name":"","course_category_type":"1","for_grade":"","for_subject":"","taught_by_user_id":"1"}""",
        CourseItemBean::class.java
    )

    private fun bind(vararg items: Any): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        // Removing the footer leaves children 0 to 2 as exactly the three course rows.
        list.adapter = ClassCourseAdapter(items.toList(), activity).apply { removeFooterView() }
        activity.setContentView(list)
        // An exact 1080 by 4000 measure leaves room for all three rows, so each one is laid out
        // without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Idling the main looper runs any posted work, so the rows are bound before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return list
    }

    /**
     * getChildAt counts laid-out children, which match adapter positions only while the list has
     * not scrolled.
     */
    private fun RecyclerView.row(i: Int): View = getChildAt(i)

    @Test
    fun progressSingleLessonAndFinishedRows() {
        val finished = course("2", "2").apply { mIsFromFinishCoursePage = true }
        val list = bind(course("1", "3"), course("0", "1"), finished)

        val multi = list.row(0)
        assertEquals("已上1节", multi.findViewById<TextView>(R.id.courseFinishCountTV).text.toString())
        // One of three lessons done: 1/3 shows as 33%, and the progress ring's degree is 360 ×
        // 1/3, that is 120.
        assertEquals("33%", multi.findViewById<TextView>(R.id.donePercentageTV).text.toString())
        assertEquals(120f, multi.findViewById<CourseProgressView>(R.id.courseProgressView).mCurrentDegree)
        assertEquals(View.GONE, multi.findViewById<View>(R.id.singleCourseTV).visibility)

        val single = list.row(1)
        // A total of one lesson shows the single-lesson tag in place of the whole progress area.
        assertEquals(View.VISIBLE, single.findViewById<View>(R.id.singleCourseTV).visibility)
        assertEquals(View.GONE, single.findViewById<View>(R.id.progressContainerLayout).visibility)

        val whole = list.row(2)
        // The mIsFromFinishCoursePage flag set at the top makes this row show the all-finished
        // text and 100%.
        assertEquals("班课全部结束", whole.findViewById<TextView>(R.id.courseFinishCountTV).text.toString())
        assertEquals("100%", whole.findViewById<TextView>(R.id.donePercentageTV).text.toString())
    }
}
