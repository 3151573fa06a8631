package com.dalvator.teacher.modules.live.panels.countdown

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The teacher sets a countdown from the classroom tools (5 minutes, in numbers) and starts it: the
 * classroom counts it down each second, and the class's status tells the students it runs.
 */
@RunWith(RobolectricTestRunner::class)
class SCCountdownTimerLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun aStartedCountdownCountsDownAndTheStudentsAreTold() {
        classroom.enter()
        classroom.joinStudent()
        val activity = classroom.activity

        activity.findViewById<View>(R.id.classroomToolsView).performClick()
        classroom.popover.findViewById<View>(R.id.countDownTime).performClick()
        classroom.driver.dialog!!.findViewById<View>(com.dalvator.wuyiteacher.R.id.confirmButton).performClick()
        val countdown = activity.mPropertyInfo.mCountdownTimerView!!
        countdown.findViewById<View>(R.id.startTimerButton).performClick()

        classroom.driver.runUntil { countdown.mDurationTime < 300 }
        // The status's countdown fields: started (1), in numbers (0), 300 s in all.
        classroom.driver.runUntil { classroom.received.any { it.second.contains("[-1,109,") && it.second.contains(",1,0,300,") } }
    }
}
