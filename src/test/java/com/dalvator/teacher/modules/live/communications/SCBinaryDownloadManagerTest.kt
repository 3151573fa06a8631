package com.dalvator.teacher.modules.live.communications

import android.graphics.Bitmap
import com.dalvator.teacher.modules.live.draws.BoardClass
import com.dalvator.teacher.utils.FileUtils
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The pages of the course's materials are downloaded when the class starts: the page shown first,
 * then the others one after another, each kept under the file its address names.
 */
@RunWith(RobolectricTestRunner::class)
class SCBinaryDownloadManagerTest {

    @get:Rule
    val board = BoardClass()

    @Test
    fun theMaterialPagesAreDownloadedOneAfterAnother() {
        val server = board.driver.server
        val urls = (1..3).map { page ->
            val file = File(server.uploadDir, "page$page.png")
            file.outputStream().use { Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            server.uploadUrl(file)
        }
        board.enter(listOf(board.material(*urls.map { board.page(it, File(server.uploadDir, it.substringAfterLast("/")).length()) }.toTypedArray())))

        board.driver.runUntil { urls.all { FileUtils.getResourceFileFromUrl(it).exists() } }
    }
}
