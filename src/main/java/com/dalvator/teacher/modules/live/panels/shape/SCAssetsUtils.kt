/*
 * Decodes an image file from the app's assets into a Bitmap and returns null if opening the file
 * throws. The stream is closed in every case.
 */
package com.dalvator.teacher.modules.live.panels.shape

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.InputStream

object SCAssetsUtils {

    fun loadBitmapFromAssets(context: Context, filePath: String): Bitmap? {
        var bitmap: Bitmap? = null
        val assetManager: AssetManager = context.assets
        var inputStream: InputStream? = null
        try {
            inputStream = assetManager.open(filePath)
            // decodeStream also returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return bitmap
    }
}
