package com.dalvator.teacher.modules.live.broadcast

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditNew2Activity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The teacher enters a class from its course (Navigator); a student joins the class's data channel
 * as a second client on this machine, gets the class's status, raises a hand and writes to everyone,
 * which the teacher passes on to the class; ending the class leaves the channel and opens the course.
 */
@RunWith(RobolectricTestRunner::class)
class SCLiveBroadCastActivityTest {

    private val classroom = LiveClassroom()
    private val driver = classroom.driver

    @After
    fun tearDown() = classroom.close()

    @Test
    fun studentJoinsRaisesHandAndWritesToTheClass() {
        val course = classroom.enter()
        val channel = classroom.joinStudent()

        classroom.send(channel, "[1,110,${StartRoutes.SEEDED_USER_ID}]", 3)
        driver.runUntil { course.findParticipant(33)?.handRaiseNum == 1 }

        classroom.send(channel, "7,33,1,&#12&+-X?老师好", 5)
        driver.runUntil { classroom.received.any { it.second.contains("老师好") } }
    }

    /** The class's status (its material, page, drawing progress and the students in it) reaches a student who joins. */
    @Test
    fun aJoiningStudentGetsTheClassStatus() {
        classroom.enter()
        classroom.joinStudent()

        driver.runUntil { classroom.received.any { it.second.contains("[-1,109,") && it.second.contains(",(33,") } }
    }

    /** Ending the class reports the teacher's time in it to the server, leaves the channel and opens the course. */
    @Test
    fun endingTheClassLeavesTheChannelAndOpensTheCourse() {
        classroom.enter()
        classroom.joinStudent()

        classroom.activity.onBackPressed()
        clickText(driver.dialog!!.window!!.decorView, "确定")
        driver.runUntil { classroom.sawLeaving.contains(StartRoutes.SEEDED_USER_ID + "_rtm") }
        driver.run(200)
        assertTrue(driver.shown<CourseEditNew2Activity>() != null)
        driver.runUntil { driver.server.store.table("live_statistics").isNotEmpty() }
        val lecturerData = driver.server.store.table("live_statistics").single()["lecturerData"].toString()
        assertTrue(lecturerData, lecturerData.contains("32") && lecturerData.contains(StartRoutes.SEEDED_USER_ID))
    }

    private fun clickText(view: View, text: String): Boolean =
        if (view is TextView && view.text.toString() == text) view.performClick()
        else view is ViewGroup && (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
}
