/*
 * Drives the live classroom through the tools popover and the question dialog, then checks the
 * result on the activity's choice-question layout. Each test enters the class, opens the tools
 * popover, picks a question button, sets options in the dialog and confirms. It then waits on the
 * driver until the layout exists. The shared classroom is closed after each test.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The teacher asks a multiple-choice question from the classroom tools (right answer A) and the
 * answer a student sends over the class's channel is collected.
 */
@RunWith(RobolectricTestRunner::class)
class SCChoiceQuestionTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun askingAQuestionCollectsTheStudentsAnswer() {
        classroom.enter()
        val channel = classroom.joinStudent()
        val activity = classroom.activity

        activity.findViewById<View>(R.id.classroomToolsView).performClick()
        classroom.popover.findViewById<View>(R.id.multipleChoiceQuestionButton).performClick()
        val dialog = classroom.driver.dialog!!
        dialog.findViewById<View>(R.id.aOptionTextView).performClick()
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming builds the layout only after the driver runs, so the test waits for it here;
        // later steps dereference it with !! and rely on this wait.
        classroom.driver.runUntil { activity.mPropertyInfo.mChoiceQuestionLayout != null }

        classroom.send(channel, "[1,116,65]", 3)
        // The submitted count reaches 1 only after the layout has handled the student's message on
        // the joined channel, so the driver runs until then.
        classroom.driver.runUntil { activity.mPropertyInfo.mChoiceQuestionLayout!!.getNumberOfSubmittedStudent() == 1 }
    }

    @Test
    fun aRightAnswerHiddenByFewerOptionsFallsBackToA() {
        classroom.enter()
        classroom.joinStudent()
        classroom.activity.findViewById<View>(R.id.classroomToolsView).performClick()
        classroom.popover.findViewById<View>(R.id.singleChoiceQuestionButton).performClick()
        // five options, E right, back to four
        val dialog = classroom.driver.dialog!!
        // The order matters. Add makes a fifth option so E can be picked; subtract then drops E
        // while it is still the right answer, and confirm asks the question with four options.
        listOf(R.id.addButton, R.id.eOptionTextView, R.id.subtractButton, R.id.confirmButton).forEach { dialog.findViewById<View>(it).performClick() }
        classroom.driver.runUntil { classroom.activity.mPropertyInfo.mChoiceQuestionLayout != null }

        val titles = classroom.activity.mPropertyInfo.mChoiceQuestionLayout!!.findViewById<ViewGroup>(R.id.optionContainer).children
            .map { it.findViewById<TextView>(R.id.optionTitleTV).text.toString() }.toList()
        // There are four option rows and a row for students who have not submitted. A is marked
        // right because the chosen E no longer exists.
        assertEquals(listOf("正确答案A", "答案B", "答案C", "答案D", "未提交"), titles)
    }
}
