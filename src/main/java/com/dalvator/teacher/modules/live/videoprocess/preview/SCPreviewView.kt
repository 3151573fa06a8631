/*
 * Hosts its own EGL display, context and window surface on a TextureView and draws through an
 * SCPreviewRender whenever a caller asks. Lifecycle calls, SurfaceTexture callbacks and layout
 * changes only set pending flags and a size. requestRender then applies that work in a fixed order
 * on the calling thread: destroy the surface, destroy the context, create the context, create the
 * surface, report the size, then draw and swap. mPreviewState records how far that sequence has
 * got. A share context, if set before creation, is passed to eglCreateContext.
 */
package com.dalvator.teacher.modules.live.videoprocess.preview

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import com.dalvator.common.utils.Logger
import java.util.concurrent.Semaphore
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

class SCPreviewView(context: Context) : TextureView(context), TextureView.SurfaceTextureListener,
    View.OnLayoutChangeListener {

    /**
     * creatEGLContext sets these EGL handles and finish clears them, so gl10 is null whenever no
     * context exists; createSurface relies on that null check.
     */
    private var egl10: EGL10? = null
    private var gl10: GL10? = null
    private var eglDisplay: EGLDisplay? = null
    private var eglSurface: EGLSurface? = null
    private var eglContext: EGLContext = EGL10.EGL_NO_CONTEXT
    /**
     * It is read only at context creation, so a value set later takes effect only after onStop and
     * onStart rebuild the context.
     */
    private var mShareContext: EGLContext? = null
    private var eglConfig: EGLConfig? = null
    /**
     * chooseConfig fills this with every matching config, but only the first entry is used.
     */
    private lateinit var eglConfigs: Array<EGLConfig?>

    /**
     * These pending-work flags are set by the lifecycle and texture callbacks and cleared by
     * requestRender once that work is done.
     */
    private var mSizeChanged = false
    private var mHasDestorySurface = false
    private var mNeedCreatSurface = false
    private var mNeedCreatContext = false
    private var mNeedDestorySurface = false
    private var mNeedDestoryContext = false

    private var mRender: SCPreviewRender? = null

    private var mWidth = 0
    private var mHeight = 0

    /**
     * requestRender advances this state step by step; the destroy-context step compares it with
     * >=, so it depends on the ordering of SCPreviewStateType.
     */
    private var mPreviewState: SCPreviewStateType = SCPreviewStateType.SCPreviewStateTypeUnknown

    private var mSemaphore = Semaphore(0)


    fun setShareEGLContext( shareContext: EGLContext) {
        mShareContext = shareContext
    }

    init {
        surfaceTextureListener = this
    }


    /**
     * It locks on the view instance, so callers using this method never run the EGL steps
     * concurrently; a direct requestRender call skips the lock.
     */
    fun requestRenderSync(): Boolean  {
        return synchronized(this) {
            requestRender()
        }
    }


    /**
     * Returns true only when a frame was drawn. For example, after onStart with the texture
     * available, the first call creates the context and surface, sends onSurfaceCreated and
     * onSurfaceChanged, and draws, all in one pass.
     */
    fun requestRender(): Boolean{
        //1.只执行一次，销毁surface,表示需要Surface,下次重建
       if (mNeedDestorySurface && !mHasDestorySurface)
       {
            // The mHasDestorySurface guard makes this run once per stop, even if requestRender is
            // called repeatedly.
            destroySurfaceImp()
            mNeedDestorySurface = false
            mHasDestorySurface = true
            mPreviewState = SCPreviewStateType.SCPreviewStateTypeHasDestroySurface
       }

        //2. 只执行一次，需要销毁EGLContext

       if (mNeedDestoryContext && mPreviewState >= SCPreviewStateType.SCPreviewStateTypeHasDestroySurface)
       {
            finish();
            mNeedDestoryContext = false;
            mHasDestorySurface = true;
            mPreviewState = SCPreviewStateType.SCPreviewStateTypeHasDestroyContext
       }

        //3.2件事情，建立 EGLContext, 并且将上次destroy的内容置为false
       if (mNeedCreatContext && mNeedCreatSurface)
       {
          creatEGLContext();
          mNeedCreatContext = false
          mHasDestorySurface = false
          mPreviewState = SCPreviewStateType.SCPreviewStateTypeHasCreateContext
       }

       // Accepting HasDestroySurface lets a new texture, arriving after surface loss, reuse the
       // existing context without recreating it.
       if (mNeedCreatSurface && (mPreviewState == SCPreviewStateType.SCPreviewStateTypeHasCreateContext || mPreviewState == SCPreviewStateType.SCPreviewStateTypeHasDestroySurface))
       {
             val succes = createSurface()

              // The flags stay set on failure, so the next requestRender retries surface creation.
              if ( !succes )
              {
                  return false
              }

              mNeedCreatSurface = false
              mHasDestorySurface = false

              mRender?.onSurfaceCreated(gl10, eglConfig!!)
              mPreviewState = SCPreviewStateType.SCPreviewStateTypeHasCreateSurface
       }

        // This runs after surface creation, so the renderer always gets onSurfaceCreated before
        // the first onSurfaceChanged.
        if (mSizeChanged)
        {
           mRender?.onSurfaceChanged(gl10, mWidth, mHeight);
           mSizeChanged = false;
        }

        if (eglContext == EGL10.EGL_NO_CONTEXT)
        {
            return false
        }


        if (readyToDraw())
        {

            mRender?.onDrawFrame(gl10);

            if (eglSurface != null || eglSurface != EGL10.EGL_NO_SURFACE)
            {
                if (egl10?.eglSwapBuffers(eglDisplay, eglSurface) != true) {

                    Logger.e("eglSwapBuffers failed, ${egl10?.eglGetError()}")
                }
            }

            return true
        }
        else
        {
            return false
        }
    }

     /**
      * This only sets flags, and the real EGL work happens in the next requestRender. If the
      * texture is not yet available, onSurfaceTextureAvailable sets the surface flag later.
      */
     fun onStart()
    {
        mNeedCreatContext = true
        if (isAvailable) {
            mNeedCreatSurface = true
        }
        Logger.d("TAG:SCPreviewView  on Start PreView")
    }

    /**
     * Clearing both create flags cancels any pending creation, so a stop before the first render
     * creates nothing.
     */
    fun onStop() {
        Logger.d("TAG:SCPreviewView  on Stop PreView")
        mNeedDestorySurface = true
        mNeedDestoryContext = true
        mNeedCreatSurface = false
        mNeedCreatContext = false

    }


    fun setRender( render: SCPreviewRender ) {
        Logger.d("TAG:SCPreviewView  set PreView Render")
        mRender = render
    }

    fun getRender(): SCPreviewRender? {
        return mRender
    }


    /**
     * It returns this view's own context, not mShareContext, which is EGL_NO_CONTEXT before
     * creation and after finish.
     */
    fun getShareContext(): EGLContext? {
        return eglContext
    }


    /**
     * Frames go straight to the renderer on the caller's thread, with no EGL call here.
     */
    fun updatePreviewFrame(data: ByteArray, width: Int, height: Int) {
        mRender?.onPreviewFrame(data, width, height)
    }



    /**
     * Drawing also needs all pending creation to be finished, not just a non-null surface.
     */
    private fun readyToDraw(): Boolean {
        return !mHasDestorySurface && !mNeedCreatSurface && !mNeedCreatContext && eglSurface != null
    }


    /**
     * Any EGL failure here throws RuntimeException, which propagates out of requestRender.
     */
    private fun creatEGLContext() {
        egl10 = EGLContext.getEGL() as EGL10
        eglDisplay = egl10?.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        if (eglDisplay === EGL10.EGL_NO_DISPLAY) {
            throw RuntimeException("eglGetDisplay failed");
        }

        val version = IntArray(2)

        if (egl10 == null || !egl10!!.eglInitialize(eglDisplay, version)) {
            throw RuntimeException("eglInitialize failed");
        }

        eglConfig = chooseConfig();
        // A null from createContext is mapped to EGL_NO_CONTEXT so that one check covers both
        // failures.
        eglContext = createContext(egl10, eglDisplay!!, eglConfig!!) ?: EGL10.EGL_NO_CONTEXT

        if (eglContext == EGL10.EGL_NO_CONTEXT) {
            throw RuntimeException("eglContext create failed");
        }
        gl10 = eglContext.gl as GL10

        Logger.d("TAG: SCPreviewView, creat Preview EGLContext")
    }


    private fun surfaceCreate() {
        mNeedCreatSurface = true
    }

    private fun surfaceChanged(width: Int, height: Int) {
        mWidth = width
        mHeight = height
        mSizeChanged = true
    }

    private fun surfaceDestoryed() {
        mNeedDestorySurface = true
    }

    /**
     * The reported size is the new bounds: for example, left 0 and right 720 give a width of 720.
     */
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        Logger.d("TAG: SCPreviewView, on Preview LayoutChange")
        surfaceChanged(right - left, bottom - top)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }


    /**
     * Returning true lets TextureView release the SurfaceTexture itself. The EGL surface is
     * destroyed later, on the next requestRender.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        surfaceDestoryed()
        Logger.d("TAG: SCPreviewView, on Preview SurfaceTextureDestroyed")
        return true
    }

    /**
     * For example, availability at 1080x720 sets both the create flag and the size, so the next
     * render creates the surface and reports 1080x720.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        surfaceCreate()
        surfaceChanged(width, height)
        Logger.d("TAG: SCPreviewView, on Preview SurfaceTextureAvailable")
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        surfaceChanged(width, height)
        Logger.d("TAG: SCPreviewView, on Preview SurfaceTextureSizeChanged")
    }

    /**
     * This is a two-pass query: the first call only counts matching configs, and the second fills
     * an array of that size. With zero matches, the index access throws.
     */
    private fun chooseConfig(): EGLConfig {

        // 0x00000004: OpenGL ES 2 renderable bit
        val version = intArrayOf(EGL10.EGL_DEPTH_SIZE,        0,
                                   EGL10.EGL_STENCIL_SIZE,      0,
                                   EGL10.EGL_RED_SIZE,          8,
                                   EGL10.EGL_GREEN_SIZE,        8,
                                   EGL10.EGL_BLUE_SIZE,         8,
                                   EGL10.EGL_ALPHA_SIZE,        8,
                                   EGL10.EGL_RENDERABLE_TYPE,   0x00000004,
                                   EGL10.EGL_NONE);

        val count = IntArray(1)

        egl10?.eglChooseConfig(eglDisplay, version, null, 0, count)

        eglConfigs = arrayOfNulls(count[0])

        egl10?.eglChooseConfig(eglDisplay, version, eglConfigs, count[0], count)

        return eglConfigs[0]!!

    }

    /**
     * The context is an ES 2 context, shared with mShareContext when one was set, otherwise
     * unshared.
     */
    private fun createContext( egl: EGL10?, display: EGLDisplay, config: EGLConfig): EGLContext?{

        // 0x3098: EGL_CONTEXT_CLIENT_VERSION
        val attrib_list: IntArray = intArrayOf( 0x3098 , 2, EGL10.EGL_NONE)
        val shareContext =  mShareContext ?: EGL10.EGL_NO_CONTEXT;

        Logger.d("TAG: SCPreviewView, create Preview Context")

        return egl?.eglCreateContext(display, config, shareContext, attrib_list)
    }

    /**
     * It needs a live context and an available texture. It drops any previous window surface
     * first, so at most one exists.
     */
    private fun  createSurface(): Boolean {

        if (gl10 == null || !isAvailable) {
            return false
        }

        destroySurfaceImp()

        val ret = createWindowSurface(egl10, eglDisplay!!, eglConfig!!, (surfaceTexture as Any));


        return ret

    }

    /**
     * eglMakeCurrent binds the context to the calling thread, so later draws must come from that
     * same thread.
     */
    private fun createWindowSurface(
        egl: EGL10?,
        display: EGLDisplay,
        config: EGLConfig,
        nativeWindow: Any
    ): Boolean {

        try {
            eglSurface = egl?.eglCreateWindowSurface(display, config, nativeWindow, null)
        } catch (e: IllegalArgumentException) {
            Logger.e("eglCreateWindowSurface failed ${e.localizedMessage}")
            return false
        }

        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {

            val makeSucess = egl10?.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext) ?: false;

            if (!makeSucess) {
                Logger.e("eglMakeCurrent failed, ${egl10?.eglGetError()}");
                return false;
            }
        } else {
            // Only EGL_BAD_NATIVE_WINDOW is logged here; any other error returns false silently.
            if (egl10?.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
                Logger.e("EglHelper, createWindowSurface failed");
            }
            return false;
        }

        Logger.d("TAG: SCPreviewView, create Preview Context")

        return true
    }


    /**
     * The surface is unbound before it is destroyed; when there is no surface, this does nothing.
     */
    private fun destroySurfaceImp() {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            egl10?.eglMakeCurrent(
                eglDisplay,
                EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT
            )
            egl10?.eglDestroySurface(eglDisplay, eglSurface)
            eglSurface = null
            Logger.d("TAG: SCPreviewView, destroy Preview SurfaceImp")
        }
    }

    /**
     * The context is destroyed and the display terminated; requestRender's ordering ensures the
     * surface is already gone.
     */
    private fun finish() {
        egl10?.eglDestroyContext(eglDisplay, eglContext)
        egl10?.eglTerminate(eglDisplay)
        Logger.d("TAG: SCPreviewView, finish Preview")
        egl10 = null
        gl10 = null
        eglDisplay = null
        eglContext = EGL10.EGL_NO_CONTEXT
    }


    companion object {
        const val TAG = "SCPreviewView"
    }

}
