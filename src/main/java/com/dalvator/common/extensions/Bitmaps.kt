package com.dalvator.common.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File

/**
 * The decoded image, or null when the file is missing or not an image.
 */
fun File.toBitmap(): Bitmap? = if (exists()) BitmapFactory.decodeFile(absolutePath) else null

/**
 * A copy turned by degrees clockwise.
 */
fun Bitmap.rotate(degrees: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
