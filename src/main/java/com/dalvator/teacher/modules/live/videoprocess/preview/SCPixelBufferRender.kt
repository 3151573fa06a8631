/*
 * Renders camera preview frames through a GPUImageFilter on a GLSurfaceView. onPreviewFrame hands
 * raw frame bytes to the GL thread, where they are converted to RGBA, uploaded into glTextureId
 * and drawn through the current filter. GL work requested from other threads waits in runOnDraw,
 * drained before each draw, or runOnDrawEnd, drained after it. adjustImageScaling rebuilds the
 * vertex and texture-coordinate buffers when surface size, image size or rotation changes,
 * cropping or shrinking the quad to keep the image's aspect ratio. onSurfaceCreated must run
 * before onSurfaceChanged so the filter is initialised before its program is used.
 */
package com.dalvator.teacher.modules.live.videoprocess.preview

import android.opengl.GLES20
import android.opengl.GLSurfaceView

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

open class SCPixelBufferRender : GLSurfaceView.Renderer {
    /**
     * Each queue is guarded by synchronizing on the queue itself, both when adding and when
     * draining.
     */
    protected val runOnDraw: Queue<Runnable> = LinkedList<Runnable>()
    protected val runOnDrawEnd: Queue<Runnable> = LinkedList<Runnable>()

    /**
     * -1 means no texture yet; setTextureId accepts an external id only while it is -1, and every
     * frame upload passes the current id to loadTexture.
     */
    protected var glTextureId = -1
    private var glRgbBuffer: IntBuffer? = null
    private var outputWidth: Int = 0
    private var outputHeight: Int = 0

    protected var imageWidth: Int = 0
    protected var imageHeight: Int = 0

    private var rotation = SCPreviewRotation.SCPreviewRotationNormal


    private var flipHorizontal = false
    private var flipVertical = false
    @JvmField protected var filter: GPUImageFilter = GPUImageFilter()
    @JvmField protected var scaleType = SCPreviewScaleType.SCPreviewScaleTypeCrop
    /**
     * Direct, native-order buffers at 4 bytes per float so GL can read them, sized to the CUBE and
     * TEXTURE_NO_ROTATION arrays.
     */
    protected var glCubeBuffer: FloatBuffer? = ByteBuffer
            .allocateDirect(SCPreviewRender.getCUBE().size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
    protected var glTextureBuffer: FloatBuffer? = ByteBuffer
            .allocateDirect(SCPreviewRender.getTEXTURE_NO_ROTATION().size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()

    init {
        glCubeBuffer?.put(SCPreviewRender.getCUBE())?.position(0)
        // Fills glTextureBuffer through adjustImageScaling; it is recomputed once the first frame
        // sets the image size.
        setRotation(SCPreviewRotation.SCPreviewRotationNormal, false, false)
    }

    /**
     * @see android.opengl.GLSurfaceView.Renderer.onDrawFrame
     */
    override fun onDrawFrame(gl: GL10?) {
        if (gl == null) return
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                or GLES20.GL_DEPTH_BUFFER_BIT)
        // Queued uploads and filter swaps run before the draw, so this frame uses the newest
        // texture and filter.
        runAll(runOnDraw)
        filter.onDraw(glTextureId, glCubeBuffer, glTextureBuffer)
        runAll(runOnDrawEnd)
    }

    /**
     * @see android.opengl.GLSurfaceView.Renderer.onSurfaceChanged
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        if (gl == null) return
        Logger.d("TAG: SCPreviewRender, onSurfaceChanged: width $width, height $height")

        outputWidth = width
        outputHeight = height

        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(filter.program)

        filter.onOutputSizeChanged(width, height)
        adjustImageScaling()
    }

    /**
     * Sets the image filter
     * @param filter new filter
     */
    fun setFilter(filter: GPUImageFilter) {
        // The swap runs on the GL thread because destroying the old filter and initialising the
        // new one need the live context. Output size is reapplied because the new filter never saw
        // onSurfaceChanged.
        runOnDraw(Runnable {
            val oldFilter = this.filter
            this.filter = filter
            oldFilter.destroy()
            this.filter.ifNeedInit()
            GLES20.glUseProgram(this.filter.program)
            this.filter.onOutputSizeChanged(outputWidth, outputHeight)
        })
    }

    /**
     * @see android.opengl.GLSurfaceView.Renderer.onSurfaceCreated
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig) {
        if (gl == null) return
        Logger.d("TAG: SCPreviewRender, onSurfaceCreated")
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        // Only the current filter is initialised here; later ones are initialised inside
        // setFilter's queued task.
        filter.ifNeedInit()
    }

    protected fun runAll(queue: Queue<Runnable>) {
        synchronized(queue) {
            // The lock is held while tasks run and is reentrant, so a task that queues onto the
            // same queue has the new task run in this same pass.
            while (!queue.isEmpty()) {
                queue.poll().run()
            }
        }
    }

    fun setRotation(rotation: SCPreviewRotation, flipHorizontal: Boolean, flipVertical: Boolean) {
        this.flipHorizontal = flipHorizontal
        this.flipVertical = flipVertical
        setRotation(rotation)
    }

    /**
     * Sets the rotation of the displayed image
     * @param rotation new rotation
     */
    fun setRotation(rotation: SCPreviewRotation) {
        this.rotation = rotation
        adjustImageScaling()
    }

    protected fun adjustImageScaling() {
        var outputWidth = this.outputWidth.toFloat()
        var outputHeight = this.outputHeight.toFloat()
        // For 90 and 270 the output sides are swapped, so the ratios compare the image against the
        // rotated viewport.
        if (this.rotation == SCPreviewRotation.SCPreviewRotation_270 || this.rotation == SCPreviewRotation.SCPreviewRotation_90) {
            outputWidth = this.outputHeight.toFloat()
            outputHeight = this.outputWidth.toFloat()
        }

        val ratio1 = outputWidth / imageWidth
        val ratio2 = outputHeight / imageHeight
        // Example: a 1080x1920 surface at 90 degrees becomes 1920x1080; a 640x480 image gives
        // ratio1 3.0 and ratio2 2.25, so it scales by 3.0 to 1920x1440, making ratioWidth 1.0 and
        // ratioHeight about 1.333.
        var ratioMax = Math.max(ratio1, ratio2)
        val imageWidthNew = Math.round(imageWidth * ratioMax)
        val imageHeightNew = Math.round(imageHeight * ratioMax)

        val ratioWidth = imageWidthNew / outputWidth
        val ratioHeight = imageHeightNew / outputHeight

        var cube = SCPreviewRender.getCUBE()
        var textureCords = SCPreviewRender.getRotation(this.rotation, this.flipHorizontal, this.flipVertical)
        if (this.scaleType == SCPreviewScaleType.SCPreviewScaleTypeCrop) {
            // Crop trims texture coordinates inward: in the example distHorizontal is 0 and
            // distVertical is (1 - 0.75) / 2 = 0.125, so v runs 0.125 to 0.875, cutting an eighth
            // from each edge.
            val distHorizontal = (1 - 1 / ratioWidth) / 2
            val distVertical = (1 - 1 / ratioHeight) / 2
            textureCords = floatArrayOf(addDistance(textureCords[0], distHorizontal), addDistance(textureCords[1], distVertical),
                    addDistance(textureCords[2], distHorizontal), addDistance(textureCords[3], distVertical),
                    addDistance(textureCords[4], distHorizontal), addDistance(textureCords[5], distVertical),
                    addDistance(textureCords[6], distHorizontal), addDistance(textureCords[7], distVertical))
        } else {
            // Center-inside keeps the full texture and shrinks the quad instead: even entries are
            // divided by ratioHeight and odd ones by ratioWidth, in the example 1.333 and 1.0.
            cube = floatArrayOf(SCPreviewRender.getCUBE()[0] / ratioHeight, SCPreviewRender.getCUBE()[1] / ratioWidth,
                    SCPreviewRender.getCUBE()[2] / ratioHeight, SCPreviewRender.getCUBE()[3] / ratioWidth,
                    SCPreviewRender.getCUBE()[4] / ratioHeight, SCPreviewRender.getCUBE()[5] / ratioWidth,
                    SCPreviewRender.getCUBE()[6] / ratioHeight, SCPreviewRender.getCUBE()[7] / ratioWidth)
        }

        // clear resets position and limit before the 8 new values go in, and position(0) rewinds
        // so GL reads from the start.
        glCubeBuffer?.clear()
        glCubeBuffer?.put(cube)?.position(0)
        glTextureBuffer?.clear()
        glTextureBuffer?.put(textureCords)?.position(0)
    }

    fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        // Sized from the first frame and regrown for larger frames, at one int per RGBA pixel.
        if (glRgbBuffer == null || glRgbBuffer!!.capacity() < width * height) {
            glRgbBuffer = IntBuffer.allocate(width * height)
        }
        // A frame is dropped rather than queued while any task is still pending, including a
        // pending setFilter, so frames cannot pile up behind slow GL work.
        if (runOnDraw.isEmpty()) {
            runOnDraw {
                // data and the shared buffer are read when the task runs on the GL thread, not
                // when the frame arrives.
                GPUImageNativeLibrary.YUVtoRBGA(data, width, height, glRgbBuffer?.array())
                glTextureId = OpenGlUtils.loadTexture(glRgbBuffer, width, height, glTextureId)
                // A width or height change triggers rescaling.
                if (imageWidth != width || imageHeight != height) {
                    imageWidth = width
                    imageHeight = height
                    adjustImageScaling()
                }
            }
        } else {
            Logger.d("TAG: SCPreviewRender, onPreviewFrame lost frame")
        }
    }

    /**
     * Adds a task to the draw queue
     */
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

    fun setTextureId(textureId: Int) {
        // An external id is taken only while no texture is set; otherwise the call is dropped and
        // logged.
        if (this.glTextureId == -1) {
            this.glTextureId = textureId
        } else {
            Logger.d("======render pixelbuffer 丢帧")
        }
    }

    private fun addDistance(coordinate: Float, distance: Float): Float {
        // Assumes texture coordinates are exactly 0 or 1: 0 moves in to distance, anything else to
        // 1 - distance.
        return if (coordinate == 0.0f) distance else 1 - distance
    }
}
