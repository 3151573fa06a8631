package com.dalvator.teacher.modules.live.userlist

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In a web class the students write through the server (pubScheduleMessage), not the class channel:
 * the classroom fetches their messages and shows them in class, the teacher's answer too, each once.
 */
@RunWith(RobolectricTestRunner::class)
class SCPublicMessageLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun aStudentsMessageInAWebClassShowsInClassAndTheTeachersAnswerAfterIt() {
        classroom.participants[0] = mapOf("participant_user_id" to "33", "user_brief_info" to mapOf("user_id" to "33", "user_nick_name" to "小明"))
        classroom.enter("price_type" to "4")
        // What the server keeps of student 33's pubScheduleMessage.
        classroom.driver.server.store.table("schedule_messages").add(mutableMapOf(
            "courseScheduleID" to "32", "user_id" to "33", "microtime" to System.currentTimeMillis() * 1000, "body" to "老师好"))

        val newMessage = classroom.activity.findViewById<TextView>(R.id.newMessageTextView)
        classroom.driver.runUntil { newMessage.text.toString() == "最新消息：老师好" }

        val publicMessages = classroom.activity.findViewById<View>(R.id.publicMessageLayout)
        publicMessages.findViewById<EditText>(R.id.inputEditText).setText("同学们好")
        publicMessages.findViewById<View>(R.id.sendButton).performClick()
        classroom.driver.runUntil { newMessage.text.toString() == "最新消息：同学们好" }
        classroom.driver.run(6000)
        assertEquals(listOf("小明: 老师好", "老师: 同学们好"),
                SCDataModelBean.mOngoingCourse!!.mArrayOfPublicMessages.map { it.mFromUserName + ": " + it.mMessageBody })
    }
}
