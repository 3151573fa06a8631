package com.dalvator.teacher.modules.live.communications

import android.graphics.Bitmap
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.album.AlbumFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A picture the teacher puts on the board is uploaded, then travels to the class's second data
 * channel as binary partitions that a student's client gets with their raw data; and how a file is
 * cut into partitions and paced.
 */
@RunWith(RobolectricTestRunner::class)
class SCBinaryTransporterManagerTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun pictureOnTheBoardReachesTheStudentsAsBinaryPartitions() {
        classroom.enter()
        classroom.join("33", "32_alt")
        val picture = File(classroom.driver.app.cacheDir, "board.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        classroom.activity.onAction(arrayListOf(AlbumFile(picture.path)))
        classroom.driver.runUntil(20000) { classroom.received.isNotEmpty() }

        val (_, text, rawData) = classroom.received.first()
        val partition = SCMessagePackagingService().unpackMessageWithRawData(text, rawData, 10001)!!.binaryPartition
        assertTrue(partition.serverURL!!.startsWith(classroom.driver.server.baseUrl + "uploads/"))
        assertTrue(partition.partitionRawData!!.isNotEmpty())
    }

    @Test
    fun aFileGoesOutInPartitionsOfAtMost28000BytesOnceUnlessForced() {
        val sent = ArrayList<Pair<SCBinaryPartition, ByteArray>>()
        val manager = SCBinaryTransporterManager()
        manager.initWithInterface(object : SCBinaryTransporterInterface {
            override fun sendBinaryPartition(describeText: String, rawData: ByteArray?, receiptID: Long) {
                sent.add(SCBinaryPartition.apartStrToPartition(describeText) to rawData!!)
            }
        })
        val url = classroom.driver.server.baseUrl + "uploads/page.png"
        FileUtils.getResourceFileFromUrl(url).writeBytes(ByteArray(56001) { it.toByte() })

        manager.sendImageFileForUrl(url, 1, -1, true, false)
        assertEquals(listOf(28000, 28000, 1), sent.map { it.second.size })
        assertEquals(listOf(0, 1, 2), sent.map { it.first.partitionIndex })
        assertEquals(1, sent.map { it.first.partitionMD }.distinct().size)

        // Sent already: only a forced send slices it again, and within 500 ms of the last batch it waits in the queue.
        manager.sendImageFileForUrl(url, 1, -1, true, false)
        manager.sendImageFileForUrl(url, 1, -1, true, true)
        assertEquals(3, sent.size)
        assertEquals(3, manager.getDataImmediateSendCount())
    }
}
