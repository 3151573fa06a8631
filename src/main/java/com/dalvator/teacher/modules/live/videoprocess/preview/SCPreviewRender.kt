package com.dalvator.teacher.modules.live.videoprocess.preview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.SystemClock

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GPUImageNativeLibrary
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.util.OpenGlUtils

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.util.LinkedList
import java.util.Queue

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Renderer of the camera and video pictures: takes NV21 preview frames (onPreviewFrame) or bitmaps
 * (setImageBitmap), uploads them as a texture and draws it through the current filter, scaled by
 * the scale type and turned by the rotation. Tasks queued with runOnDraw run before a frame is
 * drawn, those of runOnDrawEnd after it; the frames drawn each second go to the
 * SCVideoRenderInterface.
 */
open class SCPreviewRender : GLSurfaceView.Renderer {

    interface SCVideoRenderInterface {
        fun curProcessFPS(fps: Int)
    }

    protected val runOnDraw: Queue<Runnable> = LinkedList<Runnable>()
    protected val runOnDrawEnd: Queue<Runnable> = LinkedList<Runnable>()

    protected var glTextureId = OpenGlUtils.NO_TEXTURE
    private var glRgbBuffer: IntBuffer? = null
    private var outputWidth = 0
    private var outputHeight = 0
    private var imageWidth = 0
    private var imageHeight = 0

    private var rotation = SCPreviewRotation.SCPreviewRotationNormal
    private var flipHorizontal = false
    private var flipVertical = false
    private var filter: GPUImageFilter = GPUImageFilter()
    private var scaleType = SCPreviewScaleType.SCPreviewScaleTypeCrop

    protected val glCubeBuffer: FloatBuffer = ByteBuffer.allocateDirect(CUBE.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()
    protected val glTextureBuffer: FloatBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()

    private var mVideoRenderHandler: SCVideoRenderInterface? = null
    private var mFpsStartTime = 0L
    private var mFpsCount = 0

    init {
        glCubeBuffer.put(CUBE).position(0)
        setRotation(SCPreviewRotation.SCPreviewRotationNormal, false, false)
    }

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

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig) {
        Logger.d("TAG: SCPreviewRender, onSurfaceCreated")
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        filter.ifNeedInit()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(filter.program)
        filter.onOutputSizeChanged(width, height)
        adjustImageScaling()
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        runAll(runOnDraw)
        filter.onDraw(glTextureId, glCubeBuffer, glTextureBuffer)
        runAll(runOnDrawEnd)
        if (glTextureId != OpenGlUtils.NO_TEXTURE) countFrame()
    }

    protected fun runAll(queue: Queue<Runnable>) {
        synchronized(queue) {
            while (!queue.isEmpty()) {
                queue.poll()?.run()
            }
        }
    }

    fun getFilter(): GPUImageFilter = filter

    /** The old filter is destroyed and the new one set up on the GL thread, sized to the output. */
    fun setFilter(filter: GPUImageFilter) {
        runOnDraw(Runnable {
            val oldFilter = this.filter
            this.filter = filter
            oldFilter.destroy()
            this.filter.ifNeedInit()
            GLES20.glUseProgram(this.filter.program)
            this.filter.onOutputSizeChanged(outputWidth, outputHeight)
        })
    }

    fun setScaleType(scaleType: SCPreviewScaleType) {
        this.scaleType = scaleType
        adjustImageScaling()
    }

    fun setRotation(rotation: SCPreviewRotation, flipHorizontal: Boolean, flipVertical: Boolean) {
        this.flipHorizontal = flipHorizontal
        this.flipVertical = flipVertical
        setRotation(rotation)
    }

    fun setRotation(rotation: SCPreviewRotation) {
        this.rotation = rotation
        adjustImageScaling()
    }

    /**
     * Crop fills the output and cuts the texture's overflow; center inside shrinks the cube so the
     * whole picture shows.
     */
    private fun adjustImageScaling() {
        var outputWidth = this.outputWidth.toFloat()
        var outputHeight = this.outputHeight.toFloat()
        if (rotation == SCPreviewRotation.SCPreviewRotation_270 || rotation == SCPreviewRotation.SCPreviewRotation_90) {
            outputWidth = this.outputHeight.toFloat()
            outputHeight = this.outputWidth.toFloat()
        }
        var cube = CUBE
        var textureCords = getRotation(rotation, flipHorizontal, flipVertical)
        if (imageWidth > 0 && imageHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            val ratio1 = outputWidth / imageWidth
            val ratio2 = outputHeight / imageHeight
            val ratioMax = Math.max(ratio1, ratio2)
            val ratioWidth = Math.round(imageWidth * ratioMax) / outputWidth
            val ratioHeight = Math.round(imageHeight * ratioMax) / outputHeight
            if (scaleType == SCPreviewScaleType.SCPreviewScaleTypeCrop) {
                val distHorizontal = (1 - 1 / ratioWidth) / 2
                val distVertical = (1 - 1 / ratioHeight) / 2
                textureCords = FloatArray(8) { index ->
                    addDistance(textureCords[index], if (index % 2 == 0) distHorizontal else distVertical)
                }
            } else {
                cube = FloatArray(8) { index ->
                    if (index % 2 == 0) CUBE[index] / ratioHeight else CUBE[index] / ratioWidth
                }
            }
        }
        glCubeBuffer.clear()
        glCubeBuffer.put(cube).position(0)
        glTextureBuffer.clear()
        glTextureBuffer.put(textureCords).position(0)
    }

    private fun addDistance(coordinate: Float, distance: Float): Float {
        return if (coordinate == 0.0f) distance else 1 - distance
    }

    /** An NV21 frame; while one waits for the GL thread, newer ones are dropped. */
    fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        if (glRgbBuffer == null || glRgbBuffer!!.capacity() != width * height) {
            glRgbBuffer = IntBuffer.allocate(width * height)
        }
        if (runOnDraw.isEmpty()) {
            runOnDraw(Runnable {
                GPUImageNativeLibrary.YUVtoRBGA(data, width, height, glRgbBuffer!!.array())
                glTextureId = OpenGlUtils.loadTexture(glRgbBuffer, width, height, glTextureId)
                updateImageSize(width, height)
            })
        } else {
            Logger.d("TAG: SCPreviewRender, onPreviewFrame lost frame")
        }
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
            updateImageSize(bitmap.width, bitmap.height)
        })
    }

    private fun updateImageSize(width: Int, height: Int) {
        if (imageWidth != width || imageHeight != height) {
            imageWidth = width
            imageHeight = height
            adjustImageScaling()
        }
    }

    internal fun runOnDraw(runnable: Runnable) {
        synchronized(runOnDraw) {
            runOnDraw.add(runnable)
        }
    }

    internal fun runOnDrawEnd(runnable: Runnable) {
        synchronized(runOnDrawEnd) {
            runOnDrawEnd.add(runnable)
        }
    }

    /** A texture made elsewhere is taken only while none is set. */
    fun setTextureId(textureId: Int) {
        if (glTextureId == OpenGlUtils.NO_TEXTURE) {
            glTextureId = textureId
        } else {
            Logger.d("======render pixelbuffer 丢帧")
        }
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
