/*
 * Each test puts one unanswered question (qid 501, state "0") for the logged-in teacher into the
 * server's questions table. It goes from the list to the detail screen, then to the answer screen,
 * and picks an answer kind from the add menu. answerWith returns the stored question map itself.
 * submit then taps the title button, confirms, and waits for the server to write state and checked
 * as "1" into that same map. The assertions therefore read what the server stored.
 */
package com.dalvator.teacher.modules.tool.qa

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A student's question opened from the list and answered, with a written text or a recorded voice,
 * the answer kept by the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class QAAnswerActivityTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    /**
     * The title's right button does something different on each screen: it opens the answer screen
     * from the detail screen, hands back the text or recording from an editor, and submits from
     * the answer screen.
     */
    private fun title(): TextView = driver.current!!.findViewById(R.id.titleRightButton)!!

    /** Opens the question from the list and its answer screen, then picks [addition] from the add menu. */
    private fun answerWith(addition: String): MutableMap<String, Any?> {
        val main = driver.loginAsTeacher()
        // teacher_id comes from LoginManager after login, so the question belongs to this teacher;
        // state "0" marks it unanswered.
        val question = mutableMapOf<String, Any?>(
            "qid" to "501", "teacher_id" to LoginManager.getUserId(), "state" to "0", "title" to "第三题怎么做",
            "asked_at" to "2026-12-16 20:00:00", "content" to "第三题怎么做",
            "body" to listOf(mapOf("type" to 0, "text" to "第三题怎么做")),
            "asked_by_user" to mapOf("user_id" to "30001", "user_nick_name" to "小明", "image_file_addr" to "")
        )
        driver.server.store.table("questions").add(question)
        Navigator.showQAListActivity(main)
        driver.click("第三题怎么做")
        driver.runUntil { driver.current is QADetailActivity }
        // This pause lets the detail screen load before its title button is tapped.
        driver.run(500)
        title().performClick()
        driver.runUntil { driver.current is QAAnswerActivity }
        // Tapping the first row of the answer list opens the add menu that the next click picks
        // from.
        driver.current!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!.getChildAt(0).performClick()
        driver.click(addition)
        return question
    }

    private fun submit(question: Map<String, Any?>) {
        title().performClick()
        driver.click("确定")
        // The wait reads the returned map, so it ends only once the server has written state "1"
        // into it.
        driver.runUntil { question["state"] == "1" }
        assertEquals("1", question["checked"])
    }

    @Test
    fun questionIsAnsweredWithText() {
        val question = answerWith("写一段文字")
        driver.runUntil { driver.current is EditTextActivity }
        driver.current!!.findViewById<EditText>(R.id.mEditText)!!.setText("先画出受力图")
        title().performClick()
        driver.runUntil { driver.current is QAAnswerActivity && driver.find("先画出受力图") != null }
        submit(question)
        // The written text is stored as a single body item of type 0.
        assertEquals(listOf(mapOf("type" to 0, "text" to "先画出受力图")), question["answer_body"])
    }

    @Test
    fun aDeletedTextLeavesNothingToSubmit() {
        answerWith("写一段文字")
        driver.runUntil { driver.current is EditTextActivity }
        driver.current!!.findViewById<EditText>(R.id.mEditText)!!.setText("先画出受力图")
        title().performClick()
        driver.runUntil { driver.current is QAAnswerActivity && driver.find("先画出受力图") != null }
        // This deletes the only answer item.
        driver.current!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!.getChildAt(0).findViewById<View>(R.id.deleteBtn)!!.performClick()
        driver.run(200)
        // With nothing left to submit, the title button is disabled.
        assertFalse(title().isEnabled)
    }

    @Test
    fun questionIsAnsweredWithARecordedVoice() {
        val question = answerWith("录一条语音")
        driver.runUntil { driver.current is AudioRecordActivity }
        driver.run(500)
        val button = driver.current!!.findViewById<View>(R.id.recordButton)!!
        // Down and up both carry the current uptime and the point (5, 5) inside the button.
        fun touch(action: Int) = button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5f, 5f, 0))
        touch(MotionEvent.ACTION_DOWN)
        // Holding for 4300 of driver run time gives a recording that shows as 4″ below.
        driver.run(4300)
        touch(MotionEvent.ACTION_UP)
        driver.runUntil { (driver.current!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter?.itemCount ?: 0) > 0 }
        title().performClick()
        driver.runUntil { driver.current is QAAnswerActivity && driver.find("4″") != null }
        // This pause lets the answer screen settle before submitting.
        driver.run(200)
        submit(question)
        @Suppress("UNCHECKED_CAST")
        val answer = (question["answer_body"] as List<Map<String, Any?>>).single()
        // A voice answer is stored as one body item of type 3, whose file_url ends in .mp3.
        assertEquals(3, answer["type"])
        assertTrue(answer.toString(), (answer["file"] as Map<*, *>)["file_url"].toString().endsWith(".mp3"))
        // The question, loaded again with its answer, shows the voice's length measured by the stand-in.
        driver.runUntil { driver.current is QADetailActivity && driver.find("4″") != null }
    }
}
