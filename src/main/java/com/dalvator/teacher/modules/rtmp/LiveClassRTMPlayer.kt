/*
 * Wraps a GSY standard video player to show a live class stream from a URL. init sets the source,
 * start and pause drive playback and record a local playing flag, and releaseAll tears everything
 * down. Errors are logged and forwarded to an optional PlayStatusCallBack set by the owner.
 */
package com.dalvator.teacher.modules.rtmp

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class LiveClassRTMPlayer : StandardGSYVideoPlayer {

    companion object{
        const val TAG = "LiveClassRTMPlayer"
    }

    private var mMarqueeTextView: TextView? = null
    private var mAnimation: ValueAnimator? = null

    private var layoutManager: LinearLayoutManager? = null
    private var mIsPlaying: Boolean = false



    private val mHandler = Handler()

    private var mTotalDuration: Long = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, fullFlag: Boolean) : super(context, fullFlag)

    override fun getLayoutId(): Int {
        return R.layout.view_live_class_rtmp_player
    }

    /**
     * Returns true without calling super, so every touch is consumed here and child controls never
     * receive touch events.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * Replaces the base error handling without calling super: it only logs and notifies the
     * callback, if one is set.
     */
    override fun onError(what: Int, extra: Int) {
        Logger.e("$TAG  :  what  =  $what   , extra  =  $extra   ")
        mPlayStatusCallBack?.onError()
    }

    fun init(url: String) {
        setUp(url, true, "")
    }

    fun start() {
        startPlayLogic()
        mIsPlaying = true
    }

    fun pause() {
        onVideoPause()
        mIsPlaying = false
    }

    /**
     * mIsPlaying changes only in start and pause, so this reports the last of those calls, not the
     * underlying player's real state.
     */
    fun isPlaying(): Boolean {
        return mIsPlaying
    }

    /**
     * Clears pending handler callbacks and cancels the animation before releasing the player, so
     * no queued work runs after the release.
     */
    fun releaseAll() {
        mHandler.removeCallbacksAndMessages(null)
        stopAnimation()
        release()
    }

    private fun stopAnimation() {
        mAnimation?.run {
            cancel()
            mAnimation = null
        }

    }

    interface PlayStatusCallBack {
        fun onError()
    }

    private var mPlayStatusCallBack: PlayStatusCallBack? = null
    fun setPlayStatusCallback(callback: PlayStatusCallBack) {
        mPlayStatusCallBack = callback
    }

}
