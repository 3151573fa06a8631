package com.dalvator.teacher.modules.homework.draweditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * Draws a stroked rectangle over the loaded image in the given colour and width.
 */
class BorderTransformation(val customBorderWidth: Float, val color: Int) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Create a paint object for the border
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // STROKE draws only the outline, so the image inside stays visible.
        paint.style = Paint.Style.STROKE
        paint.color = color
        // The stroke is centred on the rectangle edge, so only the inner half of customBorderWidth
        // lands inside the bitmap.
        paint.strokeWidth = customBorderWidth
        // Create a bitmap with the same dimensions as the original image
        val borderBitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(borderBitmap)
        // Draw the original image on the canvas
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        // Draw the border around the image
        canvas.drawRect(
            0f,
            0f,
            toTransform.width.toFloat(),
            toTransform.height.toFloat(),
            paint
        )
        return borderBitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }
}
