package com.dalvator.teacher.modules.live

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A student given the writing right writes on the board: the strokes the student's client sends
 * are drawn and kept by the teacher in their order; a stroke after a gap waits for it, 2 s at most.
 */
@RunWith(RobolectricTestRunner::class)
class SCStudentWritingManagerTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun aStudentsStrokesReachTheBoardAndAGapIsWaitedFor() {
        val course = classroom.enter()
        val channel = classroom.joinStudent()
        val activity = classroom.activity
        activity.mUserListInterface.studentIconClicked(activity.findViewById(R.id.userListLayout), 33)
        classroom.popover.findViewById<View>(R.id.writingSwitchButton).performClick()
        classroom.driver.runUntil { course.findParticipant(33)!!.mWritingEnabled }
        val board = activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
        val stroke = { index: Int ->
            classroom.send(channel, SCDrawingActionLine().apply {
                mDrawingIndex = index
                mMaterialID = board.mMaterialID
                mPageNum = board.mPageNum
                mDrawingWidth = SCDrawingDefines.visibleDrawingWidth
                mDrawingHeight = SCDrawingDefines.visibleDrawingHeight
                mDrawPathID = index.toLong()
                mDrawingPoints.addAll(listOf(SCPointW(40, 40), SCPointW(80, 60)))
            }.toString(), 0)
        }
        val strokesOnBoard = { course.mArrayOfDrawingActions.count { it is SCDrawingActionLine && it.mOriginatorUserID == 33L } }

        stroke(1)
        classroom.driver.runUntil { strokesOnBoard() == 1 }
        // Stroke 3 comes before stroke 2.
        stroke(3)
        classroom.driver.run(1000)
        assertEquals(1, strokesOnBoard())
        classroom.driver.runUntil { strokesOnBoard() == 2 }
    }
}
