/*
 * Logs in as a teacher, puts one question with state "0" for that teacher into the driver's server
 * store, then opens the question list. It checks that the first row shows the question's content
 * and a caption built from the asker's nick name. It also checks that the list asked the server
 * for state "0" questions.
 */
package com.dalvator.teacher.modules.tool.qa

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Questions and answers: the teacher's unanswered questions listed from the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class QAListActivityTest {

    private lateinit var driver: AppDriver
    private lateinit var main: Activity

    @Before
    fun start() {
        driver = AppDriver()
        // main is the logged-in screen, and the list is opened from it.
        main = driver.loginAsTeacher()
        // Seeded after loginAsTeacher so that LoginManager.getUserId() gives the id of the teacher
        // who just logged in.
        driver.server.store.table("questions").add(
            mutableMapOf(
                "qid" to "501", "teacher_id" to LoginManager.getUserId(), "state" to "0", "title" to "第三题怎么做",
                "asked_at" to "2026-12-16 20:00:00", "content" to "第三题怎么做",
                "asked_by_user" to mapOf("user_id" to "30001", "user_nick_name" to "小明", "image_file_addr" to "")
            )
        )
    }

    @After
    fun stop() = driver.close()

    @Test
    fun unansweredQuestionIsListed() {
        Navigator.showQAListActivity(main)
        // The list fills asynchronously, so this waits for both the activity and a bound row;
        // checking only the activity type could pass before the first page arrives.
        driver.runUntil {
            driver.current is QAListActivity &&
                driver.current!!.findViewById<RecyclerView>(R.id.mRecyclerView)?.findViewById<TextView>(R.id.qaContentTV) != null
        }
        val list = driver.current!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        assertEquals("第三题怎么做", list.findViewById<TextView>(R.id.qaContentTV)!!.text.toString())
        // The caption is the seeded user_nick_name followed by a fixed suffix, so changing either
        // string breaks this assertion.
        assertEquals("小明的提问", list.findViewById<TextView>(R.id.userNameTextView)!!.text.toString())
        // Searches every request the server received, so other calls in between don't matter; only
        // the path and the state parameter are compared.
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/question/getUserAnsweredQuestions" && it.param("state") == "0" })
    }
}
