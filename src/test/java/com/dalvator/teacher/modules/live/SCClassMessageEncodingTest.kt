/*
 * Writes each kind of class-channel message from a built object, using either toString or Gson,
 * and reads it back with that class's static parser. The test then compares the fields that were
 * set. Other tests check that malformed strings give null and that missing or unmatched brush and
 * fill values fall back to defaults. One test checks that a binary partition's raw bytes stay out
 * of its exposed-field JSON. Koin is stopped after each test.
 */
package com.dalvator.teacher.modules.live

import org.junit.After
import org.koin.core.context.stopKoin
import com.dalvator.teacher.modules.live.communications.SCActionPacket
import com.dalvator.teacher.modules.live.communications.SCBinaryPartition
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlBulkMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlRandomSelectIDsAndRolls
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlSendMedal
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPublicMessageAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStudentDurationAction
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The class channel's messages as the live class writes and reads them: actions are written as
 * "[...]" strings inside an SCActionPacket (Gson), public messages as
 * "<index>,<user>,<seq>,&#12&+-X?<body>", binary partitions as Gson of their exposed fields.
 */
@RunWith(RobolectricTestRunner::class)
class SCClassMessageEncodingTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun publicMessageSurvivesTheChannel() {
        val sent = SCPublicMessageAction(SCAction.ACTION_SEND_PUBLIC_MESSAGE)
        sent.mArrayOfPublicMessages.add(SCInClassMessage().apply {
            mIndexStamp = 12
            mFromUserID = 10001
            mFromSeqNum = 3
            mMessageBody = "page 2, question 1"
        })
        // The action's string form becomes the packet's scMsg, and GENERAL_AUDIENCE goes in as the
        // recipient. After the round trip only scRec and scMsg are checked.
        val packet = Gson().toJson(SCActionPacket(sent.toString(), 5, SCAction.GENERAL_AUDIENCE, 1700000000000))

        val unpacked = Gson().fromJson(packet, SCActionPacket::class.java)
        // single() also checks that exactly one message comes back for the one that was sent.
        val received = SCPublicMessageAction.publicMessageFromString(unpacked.scMsg)!!.mArrayOfPublicMessages.single()

        assertEquals(SCAction.GENERAL_AUDIENCE, unpacked.scRec)
        // The expected values are Long literals to match the fields. A boxed Int 12 would not
        // equal a Long 12.
        assertEquals(12L, received.mIndexStamp)
        assertEquals(10001L, received.mFromUserID)
        assertEquals(3L, received.mFromSeqNum)
        assertEquals("page 2, question 1", received.mMessageBody)
    }

    @Test
    fun publicMessageWithBadHeaderIsDropped() {
        // The first string has a user field that is not a number. The second has no "&#12&+-X?"
        // marker before the body. Either fault makes the parser return null.
        assertNull(SCPublicMessageAction.publicMessageFromString("12,teacher,3,&#12&+-X?hi"))
        assertNull(SCPublicMessageAction.publicMessageFromString("12,10001,3,hi"))
    }

    @Test
    fun controlActionsWriteTheirFieldsInOrder() {
        val medal = SCControlSendMedal().apply { mTargetUserID = 42; mAwardType = 2 }
        val roll = SCControlRandomSelectIDsAndRolls().apply { mArrayOfIds.addAll(listOf("3", "7")) }

        // Each control action writes -1 and its type code first (117 for the medal, 123 for the
        // roll), then its own values: target 42, then award 2.
        assertEquals("[-1,117,42,2]", medal.toString())
        assertEquals("[-1,123,3,7]", roll.toString())
        // With no ids the field after the type code is empty, but the separating comma is still
        // written.
        assertEquals("[-1,123,]", SCControlRandomSelectIDsAndRolls().toString())
    }

    /** Field 15 (fill) is optional: a line without it reads as not filled, with its points. */
    @Test
    fun lineWithoutFillFieldKeepsItsPoints() {
        // The colour FF0000FF is followed directly by the first point, so the parser finds no fill
        // value. Each point is written as (x,y,third).
        val line = SCDrawingActionLine.drawLineFromStrTrace("1,0,5,0,0,0,800,600,1,1,0,33,0,7,FF0000FF,(10,20,0),(30,40,0)")!!

        assertEquals(0, line.mToFill)
        // Only x and y are compared. The third value of each point is not checked.
        assertEquals(listOf(10 to 20, 30 to 40), line.mDrawingPoints.map { it.x to it.y })
    }

    @Test
    fun bulkMessageListsEveryRecipient() {
        val bulk = SCControlBulkMessage().apply { mIsFastMode = false; mArrayOfUserIds = arrayListOf(3L, 7L) }

        // The header array is followed by a second bracketed array that holds the recipients' ids
        // in list order, 3 then 7.
        assertEquals("[-1,108,1,0,0,0,0,0],[3,7]", bulk.toString())
    }

    @Test
    fun binaryPartitionKeepsItsRawDataOutOfTheDescription() {
        val partition = SCBinaryPartition("http://127.0.0.1/page.png", "ab12f", 1, 3, 2, 10001, 0)
        partition.partitionRawData = byteArrayOf(1, 2, 3)
        // Only fields marked @Expose are written, so the raw data, which is set after
        // construction, is not in the description.
        val description = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(partition)

        val received = SCBinaryPartition.apartStrToPartition(description)

        assertNull(received.partitionRawData)
        // The two objects are equal even though only one of them has raw data, so equals leaves
        // partitionRawData out.
        assertEquals(partition, received)
        // Serialising the partition did not clear the original's bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), partition.partitionRawData)
    }

    @Test
    fun studentDurationNeedsFourFields() {
        // The trailing "]" is stripped from the last field, and the third and fourth fields are
        // joined with "_".
        val action = SCStudentDurationAction.studentDurationActionFromString("1,162,onStage,25]")!!

        assertEquals("onStage_25", action.mActionString)
        assertNull(SCStudentDurationAction.studentDurationActionFromString("1,162,onStage"))
    }

    @Test
    fun brushFieldsDecodeWithTheirFallbacks() {
        assertEquals(SCBrushColor.SCBrushColorRed, SCAction.brushColorFromStr("FF0000FF"))
        // Colour hex is matched by case. The lowercase form of red's value is not recognised and
        // falls back to black.
        assertEquals(SCBrushColor.SCBrushColorBlack, SCAction.brushColorFromStr("ff0000ff"))
        assertEquals(SCBrushMode.FILL, SCAction.modeFromInt(101))
        // 101 gives FILL, and 55 gives LINE.
        assertEquals(SCBrushMode.LINE, SCAction.modeFromInt(55))
        // The result is 1, the position of "x", the first entry from 0 up to the bound 2 that is
        // not a number.
        assertEquals(1, SCAction.indexOfFirstNonNumeric(listOf("5", "x", "7"), 0, 2))
    }
}
