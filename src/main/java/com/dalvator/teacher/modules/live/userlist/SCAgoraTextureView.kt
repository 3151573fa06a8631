/*
 * Shows an Agora video stream in a TextureView by acting as the SDK's video sink and passing each
 * sink call to a BaseVideoRenderer that is bound to this view when the view is constructed. One of
 * the two init overloads must run before the sink is initialized. onInitialize reads the EGL
 * context, user id, config attributes and drawer that those overloads store, and uses them to
 * choose how the renderer is set up. After that, frames go from the consume callbacks straight
 * into the renderer, and each layout pass gives it the view's aspect ratio.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import com.dalvator.common.utils.Logger
import io.agora.rtc.gl.EglBase
import io.agora.rtc.gl.RendererCommon
import io.agora.rtc.mediaio.BaseVideoRenderer
import io.agora.rtc.mediaio.IVideoSink
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtc.utils.ThreadUtils
import java.nio.ByteBuffer

class SCAgoraTextureView : TextureView, IVideoSink, TextureView.SurfaceTextureListener {

    companion object {
        private val TAG = TextureView::class.java.simpleName
    }

    private lateinit var mRender:BaseVideoRenderer
    private var mConfigAttributes: IntArray? = null
    private var mDrawer: RendererCommon.GlDrawer? = null
    var mUserID = 0L
    var mIsLocalMe = false
    private var mEglContext: EglBase.Context? = null

    constructor(context: Context) : super(context) { initView() }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initView() }

    private fun initView(){
        mRender = BaseVideoRenderer(TAG)
        mRender.setRenderView(this,this)
    }

    fun init(sharedContext: EglBase.Context?,userID: Long = 0,isLocalMe: Boolean = false){
        mEglContext = sharedContext
        mUserID = userID
        mIsLocalMe = isLocalMe
    }

    fun init(sharedContext: EglBase.Context,configAttributes: IntArray,drawer: RendererCommon.GlDrawer){
        mEglContext = sharedContext
        mConfigAttributes = configAttributes
        mDrawer = drawer
    }

    /**
     * Clears the binding only when uid matches the bound user, so an unbind meant for another user
     * leaves this view alone. Once mUserID is 0, a later onInitialize without config attributes
     * and drawer will not initialize the renderer. origin is not read.
     */
    fun unBindUser2(uid: Long,origin: String) {
        if (mUserID == uid) {
            Logger.d("LiveBroadcast: unBindUser2 uid=$uid")
            mUserID = 0
        }
    }

    /**
     * The config-and-drawer setup takes precedence. Otherwise the renderer is initialized with the
     * EGL context alone, and only when a user is bound. With neither, it stays uninitialized, yet
     * true is returned in every case.
     */
    override fun onInitialize(): Boolean {
        if(mConfigAttributes != null && mDrawer != null){
            mRender.init(mEglContext,mConfigAttributes,mDrawer)
        }else if(mUserID != 0L){
            this.mRender?.init(mEglContext)
        }
        return true
    }

    override fun onStart(): Boolean {
        Logger.d("LiveBroadcast:SCAgoraTextureView onStart uid $mUserID)")
        return this.mRender?.start()?:false
    }

    override fun onStop() {
        this.mRender?.stop()
    }

    override fun onDispose() {
        this.mRender?.release()
    }

    override fun getEGLContextHandle(): Long {
        return this.mRender?.getEGLContextHandle()?:0L
    }

    /**
     * The renderer reports -1 when no pixel format was given through setPixelFormat, and that
     * value is turned into an exception rather than returned to the SDK.
     */
    override fun getPixelFormat(): Int {
        val pixelFormat = this.mRender?.getPixelFormat() ?: 0
        if (pixelFormat == -1) {
            throw IllegalArgumentException("LiveBroadcast:Pixel format is not set")
        } else {
            return pixelFormat
        }
    }

    /**
     * Same rule as getPixelFormat: -1 means setBufferType was never called, so an exception is
     * thrown.
     */
    override fun getBufferType(): Int {
        val bufferType = mRender.getBufferType()
        if (bufferType == -1) {
            throw IllegalArgumentException("LiveBroadcast:Buffer type is not set")
        } else {
            return bufferType
        }
    }

    override fun consumeTextureFrame(
        texId: Int,
        format: Int,
        width: Int,
        height: Int,
        rotation: Int,
        ts: Long,
        matrix: FloatArray
    ) {
        this.mRender?.consume(texId, format, width, height, rotation, ts, matrix)
    }

    override fun consumeByteBufferFrame(
        buffer: ByteBuffer,
        format: Int,
        width: Int,
        height: Int,
        rotation: Int,
        ts: Long
    ) {
        this.mRender?.consume(buffer, format, width, height, rotation, ts)
    }

    override fun consumeByteArrayFrame(
        data: ByteArray,
        format: Int,
        width: Int,
        height: Int,
        rotation: Int,
        ts: Long
    ) {
        this.mRender?.consume( data, format, width, height, rotation, ts)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.v("width:${width} height:${height}")
    }

    /**
     * Returning true tells the TextureView that it may release the SurfaceTexture itself after
     * this callback.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Passes width divided by height to the renderer, so frames are fitted to the view's shape.
     * For example, a 300 by 200 layout gives 1.5. The main-thread check runs before the renderer
     * is touched.
     */
    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        ThreadUtils.checkIsOnMainThread()
        this.mRender?.getEglRender()?.setLayoutAspectRatio((right - left).toFloat() / (bottom - top))
    }

    fun setBufferType(bufferType: MediaIO.BufferType) {
        this.mRender?.setBufferType(bufferType)
    }

    fun setPixelFormat(pixelFormat: MediaIO.PixelFormat) {
        this.mRender?.setPixelFormat(pixelFormat)
    }

    fun setMirror(mirror: Boolean) {
        this.mRender?.getEglRender()?.setMirror(mirror)
    }
}
