package com.dalvator.teacher.modules.live

import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A student added to the class after the teacher entered it turns up in the class's channel: the
 * teacher asks the server about the student and takes the answer into the class's participants.
 */
@RunWith(RobolectricTestRunner::class)
class SCBroadcastViewModelTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun studentAddedDuringTheClassBecomesAParticipant() {
        val course = classroom.enter()
        classroom.participants.add(LiveClassroom.participant("34", "小红"))

        classroom.join("34")
        classroom.driver.runUntil { course.participants!!.any { it.userBriefInfo?.userId == "34" } }

        assertEquals("小红", course.findParticipant(34)!!.userBriefInfo!!.userTrueName)
        assertEquals("34", classroom.driver.server.received.last { it.path.endsWith("getCourseScheduleParticipant") }.param("studentID"))
    }

    /** A user the class doesn't know gets a placeholder and is asked about once, again only after 5 s, then no more. */
    @Test
    fun anUnknownUserIsAskedAboutAtMostTwice() {
        val course = classroom.enter()
        assertTrue(course.checkStudentStatus(35, false))
        val placeholder = course.findParticipant(35)!!
        assertEquals("新加入的同学", placeholder.userBriefInfo!!.userTrueName)
        assertFalse(course.checkStudentStatus(35, false))
        placeholder.mTimeStampServerInfoRequest -= 5001
        assertTrue(course.checkStudentStatus(35, false))
        placeholder.mTimeStampServerInfoRequest -= 5001
        assertFalse(course.checkStudentStatus(35, false))
    }
}
