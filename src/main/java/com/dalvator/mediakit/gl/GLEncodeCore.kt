package com.dalvator.mediakit.gl

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.Surface

/**
 * Puts the merged recording frames on the encoder's input surface, scaled to the video size. It
 * draws through the surface's hardware canvas, which renders with GL as input surfaces need.
 */
class GLEncodeCore(private val width: Int, private val height: Int) {

    private var surface: Surface? = null
    private val target = Rect(0, 0, width, height)

    fun buildEGLSurface(surface: Surface) {
        this.surface = surface
    }

    /** One frame; the encoder stamps it when it is posted (timestampNanos is the time since start). */
    fun drainFrame(frame: Bitmap, timestampNanos: Long) {
        val surface = surface ?: return
        if (frame.isRecycled || !surface.isValid) return
        val canvas = surface.lockHardwareCanvas()
        try {
            canvas.drawColor(Color.BLACK)
            canvas.drawBitmap(frame, null, target, null)
        } finally {
            surface.unlockCanvasAndPost(canvas)
        }
    }

    fun release() {
        surface = null
    }
}
