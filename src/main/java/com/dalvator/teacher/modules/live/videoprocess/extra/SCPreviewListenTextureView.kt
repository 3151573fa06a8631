/*
 * Wraps an SCPreviewView and an SCPreviewCustomRender in a layout that acts as a camera byte data
 * listener. Each constructor builds both, inflates the layout and wires them together in initView.
 * Incoming bitmaps go to the renderer, and a synchronous render is then posted to the third
 * video-process thread. onStart and onStop run the view's lifecycle on that same thread.
 */
package com.dalvator.teacher.modules.live.videoprocess.extra

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.videoprocess.SCCameraByteDataListener
import com.dalvator.teacher.modules.live.videoprocess.SCPixelBufferListener
import com.dalvator.teacher.modules.live.videoprocess.SCVideoProcessContext
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageFilter
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewRotation
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewView
import java.lang.ref.WeakReference
import javax.microedition.khronos.egl.EGLContext

/**
 * Preview view that renders the bitmaps it receives as a camera byte data listener.
 */
class SCPreviewListenTextureView : RelativeLayout, SCCameraByteDataListener {

    private lateinit var mPreviewView : SCPreviewView
    private lateinit var mRender : SCPreviewCustomRender
    private var mShareContext : EGLContext? = null

    constructor(context: Context) : super(context){
        mPreviewView = SCPreviewView(context)
        mRender = SCPreviewCustomRender()
        LayoutInflater.from(context).inflate(R.layout.activity_camera_test, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mPreviewView = SCPreviewView(context)
        mRender = SCPreviewCustomRender()
        LayoutInflater.from(context).inflate(R.layout.activity_camera_test, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mPreviewView = SCPreviewView(context)
        mRender = SCPreviewCustomRender()
        LayoutInflater.from(context).inflate(R.layout.activity_camera_test, this)
        initView()
    }




    /**
     * Stores the context and passes it on to the preview view; the !! cannot fail, since the field
     * was just assigned a non-null value.
     */
    fun setShareContext(shareContext : EGLContext){
        mShareContext =shareContext
        mPreviewView.setShareEGLContext(mShareContext!!)
    }

    private fun initView() {
        // The renderer gets a plain GPUImageFilter and normal rotation with no flips before the
        // view is added as a child.
        mPreviewView.setRender(mRender)
        val filter = GPUImageFilter()
        mRender.setFilter(filter)
        mRender.setRotation(SCPreviewRotation.SCPreviewRotationNormal, false, false)
        addView(mPreviewView)
    }

    fun onStart() {
        SCVideoProcessContext.postInThirdVideoProcess(Runnable {
            // The start or stop and the render request are posted as one Runnable, so they run in
            // that order on the video-process thread.
            mPreviewView.onStart()
            mPreviewView.requestRenderSync()
        })
    }

    fun onStop() {
        SCVideoProcessContext.postInThirdVideoProcess(Runnable {
            mPreviewView.onStop()
            mPreviewView.requestRenderSync()
        })
    }

    override fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        // The bitmap is handed to the renderer on the caller's thread; only the render request is
        // posted.
        mRender.newBitmapComing(width, height, bitmap,timestamp)
        SCVideoProcessContext.postInThirdVideoProcess(Runnable {
            mPreviewView.requestRenderSync()
        })
    }

    fun addTextureListenrToFilterGroup(onDrawCompletionListener: SCPixelBufferListener) {
        // Registers through a weak reference, so the listener does not by itself keep this view
        // alive.
        onDrawCompletionListener.addListener(WeakReference(this))
    }

    fun removeTextureListenerFromFilterGroup(onDrawCompletionListener: SCPixelBufferListener) {
        onDrawCompletionListener.removeListener(WeakReference(this))
    }
}
