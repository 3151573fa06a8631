/*
 * Shows an audio playback panel that fills its parent, drives an SCVideoPlayer and mirrors its
 * state in a seek bar, two time labels and play, minimize and close buttons. replaceWithVideoPath
 * creates the player on first use, registers this view as its reader listener, and loads the file
 * behind a buffering dialog fed by the success, progress and failure lambdas. The player's
 * SCVideoReaderInterface callbacks come back here, and those that touch views post to the main
 * looper first. User actions go both to the player and to the SCLivePlayerViewInterface listener.
 * Positions are whole seconds on the seek bar and milliseconds in the two Date fields.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.videoprocess.SCCameraByteDataListener
import kotlinx.android.synthetic.main.view_live_audio_play.view.*

import java.util.Date

class SCLiveAudioPlayerLayout : RelativeLayout, SCVideoReaderInterface, SCCameraByteDataListener {

    /**
     * Total length in milliseconds, set by onOpenFileSuccess, used to pin the bar at completion
     * and sent back as seconds on minimize.
     */
    private val mDurationDate = Date()
    /**
     * Current position in milliseconds, updated by onCurPlayTimeStamp.
     */
    private val mCurTimeDate = Date()
    private var mPreviewImageUrl: String? = null

    /**
     * Created lazily by replaceWithVideoPath and reused for every later file.
     */
    private var mVideoPlayer: SCVideoPlayer? = null

    private var mLivePlayerHandler: SCLivePlayerViewInterface? = null

    private var mRealTimeManager: SCRealTimeManager? = null

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_live_audio_play, this, true)
        this.layoutParams = RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        mProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                
            }

            // Seeks only when the thumb is released, so a drag issues one seekToTime with the bar
            // value, in the same units the player reports positions in.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    mVideoPlayer?.let {
                        it.seekToTime(seekBar.progress)
                    }
                }
            }
        })

        mPlayButton.setNoDoubleClickCallback {
            // onPlaySuccess and onSeekToTime clear isSelected while playing, so a tap then pauses;
            // onPauseSuccess sets it, so the next tap resumes.
            if (!it.isSelected) {
                mVideoPlayer?.pausePlay()
                mLivePlayerHandler?.onPausePlay()
            } else {
                mVideoPlayer?.resumePlay()
                mLivePlayerHandler?.onRestartPlay()
            }
        }

        mMinimizeButton.setNoDoubleClickCallback {
            // Clears the push flag without pausing, then reports seconds, e.g. a duration of 95000
            // ms is sent as 95.
            mVideoPlayer?.mNeedPushToAgora = false
            mLivePlayerHandler?.onMinimizePlay((mDurationDate.time / 1000).toInt(),
                (mCurTimeDate.time / 1000).toInt(), mPreviewImageUrl ?: "")
        }

        mCloseButton.setNoDoubleClickCallback {
            mVideoPlayer?.let {
                it.stopPlay()
            }
            mLivePlayerHandler?.onStopPlay()
        }
    }

    constructor (context: Context) : super(context) {
        initView()
    }

    /**
     * Property initializers run before the constructor body calls initView, so this dialog exists
     * in time; the context must be an SCLiveBroadCastActivity or construction throws
     * ClassCastException.
     */
    private val mDownloadHub = HorizontalProgressDialog(context as SCLiveBroadCastActivity , "正在缓冲...",0,false )

    fun getVideoPlayer(): SCVideoPlayer? {
        return mVideoPlayer
    }

    fun setLivePlayerListener(listener: SCLivePlayerViewInterface) {
        this.mLivePlayerHandler = listener
    }

    fun setRealTimeManager(realTimeManager: SCRealTimeManager) {
        this.mRealTimeManager = realTimeManager
    }

    fun setPreviewImageUrl(previewUrl: String?) {
        this.mPreviewImageUrl = previewUrl
    }

    fun setFileName(fileName: String?) {
        voiceNameTV.text = fileName ?: ""
    }

    fun replaceWithVideoPath(path: String) {
        if (mVideoPlayer == null) {
            mVideoPlayer = SCVideoPlayer(context)
            mVideoPlayer?.setVideoReaderInterfaceListener(this)
        }
        resetView()
        mDownloadHub.show()

        // The real-time manager is copied at each load, so setRealTimeManager must be called
        // before this to reach the player.
        mVideoPlayer?.mRealTimeManager = mRealTimeManager
        mVideoPlayer?.replaceWithPath(path, mReplaceSuccessHandler, mReplaceProgressHandler, mReplaceFailureHandler)
    }

    fun resumePlay() {

        // The push flag is raised before resuming so resumed frames are pushed again.
        mVideoPlayer?.mNeedPushToAgora = true
        mVideoPlayer?.resumePlay()

    }

    fun stopPlay(){
        mVideoPlayer?.mNeedPushToAgora = false
        mVideoPlayer?.stopPlay()
    }

    /**
     * Resets only the widgets and stops playback; both Date fields keep their old values until the
     * next player callbacks.
     */
    private fun resetView() {
        mVideoPlayer?.let {
            it.stopPlay()
        }
        mPlayTimeTextView.text = "00:00"
        mTotalTimeTextView.text = "00:00"
        mProgressBar.progress = 0
        mPlayButton.setImageResource(R.drawable.live_voice_play)
        mPlayButton.isSelected = false
    }

    private val mReplaceSuccessHandler: (Boolean, Boolean) -> Unit = { hasAudio: Boolean, hasVideo: Boolean ->
        Handler(Looper.getMainLooper()).post {
            mDownloadHub. dismiss() 

            // With neither track, the dialog is dismissed, the error is only logged and nothing
            // starts.
            if (!hasAudio && !hasVideo) {
                Logger.d("SCLivePlayerLayout ： ==========文件错误")
            } else if (hasVideo && mVideoPlayer != null) {
                mVideoPlayer?.let { it.mNeedPushToAgora = true }
                mLivePlayerHandler?.onStartPlay()
                // 自定义插帧 start
                mVideoPlayer?.insertCustomFrame(
                    arrayListOf(
                        "filters/live_video_customBuffer5.png",
                        "filters/live_video_customBuffer4.png",
                        "filters/live_video_customBuffer3.png",
                        "filters/live_video_customBuffer2.png",
                        "filters/live_video_customBuffer1.png"
                    ),
                    5,
                    SCVideoReaderCustomFramePosition.SCVideoReaderCustomFramePositionBegin
                )
                // 自定义插帧 end
                mVideoPlayer?.startPlay()
            } else if (!hasVideo) {
                // Audio-only files start without inserted frames.
                mVideoPlayer?.let { it.mNeedPushToAgora = true }
                mLivePlayerHandler?.onStartPlay()
                mVideoPlayer?.startPlay()
            }
        }
    }

    // 进度   0 --- 1
    private val mReplaceProgressHandler: (Float) -> Unit = { progress: Float ->
        Handler(Looper.getMainLooper()).post {
            // Progress arrives as 0 to 1 and is scaled to a percent, e.g. 0.375 gives 37 because
            // toInt truncates.
            mDownloadHub. setProgress((progress*100).toInt()) 
        }
    }

    /**
     * Failure only dismisses the buffering dialog; no dialog or listener call follows.
     */
    private val mReplaceFailureHandler: () -> Unit = {
        Handler(Looper.getMainLooper()).post {
            mDownloadHub. dismiss() 
        }
    }

    /**
     * Hands each decoded frame straight back to the player; null frames are dropped.
     */
    override fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        bitmap?.let {
            mVideoPlayer?.updateBitmap(it)
        }
    }

    override fun onCurPlayTimeStamp(timestamp: Int) {
        Handler(Looper.getMainLooper()).post {
            mProgressBar.progress = timestamp
            // Seconds to milliseconds, e.g. 42 becomes 42000.
            mCurTimeDate.time = timestamp * 1000.toLong()
            mPlayTimeTextView.text = formatElapsed(mCurTimeDate.time)
        }
    }

    override fun onMediaCodecError() {
        Handler(Looper.getMainLooper()).post {
            SingleButtonDialog(context as SCLiveBroadCastActivity  , "", "文件打开失败，请重试", "知道了",false)
        }
    }

    override fun onOpenFileError(reason: SCVideoReaderErrorType, filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            // A media-format error gets its own message, distinct from every other reason.
            if (reason == SCVideoReaderErrorType.SCVideoReaderErrorTypeMediaFormatError) {
                SingleButtonDialog(context as SCLiveBroadCastActivity  , "", "该设备不支持视频的播放，正在为您播放音频", "知道了",false)
            } else {
                SingleButtonDialog(context as SCLiveBroadCastActivity  , "", "文件打开失败，请重试", "知道了",false)
            }
        }
    }

    override fun onOpenFileSuccess(filePath: String?, duration: Int) {
        Handler(Looper.getMainLooper()).post {
            // The bar's maximum uses the same seconds units as the positions set in
            // onCurPlayTimeStamp.
            mProgressBar.max = duration
            // Same seconds-to-milliseconds conversion as the current time, so both go through
            // formatElapsed.
            mDurationDate.time = duration * 1000.toLong()
            mPlayTimeTextView.text = "00:00"
            mTotalTimeTextView.text = formatElapsed(mDurationDate.time)
        }
    }

    override fun onPauseSuccess(filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            mPlayButton.isSelected = true
            mPlayButton.setImageResource(R.drawable.live_voice_play)
        }
    }

    override fun onPlayCompletion(filePath: String?) {
        // After 100 ms the bar and label are pinned to the end, e.g. 95000 ms gives progress 95;
        // then restartPlay and pausePlay are called, in that order, before the listener hears of
        // completion.
        Handler(Looper.getMainLooper()).postDelayed({
            mProgressBar.progress = (mDurationDate.time / 1000).toInt()
            mPlayTimeTextView.text = formatElapsed(mDurationDate.time)
            mVideoPlayer?.restartPlay()
            mVideoPlayer?.pausePlay()
            mLivePlayerHandler?.onPlayComplete()
        }, 100)
    }
    
    override fun onPlaySuccess(filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            mPlayButton.isSelected = false
            mPlayButton.setImageResource(R.drawable.live_voice_stop)
        }
    }
    
    /**
     * A finished seek shows the stop icon and clears isSelected, as onPlaySuccess does.
     */
    override fun onSeekToTime(timestamp: Int, filePath: String?) {
        Handler(Looper.getMainLooper()).post {
            mPlayButton.isSelected = false
            mPlayButton.setImageResource(R.drawable.live_voice_stop)
        }
    }
    
    override fun onPlayStopSuccess(filePath: String?) {
    }

    override fun onStartPlay() {

    }
}
