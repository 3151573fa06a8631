/*
 * Draws one user's video into a TextureView by acting as an IVideoSink and passing every sink call
 * to a BaseVideoRenderer built in the constructor. One of the two init overloads must run before
 * the sink is initialized, because onInitialize chooses the renderer setup from the fields they
 * fill. Pixel format and buffer type must be set through the setters before the sink queries them.
 * Each layout pushes the view's aspect ratio to the renderer.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView

import co.wuji.rtc.mediaio.BaseVideoRenderer
import co.wuji.rtc.mediaio.IVideoSink
import co.wuji.rtc.mediaio.MediaIO
import co.wuji.rtc.utils.ThreadUtils

import com.dalvator.common.utils.Logger

import java.nio.ByteBuffer

import org.webrtc.EglBase
import org.webrtc.RendererCommon

class SCWujiTextureView : TextureView, IVideoSink, TextureView.SurfaceTextureListener {
    companion object {
        private val TAG = TextureView::class.java.simpleName
    }

    /**
     * render object
     */
    private lateinit var mRender: BaseVideoRenderer

    /**
     * the EGL context
     */
    private var mEglContext: EglBase.Context? = null
    /**
     * Filled only by the three-argument init. When both this and the attributes are present,
     * onInitialize uses the full renderer setup.
     */
    private var mDrawer: RendererCommon.GlDrawer? = null
    private var mConfigAttributes: IntArray? = null
    /**
     * user id
     */
    var mUserID: Long = 0

    var mIsLocalMe: Boolean = false

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mRender = BaseVideoRenderer(TAG)
        mRender.setRenderView(this, this)
    }

    /**
     * userID defaults to 0. With no user id and no drawer, onInitialize leaves the renderer
     * uninitialized.
     */
    fun init(sharedContext: EglBase.Context?, userID: Long = 0, isLocalMe: Boolean = false) {
        mEglContext = sharedContext
        mUserID = userID
        mIsLocalMe = isLocalMe
    }

    fun init(sharedContext: EglBase.Context, configAttributes: IntArray, drawer: RendererCommon.GlDrawer) {
        mEglContext = sharedContext
        mConfigAttributes = configAttributes
        mDrawer = drawer
    }

    /**
     * 停止拉流回调
     */
    fun unBindUser2(uid: Long, origin: String?) {
        // Clears the binding only when the stop is for the bound user; a stop for any other uid
        // leaves this view as it is.
        if (mUserID == uid) {
            Logger.d("LiveBroadcast: unBindUser2 uid=$uid")
            mUserID = 0
        }
    }

    /**
     * The drawer setup takes priority over the user id. For example, init(ctx, 42) alone leads to
     * mRender.init(ctx), while init(ctx) with user 0 skips setup but still returns true.
     */
    override fun onInitialize(): Boolean {
        if (mConfigAttributes != null && mDrawer != null) {
            mRender.init(mEglContext, mConfigAttributes, mDrawer)
        } else if (mUserID != 0.toLong()) {
            mRender.init(mEglContext)
        }
        return true
    }

    override fun onStart(): Boolean {
        Logger.d("LiveBroadcast:" + "SCAgoraTextureView onStart uid " + mUserID + ")")
        return mRender.start()
    }

    override fun onStop() {
        mRender.stop()
    }

    override fun onDispose() {
        mRender.release()
    }

    override fun getEGLContextHandle(): Long {
        return mRender.getEGLContextHandle()
    }

    override fun getPixelFormat(): Int {
        val format = mRender.getPixelFormat()
        // The renderer reports -1 when no format has been set, and this throws instead of handing
        // -1 to the media layer.
        if (format == -1) {
            throw IllegalArgumentException("LiveBroadcast:" + "Pixel format is not set")
        }
        return format
    }

    override fun getBufferType(): Int {
        val format = mRender.getBufferType()
        if (format == -1) {
            throw IllegalArgumentException("LiveBroadcast:" + "Buffer type is not set")
        }
        return format
    }

    /**
     * Texture, ByteBuffer and byte-array frames all go straight to the renderer along with their
     * format, size, rotation and timestamp.
     */
    override fun consumeTextureFrame(texId: Int, format: Int, width: Int, height: Int, rotation: Int, ts: Long, matrix: FloatArray) {
        mRender.consume(texId, format, width, height, rotation, ts, matrix)
    }

    override fun consumeByteBufferFrame(buffer: ByteBuffer, format: Int, width: Int, height: Int, rotation: Int, ts: Long) {
        mRender.consume(buffer, format, width, height, rotation, ts)
    }

    override fun consumeByteArrayFrame(data: ByteArray, format: Int, width: Int, height: Int, rotation: Int, ts: Long) {
        mRender.consume(data, format, width, height, rotation, ts)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        //do nothing
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.v("width:" + width + " height:" + height)
    }

    /**
     * Returning true tells the TextureView to release the SurfaceTexture itself after this call.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Layout is checked to run on the main thread before the renderer is touched.
        ThreadUtils.checkIsOnMainThread()
        val width = right - left
        val height = bottom - top
        // A 640 by 360 layout gives about 1.78, which becomes the renderer's layout aspect ratio.
        val aspectRatio = width.toFloat() / height
        mRender.eglRender.setLayoutAspectRatio(aspectRatio)
    }

    fun setBufferType(bufferType: MediaIO.BufferType) {
        mRender.setBufferType(bufferType)
    }

    fun setPixelFormat(pixelFormat: MediaIO.PixelFormat) {
        mRender.setPixelFormat(pixelFormat)
    }

    fun setMirror(mirror: Boolean) {
        mRender.eglRender.setMirror(mirror)
    }
}
