/*
 * Renders camera preview frames offscreen and reads them back as bitmaps for the streaming side.
 * Frames go to the SCPreviewRender through updatePreviewFrame, while onStart and onStop only set
 * flags. EGL setup and teardown then happen inside requestRender, on the thread that calls it, so
 * that thread owns the current context. A bitmap request queues an end-of-draw task on the
 * renderer and renders one frame. It then blocks on a semaphore until that task has filled the
 * shared bitmap and posted it to the listener through a Handler.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GPUImageNativeLibrary
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewRender
import java.util.concurrent.Semaphore
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * pixel处理，用于处理输入预览数据
 * 1、生成bitmap，通过回调生成bitmap给到外部推流处理
 * 2、保留获取gl context，与gl 绑定接口
 */
class SCPixelBuffer(
        private val mWidth: Int,
        private val mHeight: Int) {

    private val TAG = "PixelBuffer"
    /**
     * Starts true, so nothing renders until onStart has been called and a later requestRender has
     * run init.
     */
    private var hasDestory = true
    private lateinit var egl10: EGL10
    private lateinit var eglDisplay: EGLDisplay
    private var LIST_CONFIGS = false
    private var mNeedInit: Boolean = false
    private var mNeedStop: Boolean = false
    private lateinit var eglConfig: EGLConfig
    private lateinit var eglConfigs: Array<EGLConfig?>
    private lateinit var eglContext: EGLContext
    private lateinit var eglSurface: EGLSurface
    private lateinit var gl10: GL10
    private var mBitmap: Bitmap? = null;
    private var mRenderer: SCPreviewRender? = null
    /**
     * Starts with zero permits: generateBitmap takes one and the end-of-draw task gives it back,
     * pairing each wait with one conversion.
     */
    private var mSemaphore = Semaphore(0);
    private var mGenerateTask: GenerateTask? = null

    /**
     * GL初始化
     */
    private fun init() {
        // Builds a display connection, config, context and a pbuffer sized mWidth x mHeight, then
        // makes them current on the calling thread; all later GL calls through gl10 must stay on
        // that thread.
        val version = IntArray(2)
        val attribList = intArrayOf(EGL10.EGL_WIDTH, mWidth, EGL10.EGL_HEIGHT, mHeight, EGL10.EGL_NONE)
        egl10 = EGLContext.getEGL() as EGL10
        eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        egl10.eglInitialize(eglDisplay, version)
        eglConfig = chooseConfig()
        /**
         *    linked version to OpenGL ES version
         *    EGL10 not specific ES, so you need to specific the version in create Context.  so you can Create a ES 2.0 Context.
         */
        val contextAttribs = intArrayOf(0x3098, 2, EGL10.EGL_NONE)
        eglContext = egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs)
        eglSurface = egl10.eglCreatePbufferSurface(eglDisplay, eglConfig, attribList)
        egl10.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
        gl10 = eglContext.gl as GL10 // gl api 1.0
    }

    /**
     * Valid only after init has run; before that, the lateinit field throws
     * UninitializedPropertyAccessException.
     */
    fun getCurEGLContext(): EGLContext {
        return this.eglContext
    }

    fun setRenderer(renderer: SCPreviewRender) {
        this.mRenderer = renderer
    }

    /**
     * 更新预览Frame
     */
    fun updatePreviewFrame(data: ByteArray, width: Int, height: Int) {
        mRenderer?.onPreviewFrame(data, width, height)
    }

    /**
     * 开启camera
     */
    fun onStart() {
        // The EGL setup is left to the next requestRender so that it runs on the rendering thread.
        if (hasDestory) {
            mNeedInit = true
        }
    }

    /**
     * 停止camera
     */
    fun onStop() {
        if (!hasDestory) {
            mNeedStop = true
        }
    }

    /**
     * Serializes renders started from generateBitmap, so that two callers cannot interleave the
     * init, draw and destroy steps.
     */
    @Synchronized
    private fun requestRenderSync(): Boolean {
        return requestRender()
    }

    fun requestRender(): Boolean {

        // Stop is handled before init. While running, onStop followed by onStart leaves only the
        // stop pending, because onStart still sees hasDestory as false, so the next call tears
        // down and a new onStart is needed.
        if (mNeedStop) {
            mNeedStop = false
            hasDestory = true
            destroy()
            return false
        }

        if (mRenderer == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.")
            return false
        }

        if (mNeedInit) {
            mNeedInit = false
            hasDestory = false
            init()
            // The renderer gets onSurfaceCreated and onSurfaceChanged right after the context
            // becomes current, before its first onDrawFrame.
            mRenderer?.onSurfaceCreated(gl10, eglConfig)
            mRenderer?.onSurfaceChanged(gl10, mWidth, mHeight)
        }

        if (hasDestory) {
            return false;
        }

        mRenderer?.onDrawFrame(gl10)
        return true
    }

    interface OnBitmapGenerateListener {
        fun onBitmapGenerate(image: Bitmap?,  width: Int, height: Int)
    }

    private fun generateBitmap() {
        // The task converts the rendered buffer into mBitmap, posts it to the listener and
        // releases the semaphore that the caller waits on below.
        mRenderer?.runOnDrawEnd(Runnable {
            convertToBitmap()
            mGenerateTask?.dispatchBitmap(mBitmap, mWidth, mHeight)
            mSemaphore.release()
        })

        /**
         *  trigger runOnDrawEnd task
         */
        val success = requestRenderSync() //  trigger
        // When the render fails, the method returns without waiting, so the caller is not blocked.
        if (!success) {
            Logger.d("TAG: $TAG, request RenderFailed");
            return
        }
        // An interrupt during this wait surfaces as an InterruptedException, which
        // GenerateTask.start handles.
        mSemaphore.acquire()
    }

    fun generateBitmap(listener: OnBitmapGenerateListener)  {
        // The task is created once and then reused, so the first listener keeps receiving bitmaps
        // on the thread that made the first request.
        if (mGenerateTask == null) {
            mGenerateTask = GenerateTask(listener)
        }
        mGenerateTask?.start()
    }
    
    private fun destroy() {
        // After one last draw, the context is unbound before the surface and context are destroyed
        // and the display is terminated.
        mRenderer?.onDrawFrame(gl10)
        egl10.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl10.eglDestroySurface(eglDisplay, eglSurface)
        egl10.eglDestroyContext(eglDisplay, eglContext)
        egl10.eglTerminate(eglDisplay)
    }

    private fun chooseConfig(): EGLConfig {
        // Asks for 8 bits per colour channel plus alpha, with no depth or stencil buffer.
        val attribList = intArrayOf(EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE)
        val numConfig = IntArray(1)
        // The first call passes no array and only counts the matches; the second fills an array of
        // exactly that size.
        egl10.eglChooseConfig(eglDisplay, attribList, null, 0, numConfig)
        val configSize = numConfig[0]
        eglConfigs = arrayOfNulls(configSize)
        egl10.eglChooseConfig(eglDisplay, attribList, eglConfigs, configSize, numConfig)
        if (LIST_CONFIGS) {
            listConfig()
        }
        // At least one config must match; with none, indexing the empty array throws.
        return eglConfigs[0]!!
    }

    private fun listConfig() {
        Log.i(TAG, "Config List {")
        for (config in this.eglConfigs) {
            val d = getConfigAttrib(config!!, EGL10.EGL_DEPTH_SIZE)
            val s = getConfigAttrib(config, EGL10.EGL_STENCIL_SIZE)
            val r = getConfigAttrib(config, EGL10.EGL_RED_SIZE)
            val g = getConfigAttrib(config, EGL10.EGL_GREEN_SIZE)
            val b = getConfigAttrib(config, EGL10.EGL_BLUE_SIZE)
            val a = getConfigAttrib(config, EGL10.EGL_ALPHA_SIZE)
            Log.i(TAG, "    <d,s,r,g,b,a> = <$d,$s,$r,$g,$b,$a>")
        }
        Log.i(TAG, "}")
    }

    private fun getConfigAttrib(config: EGLConfig, attribute: Int): Int {
        val value = IntArray(1)
        // Falls back to 0 when the attribute query fails.
        return if (this.egl10.eglGetConfigAttrib(this.eglDisplay, config, attribute, value)) value[0] else 0
    }

    /**
     *  convert OpenGL buffer to BitMap, time-consuming job... runnable in other Thread
     */
    private fun convertToBitmap(){
        // Allocated once at the buffer size and reused, so every dispatched bitmap is the same
        // object, overwritten by the next conversion.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444)
        }
        GPUImageNativeLibrary.adjustBitmap(mBitmap)
    }

    inner class GenerateTask(val bitmapListener: OnBitmapGenerateListener?)  {

        /**
         * Handler() binds to the Looper of the thread that builds the task, and the listener
         * callbacks run there.
         */
        private val handler = Handler()

        fun start() {
            try {
                generateBitmap()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                Thread.currentThread().interrupt()
            }
        }

        internal fun dispatchBitmap(image: Bitmap?, width: Int, height: Int) {
            if (bitmapListener != null) {
                handler.post(object : Runnable {
                    override fun run() {
                        bitmapListener.onBitmapGenerate(image, width, height);
                    }
                })
            }
        }
    }
}
