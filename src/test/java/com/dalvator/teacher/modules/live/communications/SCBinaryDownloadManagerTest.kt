package com.dalvator.teacher.modules.live.communications

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.view.children
import com.dalvator.teacher.modules.live.draws.BoardClass
import com.dalvator.teacher.modules.live.draws.SCDrawBackgroundElementLayout
import com.dalvator.teacher.utils.FileUtils
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The pages of a course's material, served by the server, are downloaded one after another when the
 * class starts, and the page on the board shows its image; a page the server doesn't have is tried
 * again, then reported as failed, and the pages after it still come.
 */
@RunWith(RobolectricTestRunner::class)
class SCBinaryDownloadManagerTest {

    @get:Rule
    val board = BoardClass()
    private val driver = board.driver

    private fun pageFiles(vararg names: String) = names.map { name ->
        File(driver.server.uploadDir, name).apply { outputStream().use { Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test
    fun aCoursesMaterialPagesAreDownloadedAtClassStart() {
        val files = pageFiles("page-1.png", "page-2.png")
        val urls = files.map { driver.server.uploadUrl(it) }
        board.enter(listOf(board.material(*files.map { board.page(driver.server.uploadUrl(it), it.length()) }.toTypedArray())))

        driver.runUntil { files.indices.all { FileUtils.getResourceFileFromUrl(urls[it]).length() == files[it].length() } }
        driver.runUntil {
            board.drawManager.mBackImageLayout.children.any { it is SCDrawBackgroundElementLayout && it.mUrlString == urls[0] && (it.getChildAt(0) as ImageView).drawable != null }
        }
    }

    @Test
    fun aMissingPageIsReportedFailedAndTheNextPageStillComes() {
        val missing = driver.server.baseUrl + "uploads/missing.png"
        val next = pageFiles("page-2.png").single()
        board.enter(listOf(board.material(board.page(missing, 100), board.page(driver.server.uploadUrl(next), next.length()))))

        driver.runUntil { board.activity.mPropertyInfo.mDownloadManager.mBinaryDownloadFailed.value == missing }
        driver.runUntil { FileUtils.getResourceFileFromUrl(driver.server.uploadUrl(next)).length() == next.length() }
    }
}
