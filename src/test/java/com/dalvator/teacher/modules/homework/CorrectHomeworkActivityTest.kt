/*
 * Runs the homework-correcting activity on a white PNG written to the app's cache. Opened as a
 * material editor, it must hand back a saved picture and return from its crop page to drawing with
 * the cropped file written. Opened empty, it must take a picture picked from the album and add the
 * saved result to Room's correction history. Each test has a fresh AppDriver that is closed after
 * it. shownFragment waits until a fragment of the wanted type is visible, so clicks land on a
 * laid-out view.
 */
package com.dalvator.teacher.modules.homework

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.loginAsTeacherWithOpenGlEs2
import com.dalvator.teacher.platform.navigation.Navigator
import java.io.File
import androidx.fragment.app.Fragment
import com.dalvator.teacher.database.bean.HomeworkCorrectHistory
import com.dalvator.teacher.database.dao.HomeworkCorrectHistoryDao
import java.util.concurrent.Executors
import android.net.Uri
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yanzhenjie.album.AlbumFile
import org.junit.After
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The picture editor opened for a material's picture: its path and origin, handed on as extras,
 * are filled in by ARouter's injector, so the picture goes straight to the drawing editor; saving
 * hands the drawn picture back to the material screen that opened it.
 */
@RunWith(RobolectricTestRunner::class)
class CorrectHomeworkActivityTest {

    /**
     * JUnit 4 makes a new instance for each test, so every test gets its own driver and app.
     */
    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    /** A white picture of 300 x 200 in the app's cache. */
    private fun picture(): File = File(driver.app.cacheDir, "page.png").apply {
        // PNG is lossless, so the quality argument of 100 has no effect; the 300 × 200 size is
        // what the width check below compares against.
        outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private inline fun <reified T : Fragment> CorrectHomeworkActivity.shownFragment(): T {
        // Waits until some fragment of type T is not hidden, then returns the first fragment of
        // type T in the manager's list.
        driver.runUntil { supportFragmentManager.fragments.any { it is T && !it.isHidden } }
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /** Opens the material editor on [picture] as the material screens do; returns it once the drawing page shows. */
    private fun openMaterialEditor(picture: File): CorrectHomeworkActivity {
        val main = driver.loginAsTeacher()
        // Passes the picture's absolute path as a one-item list together with the material-edit
        // origin, the way the material screens open it.
        Navigator.showCorrectHomeworkActivity(main, 7, arrayListOf(picture.absolutePath), CorrectHomeworkActivity.FROM_MATETIAL_EDIT)
        driver.runUntil { driver.current is CorrectHomeworkActivity }
        return driver.current as CorrectHomeworkActivity
    }

    @Test
    fun materialPictureIsEditedAndHandedBack() {
        val picture = picture()
        val editor = openMaterialEditor(picture)
        // The origin and path must already sit in the activity's fields, which shows the extras
        // were injected when the activity opened.
        assertEquals(CorrectHomeworkActivity.FROM_MATETIAL_EDIT, editor.from)
        assertEquals(listOf(picture.absolutePath), editor.initPathList)
        editor.shownFragment<HomeworkCreateVideoFragment>().requireView().findViewById<View>(R.id.btnDrawEditorHeaderFinished).performClick()
        // The editor finishing is the sign that it has set its result.
        driver.runUntil { editor.isFinishing }
        // The result extra must name an existing file, not just a non-null path.
        assertTrue(File(shadowOf(editor).resultIntent.getStringExtra("homework_edit_picture_url")!!).isFile)
    }

    @Test
    fun theSavedPictureIs740PixelsWide() {
        val editor = openMaterialEditor(picture())
        editor.shownFragment<HomeworkCreateVideoFragment>().requireView().findViewById<View>(R.id.btnDrawEditorHeaderFinished).performClick()
        driver.runUntil { editor.isFinishing }
        // The source picture is 300 px wide but the saved one must be 740 px wide, so the save
        // scales to a fixed width rather than keeping the source's width.
        assertEquals(740, BitmapFactory.decodeFile(shadowOf(editor).resultIntent.getStringExtra("homework_edit_picture_url")).width)
    }

    @Test
    fun theCroppedPictureGoesBackToTheDrawingPage() {
        val editor = openMaterialEditor(picture())
        val drawing = editor.shownFragment<HomeworkCreateVideoFragment>()
        drawing.requireView().findViewById<View>(R.id.tvCrop).performClick()
        val crop = editor.shownFragment<CorrectHomeworkCropFragment>()
        // The crop page hosts a UCropFragment as a child under UCropFragment.TAG; the wait ends
        // once that child has a view.
        driver.runUntil { crop.childFragmentManager.findFragmentByTag(UCropFragment.TAG)?.view != null }
        // Reads where the crop will be written from the UCrop fragment's output URI argument, so
        // the file can be checked after confirming.
        val cropped = File(crop.fragment.requireArguments().getParcelable<Uri>(UCrop.EXTRA_OUTPUT_URI)!!.path!!)
        crop.requireView().findViewById<View>(R.id.ivDrawEditorHeaderConfirm).performClick()
        // Both conditions must hold at once: the drawing page is shown again and the cropped file
        // exists.
        driver.runUntil { !drawing.isHidden && cropped.isFile }
    }

    @Test
    fun aPictureFromTheAlbumIsCorrectedAndListedAsRecent() {
        val main = driver.loginAsTeacherWithOpenGlEs2()
        Navigator.showCorrectHomeworkActivity(main)
        driver.runUntil { driver.current is CorrectHomeworkActivity }
        val correcting = driver.current as CorrectHomeworkActivity
        // Waits for the add page before handing it the album result, so onAction reaches a ready
        // screen.
        correcting.shownFragment<CorrectHomeworkAddFragment>()
        // What the album hands back when the teacher picks the picture.
        correcting.onAction(arrayListOf(AlbumFile(picture().path)))
        val drawing = correcting.shownFragment<HomeworkCreateVideoFragment>()
        val history = GlobalContext.get().koin.get<HomeworkCorrectHistoryDao>()
        // Room is read off the main thread, as the app does.
        val recent = { Executors.newSingleThreadExecutor().submit<List<HomeworkCorrectHistory>> { history.getAll() }.get() }
        // Counted before saving, so the check below looks for a new entry even if the history
        // already holds some.
        val before = recent().size
        drawing.requireView().findViewById<View>(R.id.btnDrawEditorHeaderFinished).performClick()
        driver.runUntil { recent().size > before }
        // Takes the last entry from getAll as the one just added, and checks that its path is a
        // real file.
        assertTrue(File(recent().last().path).isFile)
    }
}
