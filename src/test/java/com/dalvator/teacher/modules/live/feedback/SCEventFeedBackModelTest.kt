package com.dalvator.teacher.modules.live.feedback

import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.modules.main.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.zip.ZipFile

/**
 * What happens while the teacher connects to a class is written to the day's event log, which the
 * main screen zips and uploads when the logs are asked for.
 */
@RunWith(RobolectricTestRunner::class)
class SCEventFeedBackModelTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun theClassEventsReachTheServerWithTheNextLogUpload() {
        classroom.enter()
        val logs = classroom.driver.server.store.table("client_logs")
        val before = logs.size

        classroom.driver.shown<MainActivity>()!!.uploadLog()
        classroom.driver.runUntil { logs.size > before }

        val zip = ZipFile(logs.last()["file"].toString())
        val log = zip.getInputStream(zip.entries().nextElement()).reader().readText()
        assertTrue(log, log.contains("\"eventID\":\"2001\"") && log.contains("\"scheduleID\":\"32\""))
    }
}
