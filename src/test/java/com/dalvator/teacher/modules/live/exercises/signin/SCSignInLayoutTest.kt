/*
 * Starts a sign-in through the tools popover and its confirm dialog. A student then sends a
 * message on the joined channel, and the test checks both the layout's submitted count and the
 * desktop's sign-in text.
 */
package com.dalvator.teacher.modules.live.exercises.signin

import android.view.View
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The teacher starts a sign-in from the classroom tools; a student's sign-in over the class's
 * channel is counted on the desktop.
 */
@RunWith(RobolectricTestRunner::class)
class SCSignInLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun studentsSignInIsCounted() {
        classroom.enter()
        val channel = classroom.joinStudent()
        val activity = classroom.activity

        activity.findViewById<View>(R.id.classroomToolsView).performClick()
        classroom.popover.findViewById<View>(R.id.signInButton).performClick()
        classroom.driver.dialog!!.findViewById<View>(R.id.confirmButton).performClick()
        // The sign-in layout exists only after the driver runs, so the test waits for it before
        // the student's message is sent.
        classroom.driver.runUntil { activity.mPropertyInfo.mSignInLayout != null }

        classroom.send(channel, "[1,116,65]", 3)
        classroom.driver.runUntil { activity.mPropertyInfo.mSignInLayout!!.getNumberOfSubmittedStudent() == 1 }
        // This is read after the count has reached 1, so the text reflects the same update.
        assertEquals("1人已签到", activity.findViewById<TextView>(R.id.singInTextView).text.toString())
    }
}
