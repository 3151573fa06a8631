package com.dalvator.teacher.modules.homework

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.platform.navigation.Navigator
import java.io.File
import org.junit.After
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

    private val driver = AppDriver()

    @After
    fun stop() = driver.close()

    @Test
    fun materialPictureIsEditedAndHandedBack() {
        val main = driver.loginAsTeacher()
        val picture = File(driver.app.cacheDir, "page.png")
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Navigator.showCorrectHomeworkActivity(main, 7, arrayListOf(picture.absolutePath), CorrectHomeworkActivity.FROM_MATETIAL_EDIT)
        driver.runUntil { driver.current is CorrectHomeworkActivity }
        val editor = driver.current as CorrectHomeworkActivity
        assertEquals(CorrectHomeworkActivity.FROM_MATETIAL_EDIT, editor.from)
        assertEquals(listOf(picture.absolutePath), editor.initPathList)
        driver.runUntil { editor.supportFragmentManager.fragments.any { it is HomeworkCreateVideoFragment && !it.isHidden } }
        val drawing = editor.supportFragmentManager.fragments.first { it is HomeworkCreateVideoFragment }
        drawing.requireView().findViewById<View>(R.id.btnDrawEditorHeaderFinished).performClick()
        driver.runUntil { editor.isFinishing }
        assertTrue(File(shadowOf(editor).resultIntent.getStringExtra("homework_edit_picture_url")!!).isFile)
    }
}
