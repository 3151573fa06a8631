package com.dalvator.teacher.modules.live.liverecord

import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyBitmap
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Robolectric's bitmaps copy their pixels to and from buffers at 4 bytes a pixel only; the board's
 * recording snapshots are RGB_565, 2 bytes a pixel, which a device copies packed as here.
 */
@Implements(Bitmap::class)
class ShadowRgb565Bitmap : ShadowLegacyBitmap() {

    private fun pixels() = IntArray(getWidth() * getHeight())

    @Implementation
    override fun copyPixelsToBuffer(dst: Buffer) {
        if (getConfig() != Bitmap.Config.RGB_565) return super.copyPixelsToBuffer(dst)
        val pixels = pixels().also { getPixels(it, 0, getWidth(), 0, 0, getWidth(), getHeight()) }
        pixels.forEach {
            (dst as ByteBuffer).putShort((Color.red(it) shr 3 shl 11 or (Color.green(it) shr 2 shl 5) or (Color.blue(it) shr 3)).toShort())
        }
    }

    @Implementation
    override fun copyPixelsFromBuffer(src: Buffer) {
        if (getConfig() != Bitmap.Config.RGB_565) return super.copyPixelsFromBuffer(src)
        val pixels = pixels()
        for (i in pixels.indices) {
            val packed = (src as ByteBuffer).short.toInt()
            pixels[i] = Color.rgb(packed shr 11 and 0x1f shl 3, packed shr 5 and 0x3f shl 2, packed and 0x1f shl 3)
        }
        setPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight())
    }
}
