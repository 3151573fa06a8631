package com.dalvator.teacher.modules.live.userlist

import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In a web class the students write through the server (pubScheduleMessage), not the class channel:
 * the classroom fetches their messages and shows them in class.
 */
@RunWith(RobolectricTestRunner::class)
class SCPublicMessageLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun aStudentsMessageInAWebClassShowsInClass() {
        classroom.enter("price_type" to "4")
        // What the server keeps of student 33's pubScheduleMessage.
        classroom.driver.server.store.table("schedule_messages").add(mutableMapOf(
            "courseScheduleID" to "32", "user_id" to "33", "microtime" to System.currentTimeMillis() * 1000, "body" to "老师好"))

        val newMessage = classroom.activity.findViewById<TextView>(R.id.newMessageTextView)
        classroom.driver.runUntil { newMessage.text.toString() == "最新消息：老师好" }
    }
}
