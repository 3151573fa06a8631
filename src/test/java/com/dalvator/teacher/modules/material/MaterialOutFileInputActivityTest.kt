/*
 * Feeds files into the app the way other apps do, by a SEND share or a VIEW intent aimed at
 * SplashActivity. The test then checks that MaterialOutFileInputActivity uploads them, or reports
 * a missing file. open logs in, starts the splash, agrees to the licence and waits for the input
 * page. It returns that page's title-right button, which starts the upload.
 */
package com.dalvator.teacher.modules.material

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.splash.SplashActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test

/** A file shared into the app from another one, as Android hands a share (its text also as clip data) to the launcher. */
class MaterialOutFileInputActivityTest : MaterialTest() {

    private fun share(path: String): View =
        open(Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_TEXT, path)
            .apply { clipData = ClipData.newPlainText(null, path) })

    private fun open(intent: Intent): View {
        // The teacher is logged in before the splash starts, so the incoming file reaches an app
        // that already has a session.
        driver.loginAsTeacher()
        // setClassName aims the otherwise implicit intent at the splash screen, as a launcher
        // entry would receive it.
        driver.start(intent.setClassName(driver.app, SplashActivity::class.java.name))
        driver.agreeToLicence()
        driver.runUntil { driver.current is MaterialOutFileInputActivity }
        return driver.current!!.findViewById(R.id.titleRightButton)!!
    }

    @Test
    fun aSharedFileIsUploadedToMyMaterials() {
        // The file is written into app storage first so that the share points at a real file; the
        // stored material takes the file's name, extension included.
        val upload = share(File(driver.app.filesDir, "期末复习.pdf").apply { writeText("%PDF-1.4") }.path)
        assertTrue(upload.isShown)
        upload.performClick()
        driver.runUntil { driver.server.store.find("materials", "material_name", "期末复习.pdf") != null }
    }

    @Test
    fun aFileOpenedWithTheAppWithoutATypeIsUploadedToMyMaterials() {
        val file = File(driver.app.filesDir, "期末复习.pdf").apply { writeText("%PDF-1.4") }
        // Here the file arrives only as a file Uri, with no MIME type set on the intent.
        open(Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).performClick()
        driver.runUntil { driver.server.store.find("materials", "material_name", "期末复习.pdf") != null }
    }

    @Test
    fun aSharedFileThatCannotBeFoundIsReportedAndNothingIsSent() {
        share("/sdcard/不存在.pdf")
        // The error text is matched by its start, so any detail the dialog appends does not
        // matter.
        driver.runUntil { driver.dialog?.let { dialog -> shownTexts(dialog.window!!.decorView).any { it.startsWith("获取文件过程中出现错误") } } == true }
        // No upload request reached the server at all.
        assertTrue(driver.server.received.none { it.path == "biz_hq/edu/file/uploadCaseFile" })
    }
}
