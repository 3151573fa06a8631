package com.dalvator.mediakit.video

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

/**
 * A video frame before encoding, made of the components drawn one over the other in list order.
 */
class RawVideoFrame(val components: MutableList<FrameComponent>) {

    /**
     * Draws every component into its rect on one new bitmap as large as the rects together; the
     * caller recycles it.
     */
    fun mergeComponent(): Bitmap {
        val bounds = Rect()
        components.forEach { bounds.union(it.componentPosition) }
        val bitmap = Bitmap.createBitmap(bounds.right.coerceAtLeast(1), bounds.bottom.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        components.forEach {
            if (!it.componentBitmap.isRecycled && it.componentPosition.width() > 0 && it.componentPosition.height() > 0) {
                canvas.drawBitmap(it.componentBitmap, null, it.componentPosition, null)
            }
        }
        return bitmap
    }
}
