package com.dalvator.teacher.modules.share

import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.courseToday
import com.dalvator.teacher.modules.management.find
import com.dalvator.teacher.modules.management.openCoursePage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import com.dalvator.teacher.utils.FileUtils
import java.io.File

/**
 * A course's share card, opened from the course page, a schedule's card (reached by nothing) and
 * an image file (FileUtils.saveImageToGallery, as snapshots and the share panel save), each saved
 * to the gallery as Android Q+ asks (its MediaStore refuses a file path): a pending row under DCIM,
 * written through the row, then released.
 */
@RunWith(RobolectricTestRunner::class)
class CourseShareTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    /** The gallery holds one image under DCIM, no longer pending, that the card was written into. */
    private fun assertSaved() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.IS_PENDING)
        driver.app.contentResolver.query(images, columns, null, null, null)!!.use { rows ->
            assertEquals(1, rows.count)
            rows.moveToFirst()
            assertTrue(rows.getString(1).startsWith("DCIM"))
            assertEquals(0, rows.getInt(2))
            assertTrue(driver.app.contentResolver.openInputStream(ContentUris.withAppendedId(images, rows.getLong(0)))!!.use { it.readBytes() }.isNotEmpty())
        }
    }

    @Test
    fun courseCardIsSavedToTheGallery() {
        driver.courseToday()
        driver.openCoursePage()
        driver.current!!.findViewById<View>(R.id.shareButton)!!.performClick()
        driver.runUntil { (driver.current as? CourseShareNewActivity)?.mCourseDetailBean != null }
        driver.current!!.findViewById<View>(R.id.saveAndShareTV)!!.performClick()

        driver.runUntil { driver.find("分享给微信好友") != null }
        assertSaved()
    }

    @Test
    fun scheduleCardIsSavedToTheGallery() {
        driver.courseToday()
        driver.loginAsTeacher()
        driver.start(Intent(driver.app, CourseShareActivity::class.java).putExtra(CourseShareActivity.COURSE_SCHEDULE_ID, "9002"))
        driver.runUntil { driver.find("分数的加法") != null }
        driver.current!!.findViewById<View>(R.id.download_text)!!.performClick()

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertSaved()
    }

    @Test
    fun imageFileIsSavedToTheGallery() {
        val snapshot = File(driver.app.cacheDir, "snapshot.jpg").apply { writeBytes(ByteArray(64) { 1 }) }
        assertTrue(FileUtils.saveImageToGallery(driver.app, snapshot))
        assertSaved()
    }
}
