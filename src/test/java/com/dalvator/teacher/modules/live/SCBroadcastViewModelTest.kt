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
 * A student or bystander added to the class after the teacher entered it turns up in the class's
 * channel: the teacher asks the server about them and takes the answer into the class's
 * participants or bystanders.
 */
@RunWith(RobolectricTestRunner::class)
class SCBroadcastViewModelTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun studentAddedDuringTheClassBecomesAParticipant() {
        val bystanders = mutableListOf<Map<String, Any?>>()
        val course = classroom.enter("bystanders" to bystanders)
        classroom.participants.add(LiveClassroom.participant("34", "小红"))
        bystanders.add(LiveClassroom.participant("35", "小刚") + ("bystander" to "1"))

        classroom.join("34")
        classroom.driver.runUntil { course.participants!!.any { it.userBriefInfo?.userId == "34" } }
        classroom.join("35")
        classroom.driver.runUntil { course.bystanders.orEmpty().any { it.userBriefInfo?.userId == "35" } }

        assertEquals("小红", course.findParticipant(34)!!.userBriefInfo!!.userTrueName)
        assertEquals("小刚", course.findParticipant(35)!!.userBriefInfo!!.userTrueName)
        assertEquals("34", classroom.driver.server.received.first { it.path.endsWith("getCourseScheduleParticipant") }.param("studentID"))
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
