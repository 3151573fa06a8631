/*
 * Hosts a video player view with seek, play/pause, minimize and close controls, and turns the
 * player's reader callbacks into UI updates. replaceWithVideoPath creates one SCVideoPlayer the
 * first time it is called, resets the controls and starts loading with three lambda handlers. The
 * success handler attaches or detaches the player view depending on whether the file has video,
 * then starts playback. Each reader callback posts its UI work to the main looper. Elapsed and
 * total time are kept in two reused Date objects holding milliseconds, and the minimize action
 * reports them to the listener in seconds.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.videoprocess.SCCameraByteDataListener
import kotlinx.android.synthetic.main.view_live_video_player.view.*
import java.util.Date

/**
 * The context passed in must be an Activity, because the dialogs and the callbacks cast it to
 * Activity and would throw otherwise.
 */
class SCLivePlayerLayout(context: Context) : RelativeLayout(context), SCVideoReaderInterface, SCCameraByteDataListener {
    /////////////////////////////////////
    // 变量
    /////////////////////////////////////
    private var mRealTimeManager: SCRealTimeManager? = null
    private var mVideoPlayer: SCVideoPlayer? = null
    private var mLivePlayerHandler: SCLivePlayerViewInterface? = null
    /**
     * Holds the total duration in milliseconds as an elapsed time rather than a calendar date; it
     * is set by onOpenFileSuccess.
     */
    private val mDurationDate = Date()
    /**
     * Holds the current play position in milliseconds, updated by onCurPlayTimeStamp.
     */
    private val mCurTimeDate = Date()
    private var mPreviewImageUrl: String? = null

    /////////////////////////////////////
    // 初始化方法
    /////////////////////////////////////
    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_video_player, this)
        initView()
    }
    /////////////////////////////////////
    // UI处理
    /////////////////////////////////////
    private fun initView() {
        mProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Seeking happens only when the finger is released, so dragging does not issue a seek
            // for every step. The progress is in the same seconds unit as the bar's max, which is
            // set from the duration.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    mVideoPlayer?.seekToTime(it.progress)
                }
            }

        })
        mPlayButton.setNoDoubleClickCallback {
            // An unselected button means playing: onPlaySuccess and onSeekToTime clear the
            // selection, and onPauseSuccess sets it. A click while unselected therefore pauses,
            // and a click while selected resumes.
            if (!it.isSelected) {
                mVideoPlayer?.pausePlay()
                mLivePlayerHandler?.onPausePlay()
            } else {
                mVideoPlayer?.resumePlay()
                mLivePlayerHandler?.onRestartPlay()
            }
        }
        mMinimizeButton.setNoDoubleClickCallback {
            mVideoPlayer?.mNeedPushToAgora = false
            mVideoPlayer?.pausePlay()
            // Milliseconds become whole seconds by integer division, so 95500 ms is reported as
            // 95. A null preview URL is sent as an empty string.
            mLivePlayerHandler?.onMinimizePlay(mDurationDate.time.div(1000).toInt(),
                    mCurTimeDate.time.div(1000).toInt(), mPreviewImageUrl ?: "")
        }
        mCloseButton.setNoDoubleClickCallback {
            mVideoPlayer?.stopPlay()
            mLivePlayerHandler?.onStopPlay()
        }
        mTextView.beInvisible()
    }

    /////////////////////////////////////
    // Getter and Setter 包括外部回调方法
    /////////////////////////////////////
    fun setLivePlayerListener(listener: SCLivePlayerViewInterface) {
        mLivePlayerHandler = listener
    }

    fun getVideoPlayer(): SCVideoPlayer? {
        return mVideoPlayer
    }

    fun setRealTimeManager(realTimeManager: SCRealTimeManager) {
        mRealTimeManager = realTimeManager
    }

    fun switchOnPreviewCameraOn(isCameraOn: Boolean) {
        mVideoPlayer?.switchIsNeedPlayCamera(isCameraOn)
    }

    fun setPreviewImageUrl(previewUrl: String?) {
        mPreviewImageUrl = previewUrl
    }

    /////////////////////////////////////
    // 切换视频进行播放
    /////////////////////////////////////
    fun replaceWithVideoPath(path: String) {
        // The player is created once and reused by later calls, and this layout is registered as
        // its reader listener.
        if (mVideoPlayer == null) {
            mVideoPlayer = SCVideoPlayer(context)
            mVideoPlayer?.setVideoReaderInterfaceListener(this)
        }
        mTextView.beInvisible()
        // resetView stops any current playback and clears the time text, bar and button before the
        // new path loads.
        resetView()
        mDownloadHub.show()
        // The manager is passed on every call, so the most recently set one is the one used.
        mVideoPlayer?.mRealTimeManager = mRealTimeManager
        mVideoPlayer?.replaceWithPath(path, mReplaceSuccessHandler, mReplaceProgressHandler, mReplaceFailureHandler)
    }

    /////////////////////////////////////
    // 恢复播放
    /////////////////////////////////////
    fun resumePlay() {
        // This turns mNeedPushToAgora back on, which the minimize button and stopPlay turn off.
        mVideoPlayer?.mNeedPushToAgora = true
        mVideoPlayer?.resumePlay()
    }

    /////////////////////////////////////
    // 停止播放
    /////////////////////////////////////
    fun stopPlay() {
        mVideoPlayer?.mNeedPushToAgora = false
        mVideoPlayer?.stopPlay()
    }

    /////////////////////////////////////
    // 重置播放界面
    /////////////////////////////////////
    private fun resetView() {
        mVideoPlayer?.stopPlay()
        mDurationTextView.text = "00:00/00:00"
        mProgressBar.progress = 0
        mPlayButton.setImageResource(R.drawable.iconn_video_start)
        mPlayButton.isSelected = false
    }

    /////////////////////////////////////
    // 视频帧回调
    /////////////////////////////////////
    override fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        // Null frames are dropped, and width, height and timestamp are not used.
        bitmap?.let {
            mVideoPlayer?.updateBitmap(it)
        }
    }

    /////////////////////////////////////
    // SCVideoReaderInterface回调
    /////////////////////////////////////
    override fun onCurPlayTimeStamp(timestamp: Int) {
        // The timestamp is in seconds. For example, 65 sets the bar to 65 and mCurTimeDate to
        // 65000 ms before both times are formatted.
        Handler(Looper.getMainLooper()).post {
            mProgressBar.progress = timestamp
            mCurTimeDate.time = timestamp.times(1000L)
            mDurationTextView.text = """${formatElapsed(mCurTimeDate.time)}/${formatElapsed(mDurationDate.time)}"""
        }
    }

    override fun onMediaCodecError() {
        Handler(Looper.getMainLooper()).post {
            SingleButtonDialog(context as Activity, "", "文件打开失败，请重试", "知道了", false)
        }

    }

    override fun onOpenFileError(reason: SCVideoReaderErrorType, filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            if (reason == SCVideoReaderErrorType.SCVideoReaderErrorTypeMediaFormatError) {
                SingleButtonDialog(context as Activity, "", "该设备不支持视频的播放，正在为您播放音频", "知道了", false)
            } else {
                SingleButtonDialog(context as Activity, "", "文件打开失败，请重试", "知道了", false)
            }
        }
    }

    override fun onOpenFileSuccess(filePath: String?, duration: Int) {
        Handler(Looper.getMainLooper()).post {
            mProgressBar.max = duration
            // The duration in seconds becomes both the bar's max and milliseconds. For example,
            // 120 sets max 120 and 120000 ms.
            mDurationDate.time = duration * 1000L
            mDurationTextView.text = """00:00/${formatElapsed(mDurationDate.time)}"""
        }
    }

    override fun onPauseSuccess(filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            mPlayButton.isSelected = true
            mPlayButton.setImageResource(R.drawable.iconn_video_start)
        }
    }

    override fun onPlayCompletion(filePath: String?) {
        // After 100 ms the bar and text are pinned at the full duration, then restartPlay and
        // pausePlay are called in that order. The text stays at the end time until the next
        // onCurPlayTimeStamp.
        Handler(Looper.getMainLooper()).postDelayed({
            mProgressBar.progress = (mDurationDate.time / 1000).toInt()
            mDurationTextView.text = """${formatElapsed(mDurationDate.time)}/${formatElapsed(mDurationDate.time)}"""
            mVideoPlayer?.restartPlay()
            mVideoPlayer?.pausePlay()
        }, 100)
    }

    override fun onPlaySuccess(filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            mPlayButton.isSelected = false
            mPlayButton.setImageResource(R.drawable.live_video_stop)
        }
    }

    override fun onSeekToTime(timestamp: Int, filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            mPlayButton.isSelected = false
            mPlayButton.setImageResource(R.drawable.live_video_stop)
        }
    }

    override fun onPlayStopSuccess(filePath: String?) {
    }

    override fun onStartPlay() {
    }

    /////////////////////////////////////
    // Handler
    /////////////////////////////////////
    private val mReplaceSuccessHandler: (Boolean, Boolean) -> Unit = { hasAudio: Boolean, hasVideo: Boolean ->
        Handler(Looper.getMainLooper()).post {
            mDownloadHub.dismiss()
            // When neither track is present, only the log line runs after the dialog is dismissed.
            if (hasAudio || hasVideo) {
                // If the file has video but no player exists, neither branch runs and nothing
                // starts.
                if (hasVideo && mVideoPlayer != null) {
                    // The player view is added only when it is not already a child, so reloading
                    // does not add it twice.
                    if (mContainerLayout.indexOfChild(mVideoPlayer!!) == -1) {
                        mContainerLayout.addView(mVideoPlayer)
                    }
                    mVideoPlayer?.mNeedPushToAgora = true
                    mLivePlayerHandler?.onStartPlay()
                    // Five image assets are queued with a count of 5 at the Begin position before
                    // startPlay is called.
                    mVideoPlayer?.insertCustomFrame(arrayListOf("filters/live_video_customBuffer5.png",
                            "filters/live_video_customBuffer4.png",
                            "filters/live_video_customBuffer3.png",
                            "filters/live_video_customBuffer2.png",
                            "filters/live_video_customBuffer1.png"),
                            5, SCVideoReaderCustomFramePosition.SCVideoReaderCustomFramePositionBegin)
                    mVideoPlayer?.startPlay()
                } else if (!hasVideo) {
                    // For audio-only files the player view is removed from the container and
                    // mTextView is shown instead.
                    if (mContainerLayout.indexOfChild(mVideoPlayer!!) != -1) {
                        mContainerLayout.removeView(mVideoPlayer)
                    }
                    mVideoPlayer?.mNeedPushToAgora = true
                    mLivePlayerHandler?.onStartPlay()
                    mVideoPlayer?.startPlay()
                    mTextView.beVisible()
                }
            } else {
                Logger.d("SCLivePlayerLayout ： ==========文件错误")
            }
        }
    }
    private val mReplaceProgressHandler: (Float) -> Unit = { progress: Float ->
        Handler(Looper.getMainLooper()).post {
            // Progress is treated as a fraction that is scaled and truncated. For example, 0.375
            // becomes 37.
            mDownloadHub.setProgress((progress * 100).toInt())
        }
    }
    private val mReplaceFailureHandler: () -> Unit = {
        Handler(Looper.getMainLooper()).post {
            // On failure only the buffering dialog is dismissed, and the controls stay as
            // resetView left them.
            mDownloadHub.dismiss()
        }
    }
    /**
     * Property initializers run in declaration order, after the init block, so initView must not
     * touch this dialog.
     */
    private val mDownloadHub = HorizontalProgressDialog(context as Activity, "正在缓冲...", cancelable = false)
}
