/*
 * Shows a guide panel with a network tutorial video plus contact and create-course buttons, and
 * drives an ExoPlayer through a custom control bar instead of the player's built-in controller.
 * The constructors inflate the layout and wire the buttons. showLayout makes the view visible and
 * builds a player, while hideLayout and detaching from the window pause and release it. Play and
 * pause go through startOrPauseVideo, and while playing a Handler polls the player every 150 ms to
 * update the elapsed time and the seek bar, whose maximum comes from the timeline listener in
 * milliseconds. mPlayer is shared by these paths and is null after release.
 */
package com.dalvator.teacher.modules.coach.course

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.view_course_create_guide.view.*

/**
 *  课程创建引导，视频指南+创建引导
 */
class CourseGuideLayout :LinearLayout {

    companion object{
        const val VIDEO_PATH= "https://media.example/v/6e92/6e9206e393ad34002eba3f6c32a98437.mp4"
    }

    private var mPlayer: ExoPlayer? = null
    // Copied into each new player in initView. Nothing here sets it to true, so a freshly built
    // player waits for a tap before playing.
    private var playWhenReady = false
    private var mIsRealyPlaying = false// 真正的视频播放状态
    private var mDuration: Int = 0
    // Pending task that hides the title and control bar. It is kept so a later tap or a pause can
    // cancel it before it fires, and it resets itself to null when it runs.
    var mRunnable: Runnable? = null

    // Set through setOnCourseCreateButtonClicked. While it is null the create button does nothing.
    private var mHandleOnClickCreateCourse:(()->Unit)?=null

    constructor(context: Context) : super(context){
        LayoutInflater.from(context).inflate(R.layout.view_course_create_guide,this)
        initListener()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context,attrs){
        LayoutInflater.from(context).inflate(R.layout.view_course_create_guide,this)
        initListener()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,attrs,defStyle){
        LayoutInflater.from(context).inflate(R.layout.view_course_create_guide,this)
        initListener()
    }

    // Must run before any playback control, because initView creates the player that the control
    // callbacks and startOrPauseVideo dereference.
    fun showLayout(){
        beVisible()
        initView()
    }

    // Pauses before releasing because pauseVideo only updates the controls while mPlayer is still
    // non-null, and after release it would skip that work.
    fun hideLayout(){
        beGone()
        pauseVideo()
        release()
    }

    private fun initListener(){

        callPhoneBtn.setNoDoubleClickCallback(){
            callPhone("13800000000")
        }
        copyBtn.setNoDoubleClickCallback(){
            copy("example_contact_id")
            context.toast("已复制到剪切版")
        }
        createCourseBtn.setNoDoubleClickCallback(){
            // The callback fires only when the view sits in a BaseActivity; in any other context
            // the tap is ignored.
            if (context is BaseActivity){
                mHandleOnClickCreateCourse?.invoke()
            }

        }
    }

    fun setOnCourseCreateButtonClicked(onClick:() -> Unit){
        mHandleOnClickCreateCourse = onClick
    }

    /**
     * 复制到剪贴板
     */
    private fun copy(copyContent: String) {
        ClipboardUtils.setClipboardText(copyContent)
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     */
    private fun callPhone(phoneNum: String) {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // the user must still press call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        context.startActivity(intent)
    }

    fun initView() {

        // Width is the screen width minus 30 dp and height is 0.56 of that width. For example, a
        // 1080 px screen at 3x density gives 1080 − 90 = 990 px wide and 554 px high after
        // truncation.
        val screenWidth = DisplayUtils.getScreenWidthPixels(context)
        val padding = DisplayUtils.dp2px(context, 30f)
        val realWidth = screenWidth - padding
        val videoHeight = (realWidth * 0.56f)

        // One params object is shared by the player, its background and the cover so the three
        // overlap exactly.
        val layoutParam = RelativeLayout.LayoutParams(realWidth, videoHeight.toInt())
        playerView.layoutParams = layoutParam
        playViewBg.layoutParams = layoutParam
        videoCoverImageView.layoutParams = layoutParam

        // 使用自定义的控制条
        playerView.useController = false

        mPlayer = ExoPlayerFactory.newSimpleInstance(context, DefaultTrackSelector(), DefaultLoadControl())
        playerView.player = mPlayer
        mPlayer!!.playWhenReady = playWhenReady
        mPlayer!!.repeatMode = Player.REPEAT_MODE_OFF
        val uri = Uri.parse(VIDEO_PATH)
        val mediaSource = buildMediaSource(uri)
        // The true flag starts from position zero. The control wiring that follows dereferences
        // mPlayer, so it must come after the player exists.
        mPlayer!!.prepare(mediaSource, true, false)
        initVideoControl()
    }

    /***
     * 初始化控制条
     */
    private fun initVideoControl() {

        this.videoPlayerStart?.setNoDoubleClickCallback(){
            startOrPauseVideo()
        }
        this.startPlayIcon?.setNoDoubleClickCallback(){
            startOrPauseVideo()
        }
        videoCoverImageView?.setNoDoubleClickCallback(){
            startOrPauseVideo()
        }
        // Tapping the video area shows the title and controls. Any pending hide task is cancelled
        // first, so the 2-second timer restarts from the latest tap.
        playViewBg?.setNoDoubleClickCallback(){
            videoControlLayout.beVisible()
            videoTitleTV.beVisible()
            videoControlLayout?.bringToFront()
            if (mRunnable != null) {
                videoControlLayout.removeCallbacks(mRunnable)
            }
            // 2秒后隐藏标题和控制条
            mRunnable = Runnable {
                videoTitleTV.beGone()
                videoControlLayout.beGone()
                mRunnable = null
            }

            videoControlLayout.postDelayed(mRunnable, 2000)

        }
        // 拦截控制条上的点击
        videoControlLayout?.setOnClickListener() {  }

        // 监听视频时长变化
        mPlayer!!.addListener(object : Player.EventListener{
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                super.onTimelineChanged(timeline, reason)
                // 视频总时长
                var duration = mPlayer?.duration ?: 0L
                // The player reports milliseconds and can report a negative unknown duration
                // before the media is loaded. Dividing drops the fraction for the shown time, while
                // the bar maximum keeps the full milliseconds.
                val durationMs = duration
                duration /= 1000
                // 仅在时长有效时更新总时长和进度条上限
                if (duration in 1..21599) {
                    total.text = TimeUtils.formatTime(duration.toInt())
                    progressBar.max = durationMs.toInt()
                }
            }
        })

        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set by the polling handler also reaches this callback, but with
                // fromUser false, so only drags by the user seek the player.
                if (fromUser && mPlayer != null) {
                    mPlayer!!.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

    }

    /**
     * 控制开始/暂停播放
     */
    private fun startOrPauseVideo() {
        startPlayIcon?.beGone()
        videoCoverImageView?.beGone()
        // The player's playWhenReady flag decides the branch. Both branches hide the start icon
        // and cover first, and pauseVideo shows the icon again.
        if (mPlayer!!.playWhenReady) {
            // 暂停播放
            mIsRealyPlaying = false
            pauseVideo()
        } else {
            // 开始播放
            resumeVideo()
            mIsRealyPlaying = true
        }

    }

    /**
     * 网络视频源
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        // 使用 HTTP 数据源生成 MediaSource
        val mediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab"))
            .createMediaSource(uri)

        return mediaSource
    }

    /**
     * 释放资源
     */
    fun release() {
        // A second call finds mPlayer null and does nothing. Nulling it also stops the polling
        // handler and makes pauseVideo and resumeVideo skip their work.
        if (mPlayer != null) {
            mPlayer?.release()
            mPlayer = null
        }

    }

    /**
     * 暂停视频
     */
    fun pauseVideo() {
        // 播放器已释放时不处理
        if (mPlayer != null) {
            mPlayer!!.playWhenReady = false
            videoPlayerStart.isSelected = false
            startPlayIcon?.beVisible()


            videoTitleTV.beVisible()
            videoControlLayout.beVisible()

            // Cancelling the pending hide keeps the title and controls visible for as long as
            // playback is paused.
            if (mRunnable != null) {
                videoControlLayout.removeCallbacks(mRunnable)
            }
        }

    }

    /**
     * 开始播放视频
     */
    private fun resumeVideo() {
        if (mPlayer != null) {
            mPlayer!!.playWhenReady = true
            // Starts the polling loop in mHandler, where each message schedules the next one until
            // the end is reached or the player is released.
            mHandler.sendEmptyMessage(0)
            videoPlayerStart.isSelected = true
        }

    }

    // Created with no Looper argument, so it binds to the Looper of the thread that constructs the
    // view.
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            msg ?: return
            when (msg.what) {
                0 -> {
                    // After release the player is null, so polling stops.
                    val player = mPlayer ?: return
                    val pos = player.currentPosition
                    current.text = TimeUtils.formatTime((pos / 1000).toInt())
                    // 播放到末尾时回到开头，显示封面并暂停
                    if (pos >= progressBar.max) {
                        mPlayer?.seekTo(0)
                        videoCoverImageView.beVisible()
                        pauseVideo()
                    } else {
                        sendEmptyMessageDelayed(0, 150)
                    }
                    // Progress and maximum are both in milliseconds, so the position fits the bar
                    // without scaling.
                    progressBar.progress = pos.toInt()
                }
            }
        }
    }

    // Releasing here also frees the player when the view leaves the window without hideLayout
    // being called.
    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

}
