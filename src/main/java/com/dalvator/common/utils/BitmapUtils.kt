package com.dalvator.common.utils

import android.graphics.Bitmap
import android.graphics.Color

object BitmapUtils {

    /**
     * A copy with every pixel in the given colour ("#RRGGBB"), keeping each pixel's alpha; null
     * when the colour can't be read.
     */
    fun replaceBitmapColor(src: Bitmap, colorStr: String): Bitmap? {
        val color = try {
            Color.parseColor(colorStr)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val width = src.width
        val height = src.height
        val pixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        val rgb = color and 0x00FFFFFF
        for (i in pixels.indices) {
            pixels[i] = (pixels[i] and -0x1000000) or rgb
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
