/*
 * Writes a solid red 100×50 PNG and has ImageUtils.processorImageWithMarks draw it into a 200×100
 * output file, then checks that the centre pixel is red and a corner pixel is transparent.
 */
package com.dalvator.teacher.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The pictures the homework editor makes from a chosen image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageUtilsTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun theWatermarkedCopyShowsTheSourcePictureInItsMiddle() {
        val source = folder.newFile("source.png")
        val red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        source.outputStream().use { red.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val marked = File(folder.root, "marked.png")

        ImageUtils.processorImageWithMarks(source.path, "", 200, 100, marked.path)

        val saved = BitmapFactory.decodeFile(marked.path)
        // Centred in 200×100, the 100×50 source covers x 50..149 and y 25..74, so (100, 50) falls
        // inside it and (10, 10) falls outside, where the output is left transparent.
        assertEquals(Color.RED, saved.getPixel(100, 50))
        assertEquals(Color.TRANSPARENT, saved.getPixel(10, 10))
    }
}
