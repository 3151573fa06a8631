package com.dalvator.teacher.modules.live

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.draws.BoardClass
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A stroke of a student with the right to write that comes after a gap in the student's strokes
 * waits for the missing one, 2 s at most; the classroom's timer then lets it onto the board, and
 * the other students get it.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
@RunWith(RobolectricTestRunner::class)
class SCStudentWritingManagerTest {

    @get:Rule
    val board = BoardClass()

    @Test
    fun aStrokeAfterAGapWaitsTwoSecondsAtMost() {
        val passedOn = { board.actionsReceivedBy(30002).filterIsInstance<SCDrawingActionLine>().distinctBy { it.mDrawingIndex }.size }
        writeStrokeOneAnd(3)
        assertEquals(1, passedOn())
        board.driver.runUntil { passedOn() == 2 }
    }

    @Test
    fun aLateStrokeBeforeAReleasedOneStillReachesTheBoard() {
        // Strokes are told apart by their path: the index is the class's, given again to a stroke sent twice.
        val passedOn = { board.actionsReceivedBy(30002).filterIsInstance<SCDrawingActionLine>().distinctBy { it.mDrawPathID }.size }
        writeStrokeOneAnd(4)
        Thread.sleep(1000)
        // Stroke 3 comes a second after stroke 4; stroke 4 is let on first, then stroke 3.
        board.send(30001, line(3))
        board.driver.runUntil { passedOn() == 3 }
    }

    /** Enters the class, gives student 30001 the pen, and has them send stroke 1 and stroke [next]; waits 1 s. */
    private fun writeStrokeOneAnd(next: Int) {
        board.enter()
        board.activity.mMethodInfo.assignWritingRight(30001)
        board.send(30001, line(1))
        board.send(30001, line(next))
        board.driver.run(1000)
    }

    /** The student's [index]th stroke. */
    private fun line(index: Int) = SCDrawingActionLine().apply {
        mDrawingIndex = index
        mDrawPathID = index.toLong()
        mDrawingWidth = 1080
        mDrawingHeight = 1920
        mDrawingPoints = arrayListOf(SCPointW(10 * index, 120), SCPointW(10 * index + 50, 180))
    }
}
