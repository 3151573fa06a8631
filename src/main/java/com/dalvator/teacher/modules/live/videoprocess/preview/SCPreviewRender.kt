package com.dalvator.teacher.modules.live.videoprocess.preview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.os.SystemClock

import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.util.OpenGlUtils

import javax.microedition.khronos.opengles.GL10

/**
 * Renderer of the camera and video pictures: SCPixelBufferRender's NV21 frames (onPreviewFrame),
 * filter, rotation and scaling, and bitmaps too (setImageBitmap). Tasks queued with runOnDraw run
 * before a frame is drawn, those of runOnDrawEnd after it; the frames drawn each second go to the
 * SCVideoRenderInterface.
 */
open class SCPreviewRender : SCPixelBufferRender() {

    interface SCVideoRenderInterface {
        fun curProcessFPS(fps: Int)
    }

    private var mVideoRenderHandler: SCVideoRenderInterface? = null
    private var mFpsStartTime = 0L
    private var mFpsCount = 0

    fun setVideoRenderHandler(handler: SCVideoRenderInterface?) {
        mVideoRenderHandler = handler
    }

    /** Starts the frame count anew, as when the camera stops. */
    fun resetFpsData() {
        mFpsStartTime = 0L
        mFpsCount = 0
    }

    private fun countFrame() {
        val now = SystemClock.elapsedRealtime()
        if (mFpsStartTime == 0L) {
            mFpsStartTime = now
            mFpsCount = 0
        }
        mFpsCount++
        if (now - mFpsStartTime >= 1000) {
            mVideoRenderHandler?.curProcessFPS(mFpsCount)
            mFpsStartTime = now
            mFpsCount = 0
        }
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        runAll(runOnDraw)
        filter.onDraw(glTextureId, glCubeBuffer, glTextureBuffer)
        runAll(runOnDrawEnd)
        if (glTextureId != OpenGlUtils.NO_TEXTURE) countFrame()
    }

    fun getFilter(): GPUImageFilter = filter

    fun setScaleType(scaleType: SCPreviewScaleType) {
        this.scaleType = scaleType
        adjustImageScaling()
    }

    /**
     * A bitmap becomes the texture; an odd width is padded by one column first (GL rows of RGBA
     * bitmaps upload whole at even widths). recycle frees the given bitmap after the upload.
     */
    fun setImageBitmap(bitmap: Bitmap, recycle: Boolean) {
        runOnDraw(Runnable {
            if (bitmap.isRecycled) return@Runnable
            var resizedBitmap: Bitmap? = null
            if (bitmap.width % 2 == 1) {
                resizedBitmap = Bitmap.createBitmap(bitmap.width + 1, bitmap.height, Bitmap.Config.ARGB_8888)
                Canvas(resizedBitmap).drawBitmap(bitmap, 0f, 0f, null)
            }
            glTextureId = OpenGlUtils.loadTexture(resizedBitmap ?: bitmap, glTextureId, recycle)
            resizedBitmap?.recycle()
            if (imageWidth != bitmap.width || imageHeight != bitmap.height) {
                imageWidth = bitmap.width
                imageHeight = bitmap.height
                adjustImageScaling()
            }
            if (recycle && resizedBitmap != null) bitmap.recycle()
        })
    }

    companion object {
        private val CUBE = floatArrayOf(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f)
        private val TEXTURE_NO_ROTATION = floatArrayOf(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f)
        private val TEXTURE_ROTATED_90 = floatArrayOf(1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f)
        private val TEXTURE_ROTATED_180 = floatArrayOf(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f)
        private val TEXTURE_ROTATED_270 = floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f)

        @JvmStatic
        fun getCUBE(): FloatArray = CUBE.copyOf()

        @JvmStatic
        fun getTEXTURE_NO_ROTATION(): FloatArray = TEXTURE_NO_ROTATION.copyOf()

        /** Texture coordinates of the four cube corners for a rotation, flipped as asked. */
        @JvmStatic
        fun getRotation(rotation: SCPreviewRotation, flipHorizontal: Boolean, flipVertical: Boolean): FloatArray {
            var coordinates = when (rotation) {
                SCPreviewRotation.SCPreviewRotation_90 -> TEXTURE_ROTATED_90
                SCPreviewRotation.SCPreviewRotation_180 -> TEXTURE_ROTATED_180
                SCPreviewRotation.SCPreviewRotation_270 -> TEXTURE_ROTATED_270
                else -> TEXTURE_NO_ROTATION
            }.copyOf()
            if (flipHorizontal) {
                coordinates = FloatArray(8) { if (it % 2 == 0) flip(coordinates[it]) else coordinates[it] }
            }
            if (flipVertical) {
                coordinates = FloatArray(8) { if (it % 2 == 1) flip(coordinates[it]) else coordinates[it] }
            }
            return coordinates
        }

        private fun flip(value: Float): Float = if (value == 0.0f) 1.0f else 0.0f
    }
}
