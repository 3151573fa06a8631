package com.dalvator.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import com.dalvator.common.extensions.md5
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks photos before upload: the longer side to at most 1280 px, JPEG at quality 80.
 */
object ImageCompressorUtil {

    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /**
     * The path of the shrunk copy (in the cache, named after the source path), or the source
     * path itself when it can't be decoded.
     */
    fun lowCompress(path: String, context: Context): String {
        val dir = File(context.cacheDir, "compress").apply { mkdirs() }
        val dest = File(dir, path.md5() + ".jpg")
        return try {
            lowCompressBmpToFile(path, dest, context)
            dest.absolutePath
        } catch (e: Exception) {
            Logger.d("compress $path failed: $e")
            path
        }
    }

    /**
     * Writes the shrunk image to dest and returns its size.
     */
    fun lowCompressBmpToFile(srcPath: String, dest: File, context: Context): Size {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(srcPath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IllegalArgumentException("not an image: $srcPath")
        }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(srcPath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not decoded: $srcPath")
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        } else {
            bitmap
        }
        dest.parentFile?.mkdirs()
        FileOutputStream(dest).use { scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        return Size(scaled.width, scaled.height)
    }
}
