/*
 * A two-input GPU filter that draws a bitmap into the top-left corner of each video frame through
 * OVERLAY_FRAGMENT_SHADER. A ratio uniform sets the height of that corner. setBitmap queues the
 * texture upload to run on draw. The ratio is sent to the shader after initialization and again
 * whenever it changes.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageTwoInputFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.util.OpenGlUtils

class SCVideoPlayerOverlayFilter: GPUImageTwoInputFilter(OVERLAY_FRAGMENT_SHADER) {
    private var mRatio: Float = 0f

    private var mRatioLocation = 0

    override fun onInit() {
        super.onInit()
        mRatioLocation =
            GLES20.glGetUniformLocation(program, "textureRatio")
        // The default ratio is 44/36, about 1.222, so the corner covers about 24.4% of the height.
        mRatio = 44.toFloat() / 36
    }

    override fun onInitialized() {
        super.onInitialized()
        setFloat(mRatioLocation, mRatio)
    }

    fun setCameraRatio(ratio: Float) {
        if (mRatio == ratio) {
            return
        }
        mRatio = ratio
        setFloat(
            mRatioLocation,
            mRatio
        )
    }

    override fun setBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return

        // Taken at once, so the queued upload uses this bitmap's pixels; it is recycled after the
        // upload.
        val bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, false)

        runOnDraw(
            Runnable() {
            var newBitmap: Bitmap? = null
            // An odd width is padded by one transparent column to an even width, so 101 becomes
            // 102.
            if (bitmap.width % 2 == 1) {
                newBitmap = Bitmap.createBitmap(bitmap.width + 1, bitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                canvas.drawARGB(0x00, 0x00, 0x00, 0x00)    //透明部分
                canvas.drawBitmap(bitmapCopy, 0f, 0f, null)
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
            filterSourceTexture2 = OpenGlUtils.loadTexture(newBitmap
                ?: bitmapCopy, filterSourceTexture2, false)
            newBitmap?.recycle()
            bitmapCopy.recycle()
        })
    }

}
