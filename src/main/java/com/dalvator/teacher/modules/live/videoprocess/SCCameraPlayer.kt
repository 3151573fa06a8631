/*
 * Wraps a preview view that takes processed camera bitmaps, draws them on screen and can push them
 * as raw frames to the real-time manager. Construction stores the option, builds an
 * SCVideoProcess, registers this view as a weak bitmap listener and posts the preview start.
 * Camera controls pass straight to SCVideoProcess. Frames come back through newBitmapComing, which
 * checks mIsNeedPushToAgora and mIsNeedPreview on every frame. Work on the preview view is posted
 * to the handler chosen by mProcessType.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import co.wuji.rtc.video.WujiVideoFrame

import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.videoprocess.extra.SCPreviewCustomRender
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewScaleType
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewView

import io.agora.rtc.video.AgoraVideoFrame

import java.lang.ref.WeakReference
import java.nio.ByteBuffer

class SCCameraPlayer : RelativeLayout, SCCameraByteDataListener {

    lateinit var mCameraOption: SCVideoProcessOption
    lateinit var mProcessType: SCVideoProcessIndexType
    lateinit var mVideoProcess: SCVideoProcess
    /**
     * Null until a caller assigns it; while null, each frame is still converted to bytes but the
     * push does nothing.
     */
    var mRealTimeManager: SCRealTimeManager? = null

    private val mPreViewView: SCPreviewView
    private val mGPUImageRender: SCPreviewCustomRender

    /**
     * Every constructor sets both flags to true; only mIsNeedPreview has a setter method, but both
     * are public vars that are read on each frame.
     */
    var mIsNeedPreview = false
    var mIsNeedPushToAgora = false

    /**
     * Delegates to the three-argument constructor with a 288P option and the HeadPhoto type, so
     * that constructor's PixelBuffer default is not used.
     */
    constructor(context: Context) : this(
        context, SCVideoProcessOption(
        0, SCCameraSizeType.SCCameraSizeType288P
    ), SCVideoProcessIndexType.SCVideoProcessIndexTypeHeadPhoto
    )

    /**
     * Uses the same defaults as the single-argument constructor: a 288P option with value 0 and
     * the HeadPhoto process type.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mPreViewView = SCPreviewView(context).apply { id =
            R.id.sc_camera_texture_preview
        }
        mGPUImageRender = SCPreviewCustomRender()

        mIsNeedPreview = true
        mIsNeedPushToAgora = true

        useOption(context, SCVideoProcessOption(0, SCCameraSizeType.SCCameraSizeType288P), SCVideoProcessIndexType.SCVideoProcessIndexTypeHeadPhoto)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mPreViewView = SCPreviewView(context).apply { id =
            R.id.sc_camera_texture_preview
        }
        mGPUImageRender = SCPreviewCustomRender()

        mIsNeedPreview = true
        mIsNeedPushToAgora = true
    }

    constructor(
        context: Context,
        cameraOption: SCVideoProcessOption,
        processType: SCVideoProcessIndexType = SCVideoProcessIndexType.SCVideoProcessIndexTypePixelBuffer
    ) : super(context) {
        mPreViewView = SCPreviewView(context).apply { id =
            R.id.sc_camera_texture_preview
        }
        mGPUImageRender = SCPreviewCustomRender()
        mIsNeedPreview = true
        mIsNeedPushToAgora = true

        useOption(context, cameraOption, processType)
    }

    /** Takes the camera option and process type, then inflates the layout and starts the preview. */
    private fun useOption(context: Context, cameraOption: SCVideoProcessOption, processType: SCVideoProcessIndexType) {
        // mCameraOption must be set before SCVideoProcess is built below, because it is passed in;
        // mProcessType keeps the caller's type, and later posts use it to pick a handler.
        mCameraOption = cameraOption
        mProcessType = processType
        LayoutInflater.from(context).inflate(R.layout.activity_camera_test, this)
        setBackgroundColor(context.getColorExt(R.color.white_alpha_90))

        // The processor gets a different type from the one stored here: FullScreen becomes
        // PixelBuffer, and every other type, including the default HeadPhoto, becomes
        // FullScreenPixelBuffer.
        mVideoProcess = if (processType == SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreen) {
            SCVideoProcess(context, mCameraOption, SCVideoProcessIndexType.SCVideoProcessIndexTypePixelBuffer)
        } else {
            SCVideoProcess(context, mCameraOption, SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreenPixelBuffer)
        }

        // Runs last because initView registers with mVideoProcess, which must already exist.
        initView()
    }

    private fun initView() {
        mPreViewView.setRender(mGPUImageRender)
        // Through the weak reference, the processor's listener list does not by itself keep this
        // view from being garbage collected.
        mVideoProcess.getBitmapListener().addListener(WeakReference(this))
        addView(mPreViewView)
        setupPreview()
    }

    private fun setupPreview() {
        // Start and the first render run on the handler for mProcessType, not on the calling
        // thread.
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mPreViewView.onStart()
            mPreViewView.requestRenderSync()
            Logger.d("TAG: SCCameraPreviewView  SetupPreview")
        })
    }

    /**
     * Only controls on-screen drawing in newBitmapComing; frames are still pushed whatever this is
     * set to.
     */
    fun needPreview(isNeed: Boolean) {
        Logger.d("=============need preview : $isNeed")
        mIsNeedPreview = isNeed
    }

    fun startPreview() {
        mVideoProcess.startCamera()
    }

    fun pausePreview() {
        mVideoProcess.pauseCamera()
    }

    fun restartPreview() {
        mVideoProcess.restartCamera()
    }

    fun stopPreview() {
        // The camera is stopped first, then the view is stopped and redrawn once on the processing
        // handler.
        mVideoProcess.stopCamera()
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mPreViewView.onStop()
            mPreViewView.requestRenderSync()
        })
    }

    fun switchCamera() {
        mVideoProcess.switchCamera()
    }

    fun getCurCameraPosition(): Int {
        return mVideoProcess.getCurCameraPosition()
    }

    fun controlMirror(isOpen: Boolean) {
        mVideoProcess.controlMirror(isOpen)
    }

    fun switchCamera(position: Int) {
        mVideoProcess.switchCamera(position)
    }

    fun refreshCameraMirror() {
        mVideoProcess.refreshCameraMirror()
    }

    fun switchFilter(filterType: SCCustomFilterDefine) {
        mVideoProcess.switchFilter(filterType)
    }

    fun switchScaleType(scaleType: SCPreviewScaleType) {
        // Affects only the on-screen renderer; frames pushed to the real-time manager are
        // untouched.
        mGPUImageRender.setScaleType(scaleType)
    }

    fun getOnDrawCompleteListener(): SCPixelBufferListener {
        return mVideoProcess.getBitmapListener()
    }

    fun getPreviewView(): SCPreviewView {
        return mPreViewView
    }

    /**
     * Returns the same value as getCurCameraPosition.
     */
    fun cameraPostion(): Int {
        return mVideoProcess.getCurCameraPosition()
    }

    private fun pushVideoToAgora(width: Int, height: Int, buf: ByteArray, timestamp: Long) {
        // Read once so both SDK frames carry the same wall-clock time; the timestamp argument is
        // not used for either frame.
        val currentTimeMillis = System.currentTimeMillis()
        val agoraFrame = AgoraVideoFrame()
        agoraFrame.stride = width
        agoraFrame.height = height
        agoraFrame.format = 4
        agoraFrame.buf = buf
        agoraFrame.timeStamp = currentTimeMillis

        val wujiFrame = WujiVideoFrame()
        wujiFrame.stride = width
        wujiFrame.height = height
        wujiFrame.format = 4
        // Both frames hold the same byte array, not separate copies.
        wujiFrame.buf = buf
        wujiFrame.timeStamp = currentTimeMillis
        mRealTimeManager?.pushExternalViewSource(agoraFrame, wujiFrame)
    }

    private fun previewImage(width: Int, height: Int, bitmap: Bitmap) {
        // The bitmap goes to the renderer first, then a render is requested on the processing
        // handler so the new bitmap gets drawn.
        mGPUImageRender.newBitmapComing(width, height, bitmap, 0)
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mPreViewView.requestRenderSync()
        })
    }

    override fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        // A null bitmap is dropped before both the push and the preview.
        if (bitmap == null) {
            return
        }

        if (mIsNeedPushToAgora) {
            try {
                // Four bytes per pixel, so a 352x288 bitmap needs 352*288*4 = 405,504 bytes; any
                // exception from the copy or the push is caught below, so the preview step still
                // runs.
                val buf = ByteArray(bitmap.width * bitmap.height * 4)
                bitmap.copyPixelsToBuffer(ByteBuffer.wrap(buf))
                pushVideoToAgora(width, height, buf, timestamp)
            } catch (exec: Exception) {
                Logger.d("TAG: SCCameraPlayer  push frame failed: ${exec.message}")
            }
        }

        if (mIsNeedPreview) {
            previewImage(width, height, bitmap)
        }
    }
}
