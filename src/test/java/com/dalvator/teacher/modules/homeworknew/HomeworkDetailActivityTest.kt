/*
 * Checks homework screens against a stub server seeded by handedInHomework. One test goes from the
 * homework list to its students and on to the detail page showing the teacher's note. The other
 * checks that hand-ins not yet seen raise the new marks, on the main screen and on the homework's
 * row, and that the row's mark clears once the students' list has been opened. Each test has its
 * own AppDriver, closed afterwards, and uses the shared click and find helpers, which search the
 * current screen for a text.
 */
package com.dalvator.teacher.modules.homeworknew

import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.handedInHomework
import com.dalvator.teacher.modules.mine.row
import com.dalvator.teacher.platform.navigation.Navigator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Homework from the list: its students, then its detail with the teacher's note; the marks of new hand-ins. */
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
        // 8001 is the homework id seeded by handedInHomework, so the detail page fetched the
        // homework that was clicked.
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/homework/getHomework" && it.param("homeworkID") == "8001" })
    }

    @Test
    fun handInsNotYetSeenRaiseTheNewMarks() {
        // 小明 and 小红 hand in; the teacher has not opened the homework's students since.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        // Stamps both hand-ins with the current time in the same format, so they count as newer
        // than any earlier look at the homework.
        driver.handedInHomework()["submitted_at"] = now
        driver.server.store.table("homework_submissions").add(mutableMapOf("homework_id" to "8001", "user_id" to "30002",
            "state" to "2", "body" to listOf<Any>(), "submitted_at" to now))
        val main = driver.loginAsTeacher()
        // The main screen's mark must show before the list is even opened.
        driver.runUntil { main.findViewById<View>(R.id.homeworkNewIV)?.visibility == View.VISIBLE }
        Navigator.showHomeworkListPageActivity(main)
        // A function rather than a value, so each runUntil round looks the row up again; it gives
        // null while the row is not yet shown.
        val newMark = { driver.find("力的练习")?.row()?.findViewById<View>(R.id.newView)?.visibility }
        driver.runUntil { driver.current is CourseHomeworkListActivity && newMark() == View.VISIBLE }
        driver.click("力的练习")
        // 2/2 means both seeded hand-ins are counted; opening this list is what marks them as
        // seen.
        driver.runUntil { driver.current is StudentHomeworkListActivity && driver.find("已提交(2/2)") != null }
        // Opened again, the list shows the hand-ins as seen.
        Navigator.showHomeworkListPageActivity(main)
        driver.runUntil { driver.current is CourseHomeworkListActivity && newMark() == View.GONE }
    }
}
