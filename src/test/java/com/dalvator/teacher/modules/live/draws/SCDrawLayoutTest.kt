package com.dalvator.teacher.modules.live.draws

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The board of the live class: what the teacher draws goes to the class channel, what a student
 * with the right to write draws is passed on to the others in the student's order, the eraser and a
 * page turn go to everyone, and a picture of the camera is uploaded and kept on the board.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
@RunWith(RobolectricTestRunner::class)
class SCDrawLayoutTest {

    @get:Rule
    val board = BoardClass()
    private val driver = board.driver

    @Test
    fun strokeOfTheTeacherReachesTheClassChannel() {
        board.enter().stroke()
        driver.runUntil { board.actionsReceivedBy(30001).any { it is SCDrawingActionLine && !it.mBrushOpt.isEraser() } }
    }

    @Test
    fun strokesOfAStudentNeedTheRightToWriteAndArePassedOnInTheirOrder() {
        board.enter()
        board.send(30001, line(1, 10))
        driver.run(1000)
        assertEquals(0, board.actionsReceivedBy(30002).filterIsInstance<SCDrawingActionLine>().size)
        board.activity.mMethodInfo.assignWritingRight(30001)
        board.send(30001, line(2, 20))
        board.send(30001, line(1, 10))

        driver.runUntil { board.actionsReceivedBy(30002).filterIsInstance<SCDrawingActionLine>().size >= 2 }
        driver.run(500)
        // each message goes out more than once: one line a drawing index
        val relayed = board.actionsReceivedBy(30002).filterIsInstance<SCDrawingActionLine>().distinctBy { it.mDrawingIndex }.sortedBy { it.mDrawingIndex }
        assertEquals(listOf(listOf(10 to 120, 60 to 180), listOf(20 to 120, 70 to 180)), relayed.map { line -> line.mDrawingPoints.map { it.x to it.y } })
    }

    /** A student's stroke from x [x] to x + 50, the [index]th the student drew. */
    private fun line(index: Int, x: Int) = SCDrawingActionLine().apply {
        mDrawingIndex = index
        mDrawPathID = index.toLong()
        mDrawingWidth = 1080
        mDrawingHeight = 1920
        mDrawingPoints = arrayListOf(SCPointW(x, 120), SCPointW(x + 50, 180))
    }

    @Test
    fun eraserOfTheWritingToolsErasesForEveryone() {
        board.enter()
        board.activity.findViewById<View>(R.id.blackboardWritingToolsView).performClick()
        driver.run(200)
        board.activity.findViewById<View>(R.id.eraserButton).performClick()
        driver.run(200)
        board.stroke()
        driver.runUntil { board.actionsReceivedBy(30002).any { it is SCDrawingActionLine && it.mBrushOpt.isEraser() } }
    }

    @Test
    fun pictureOfTheCameraIsUploadedAndPutOnTheBoard() {
        board.enter()
        board.activity.findViewById<View>(R.id.blackboardWritingToolsView).performClick()
        driver.run(200)
        board.activity.findViewById<View>(R.id.takePictureButton).performClick()

        driver.runUntil { driver.server.received.any { it.path == "biz_hq/edu/file/uploadTempFile" } }
        val upload = driver.server.received.first { it.path == "biz_hq/edu/file/uploadTempFile" }
        // The board keeps the uploaded picture under its address, as a downloaded one.
        driver.runUntil { FileUtils.getResourceFileFromUrl(driver.server.uploadUrl(upload.files["binaryFile"]!!)).exists() }
    }
}
