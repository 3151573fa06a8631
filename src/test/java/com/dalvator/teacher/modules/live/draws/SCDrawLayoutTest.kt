package com.dalvator.teacher.modules.live.draws

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The board of the live class: what the teacher draws goes to the class channel, what a student
 * with the right to write draws is passed on to the others in the student's order, the eraser, a
 * shape, typed text and a page turn go to everyone, and a picture of the camera is uploaded and put
 * on the board for everyone.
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
        // a portrait page: the picture, as wide as the board, fits below its top
        board.enter(listOf(board.material(mapOf("file_id" to "801", "file_url" to "${driver.server.baseUrl}files/sheet.png",
            "attribute" to mapOf("width" to "800", "height" to "1600")))))
        board.activity.findViewById<View>(R.id.blackboardWritingToolsView).performClick()
        driver.run(200)
        board.activity.findViewById<View>(R.id.takePictureButton).performClick()

        driver.runUntil { driver.server.received.any { it.path == "biz_hq/edu/file/uploadTempFile" } }
        val upload = driver.server.received.first { it.path == "biz_hq/edu/file/uploadTempFile" }
        // The board keeps the uploaded picture under its address, as a downloaded one.
        driver.runUntil { FileUtils.getResourceFileFromUrl(driver.server.uploadUrl(upload.files["binaryFile"]!!)).exists() }
        // The picture shows on its card; "complete" pastes it onto the page.
        driver.runUntil { board.activity.mPropertyInfo.mTakePictureLayout != null }
        driver.run(500)
        board.activity.mPropertyInfo.mTakePictureLayout!!.findViewById<View>(R.id.completeButton).performClick()
        driver.runUntil { board.actionsReceivedBy(30001).any { it is SCDrawActionDrawImage } }
    }

    @Test
    fun shapeOfTheClassroomToolsIsDrawnForEveryone() {
        board.enter()
        board.activity.findViewById<View>(R.id.classroomToolsView).performClick()
        shadowOf(driver.app).latestPopupWindow.contentView.findViewById<View>(R.id.basicButton).performClick()
        driver.run(500)
        // the right arrow, after the title of the basic shapes
        val shapes = board.activity.mPropertyInfo.mShapeLayout!!.findViewById<RecyclerView>(R.id.recyclerView)
        shapes.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.shapeImage).performClick()

        // its shaft is a level line
        driver.runUntil { board.actionsReceivedBy(30001).any { it is SCDrawingActionLine && it.mDrawingPoints.size > 1 && it.mDrawingPoints.map { point -> point.y }.distinct().size == 1 } }
    }

    @Test
    fun typedTextIsPutOnTheBoardForEveryoneAtTheNextTouch() {
        board.enter()
        board.activity.findViewById<View>(R.id.blackboardWritingToolsView).performClick()
        driver.run(200)
        board.activity.findViewById<View>(R.id.typingButton).performClick()
        driver.run(200)
        board.activity.mPropertyInfo.mAddTextLayout!!.findViewById<EditText>(R.id.mEditText).setText("分数")
        driver.run(200)
        board.stroke()

        driver.runUntil { board.actionsReceivedBy(30001).any { it is SCDrawActionDrawImage } }
    }

    @Test
    fun pageTurnOfThePageControlReachesEveryoneWithinTheMaterial() {
        board.enter(listOf(board.material(board.page("${driver.server.baseUrl}files/p1.png"), board.page("${driver.server.baseUrl}files/p2.png"))))
        val pageControl = board.activity.findViewById<View>(R.id.pageControlLayout)
        pageControl.findViewById<View>(R.id.leftButton).performClick()
        pageControl.findViewById<View>(R.id.rightButton).performClick()

        driver.runUntil { board.actionsReceivedBy(30001).any { it is SCDrawingActionTurnPage && it.mToPresentingPageNum == 1 } }
        // past the double-tap guard: "next" on the last page, as "previous" on the first, turns no page
        driver.run(3000)
        pageControl.findViewById<View>(R.id.rightButton).performClick()
        driver.run(3000)
        assertEquals(listOf(0, 1), board.actionsReceivedBy(30001).filterIsInstance<SCDrawingActionTurnPage>().map { it.mToPresentingPageNum }.distinct())
    }
}
