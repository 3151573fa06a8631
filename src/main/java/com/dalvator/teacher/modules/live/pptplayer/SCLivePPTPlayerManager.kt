/*
 * Plays a local video attached to a PPT page in fragments bounded by the page's key-node
 * timestamps, and mirrors every play or pause to the remote side. setDataSource loads the file
 * into one reused ExoPlayer and resets the node index to -1. playNext and playPrevious move that
 * index, and playAtIndex turns it into a begin/end range for playBetween. ProgressHandler polls
 * the position every 20 ms and pauses at the fragment end, replaying after one second while
 * looping. State changes reach sendToRemote, which sends only once init has supplied the draw and
 * send managers; release clears them again.
 */
package com.dalvator.teacher.modules.live.pptplayer

import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.myToLong
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusActionVideoPPT
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.VideoUtil

/**
 * A single shared instance is reachable only through the companion's instance, created lazily by
 * the SingletonInstance holder.
 */
class SCLivePPTPlayerManager private constructor() {
    /**
     * Built once for the whole instance; every loaded file is read through it, with the user agent
     * derived from the application package name.
     */
    private val dataSourceFactory: DefaultDataSourceFactory =
        DefaultDataSourceFactory(
            DalvaTorApplication.appContext,
            Util.getUserAgent(
                DalvaTorApplication.appContext,
                DalvaTorApplication.instance.packageName
            )
        )
    private var mExoPlayer: SimpleExoPlayer? = null
    /**
     * Set when the requested file was not on disk yet; a later setDataSource for the same view
     * uses it to delay the first pause and send.
     */
    private var mLastStatueIsLoading = false
    /**
     * Identifies the view being played; sendToRemote sends it offset by 1000 as the element id.
     */
    private var mPlayerViewId = 0
    internal var mIsLoop = false
    private var mConcatenatedSource: ConcatenatingMediaSource? = null
    private var mCurrentPlayDataSource: PPTVideoPlayBean? = null
    /**
     * The result of VideoUtil.getDuration divided by 1000; playBetween rejects any end time above
     * it, and it is the end of the last fragment.
     */
    private var mCurrentVideoDuration: Long = 0L
    //当前播放的节点索引，-1代表无内容-0点
    //0-size-1分别代表从头到尾
    // size代表最后的节点点到视频结束
    private var mCurrentPlayNodeIndex = -1
    private var mProgressHandler: ProgressHandler? = null
    /**
     * Begin and end of the fragment in progress; the progress handler and looping replay both read
     * it, and it is null until the first playBetween.
     */
    internal var mPlayFragment: Pair<Long, Long>? = null
    private var mSendManager: SCRealTimeManager? = null
    private var mDrawManager: SCDrawManager? = null
    private var mControlView: View? = null
    //return -1 加载失败 0暂停 2循环播放 1播放
    private var mPlayStatusListener: ((Int) -> Unit)? = null

    /**
     * Returns the player, or null when the URL is blank or the file is missing, in which cases
     * nothing is loaded and the current source stays cleared.
     */
    fun setDataSource(pptPair: PPTVideoPlayBean?, viewId: Int): SimpleExoPlayer? {
        //初始化并重置参数和播放器状态
        mIsLoop = false
        mCurrentPlayDataSource = null
        // A blank URL hides the control view and pauses; the loading flag is cleared so no delayed
        // start is pending.
        if (pptPair?.url.isNullOrBlank()) {
            mControlView?.beGone()
            mExoPlayer?.playWhenReady = false
            mLastStatueIsLoading = false
            return null
        }
        val dataSource = FileUtils.getResourceFileFromUrl(pptPair!!.url)
        val isVideoFileLoad = dataSource.exists()
        // A missing file shows the controls, reports -1 and remembers the view id, so the next
        // call for that view is treated as the file having just arrived.
        if (!isVideoFileLoad) {
            mControlView?.beVisible()
            mPlayStatusListener?.invoke(-1)
            mLastStatueIsLoading = true
            mExoPlayer?.playWhenReady = false
            mPlayerViewId = viewId
            return null
        }
        //初始化播放器
        if (mExoPlayer == null) {
            // The player is created once and prepared with an empty concatenating source; later
            // pages only swap the source's contents.
            mExoPlayer = ExoPlayerFactory.newSimpleInstance(DalvaTorApplication.appContext)
            mExoPlayer?.repeatMode = Player.REPEAT_MODE_OFF
            mConcatenatedSource = ConcatenatingMediaSource()
            mProgressHandler = ProgressHandler()
            mExoPlayer?.prepare(mConcatenatedSource!!)
        }
        //清除源,加载源
        mConcatenatedSource?.run {
            // All earlier sources are removed, so the concatenated source holds exactly one file
            // at a time.
            if (this.size > 0) {
                this.removeMediaSourceRange(0, this.size)
            }
            this.addMediaSource(
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.fromFile(dataSource))
            )
        }
        mExoPlayer?.prepare(mConcatenatedSource!!)

        mCurrentPlayDataSource = pptPair
        mCurrentVideoDuration = VideoUtil.getDuration(dataSource.absolutePath) / 1000
        // Index -1 means no fragment has been played on this page yet.
        mCurrentPlayNodeIndex = -1
        mPlayFragment = null

        mControlView?.beVisible()
        mExoPlayer?.seekTo(0L)
        // Same view as the earlier missing-file call, so the pause and send are postponed to give
        // the new file time to load.
        if (viewId == mPlayerViewId && mLastStatueIsLoading) {
            //视频文件更新了，加载时间可以适量推迟
            mLastStatueIsLoading = false
            //按文件大小估算延迟，最长3秒
            val delayTime = dataSource.length() / 280
            // The delay is file length divided by 280, capped at 3000; a 560,000-byte file waits
            // 2000 ms, a 1,680,000-byte file is capped at 3000 ms.
            val delayTimeA = if (delayTime > 3000) 3000L else delayTime
            mProgressHandler?.postDelayed({
                pausePlay()
                sendToRemote(0L, 0L)
            }, delayTimeA)
        } else {
            // Sending 0 and 0 marks the page as paused at the start, because sendToRemote reports
            // state 2 for an empty range.
            pausePlay()
            sendToRemote(0L, 0L)
        }
        mPlayerViewId = viewId
        return mExoPlayer
    }

    //根据节点索引和视频长度确定播放点位
    private fun playAtIndex() {
        // Clamps the index into 0..size; with nodes "5000","9000" and duration 12000, index 0
        // plays 0–5000, index 1 plays 5000–9000 and index 2 plays 9000–12000.
        if (mCurrentPlayNodeIndex < 0) {
            mCurrentPlayNodeIndex = 0
        }
        if (mCurrentPlayNodeIndex >= (mCurrentPlayDataSource?.keyNodeList?.size ?: 1)) {
            mCurrentPlayNodeIndex = mCurrentPlayDataSource?.keyNodeList?.size ?: 0
        }
        // Without key nodes the whole video is one fragment.
        if ((mCurrentPlayDataSource?.keyNodeList?.size ?: 0) == 0) {
            playBetween(0L, mCurrentVideoDuration)
            return
        }

        if (mCurrentPlayNodeIndex == 0) {
            // myToLong falls back to 0, so an unparsable node gives an end of 0 and a zero-length
            // fragment.
            val endTime = mCurrentPlayDataSource?.keyNodeList?.get(mCurrentPlayNodeIndex)?.myToLong(0L) ?: 0L
            playBetween(0L, endTime)
        } else if (mCurrentPlayNodeIndex == (mCurrentPlayDataSource?.keyNodeList?.size)) {
            var startTime = 0L
            mCurrentPlayDataSource?.keyNodeList?.get(mCurrentPlayNodeIndex-1)
                ?.let {
                    startTime = it.myToLong(0L)
                }
            playBetween(startTime, mCurrentVideoDuration)
        } else {
            val startTime = mCurrentPlayDataSource?.keyNodeList?.get(mCurrentPlayNodeIndex-1)?.myToLong(0L) ?: 0L
            var endTime = 0L
            mCurrentPlayDataSource?.keyNodeList?.get(mCurrentPlayNodeIndex)
                ?.let { endTime = it.myToLong(0L) }
            playBetween(startTime, endTime)
        }
    }

    /**
     * The increment happens before clamping, so calling this at the last fragment replays that
     * fragment.
     */
    fun playNext() {
        mCurrentPlayNodeIndex++
        playAtIndex()
    }

    /**
     * Moves back one node and seeks to it without playing; with nodes "5000","9000" and index 2,
     * the index becomes 1 and the seek lands on 9000, the start of the fragment that was current.
     */
    fun playPrevious() {
        mCurrentPlayNodeIndex--
        if (mCurrentPlayNodeIndex < -1) {
            mCurrentPlayNodeIndex = -1
        }
        if (mCurrentPlayNodeIndex >= (mCurrentPlayDataSource?.keyNodeList?.size ?: 1)) {
            mCurrentPlayNodeIndex = mCurrentPlayDataSource?.keyNodeList?.size ?: 0
        }
        var seek = 0L
        if ((mCurrentPlayDataSource?.keyNodeList?.size ?: 0) != 0) {
            if (mCurrentPlayNodeIndex == -1) {
                // At -1 the position returns to the very start of the video.
                seek = 0
            } else if (mCurrentPlayNodeIndex == (mCurrentPlayDataSource?.keyNodeList?.size)) {
                seek = mCurrentVideoDuration
            } else {
                mCurrentPlayDataSource?.keyNodeList?.get(mCurrentPlayNodeIndex)?.let { seek = it.myToLong(0L) }
            }
        }
        //复位到选定点位,暂停，发送指令
        mExoPlayer?.seekTo(seek)
        pausePlay()
        // Begin equal to end, so the remote side is told the video is paused at that point.
        sendToRemote(seek, seek)
    }

    /**
     * Disabled while playing, and once the index has reached size, the last fragment.
     */
    fun isHaveNextFragment(): Boolean {
        if (mExoPlayer?.playWhenReady == true) return false
        if (mCurrentPlayNodeIndex >= (mCurrentPlayDataSource?.keyNodeList?.size ?: 0)) return false
        return true
    }

    fun isHavePreviousFragment(): Boolean {
        if (mExoPlayer?.playWhenReady == true) return false
        if (mCurrentPlayNodeIndex < 0) return false
        return true
    }

    /**
     * Invalid ranges are dropped silently, so nothing plays and nothing is sent.
     */
    internal fun playBetween(beginTime: Long, endTime: Long) {
        if (beginTime < 0 || beginTime > endTime || endTime > mCurrentVideoDuration) {
            return
        }
        mPlayFragment = Pair(beginTime, endTime)
        mExoPlayer?.seekTo(mPlayFragment?.first ?: 0L)
        startPlay()
        // Any pending poll is cancelled first so only one polling chain runs.
        mProgressHandler?.removeMessages(MSG_GET_PROGRESS)
        mProgressHandler?.sendEmptyMessage(MSG_GET_PROGRESS)
        sendToRemote(beginTime, endTime)
    }

    /**
     * Sends nothing while no data source is loaded; the draw manager builds the action and only a
     * non-null result is queued for sending.
     */
    private fun sendToRemote(beginTime: Long, endTime: Long) {
        mCurrentPlayDataSource?.let { pptVideoBean ->
            val pptStatusAction = SCStatusActionVideoPPT().apply {
                this.layerCode = 0 //PPT图层固定传0
                this.fileUrl = pptVideoBean.url
                this.baseUrl = pptVideoBean.baseUrl ?: ""
                // A non-empty range is reported as playing (1), an empty range as paused (2).
                this.playState = if (endTime > beginTime) 1 else 2
                this.startTime = beginTime
                this.stopTime = endTime
                this.elementId = mPlayerViewId + 1000
            }
            mDrawManager?.playPPTVideoFragment(pptStatusAction)
                ?.let { mSendManager?.enqueueStatusActionForSending(it) }
        }
    }

    /**
     * Must run before playback for remote messages to be sent and the control view to be shown or
     * hidden.
     */
    fun init(drawManager: SCDrawManager, pageAnimControlLayout: View, sender: SCRealTimeManager) {
        mSendManager = sender
        mDrawManager = drawManager
        mControlView = pageAnimControlLayout
    }

    fun setPlayStatusChangeListener(listener: (Int) -> Unit) {
        mPlayStatusListener = listener
    }

    /**
     * While looping the listener receives 2 for both play and pause, so callers see the loop state
     * rather than the pause.
     */
    fun startPlay() {
        mExoPlayer?.playWhenReady = true
        if (mIsLoop) {
            mPlayStatusListener?.invoke(2)
        }else{
            mPlayStatusListener?.invoke(1)
        }
    }

    fun pausePlay() {
        mExoPlayer?.playWhenReady = false
        if (mIsLoop) {
            mPlayStatusListener?.invoke(2)
        }else{
            mPlayStatusListener?.invoke(0)
        }
    }

    /**
     * Pending delayed callbacks are dropped with the handler; afterwards setDataSource creates a
     * new player, but init must be called again for sending.
     */
    fun release() {
        mDrawManager = null
        mSendManager = null
        mControlView = null

        mExoPlayer?.release()
        mExoPlayer = null
        mConcatenatedSource = null
        mCurrentPlayDataSource = null
        mCurrentVideoDuration = 0L
        mCurrentPlayNodeIndex = -1
        mProgressHandler?.removeCallbacksAndMessages(null)
        mProgressHandler = null
        mPlayFragment = null
        mPlayStatusListener = null
        mPlayerViewId = 0
    }

    fun isPlaying(): Boolean {
        return mExoPlayer?.playWhenReady == true
    }


    /**
     * Enabling loop on an unplayed page plays the first fragment; on a paused page it replays the
     * current fragment after one second. Disabling takes effect when the handler's delayed
     * callback rechecks the flag.
     */
    fun switchLoopCurrent(): Boolean {
        mIsLoop = !mIsLoop
        if (mIsLoop) {
            //PPT刚打开，尚未开始播放
            if (mCurrentPlayNodeIndex < 0) {
                playNext()
                return mIsLoop
            }
            if (!isPlaying()) {
                mProgressHandler?.postDelayed({
                    playBetween(
                        mPlayFragment?.first ?: 0L,
                        mPlayFragment?.second ?: 0L
                    )
                }, 1000L)
            }
        }
        return mIsLoop
    }

    fun isLoopPlayCurrent(): Boolean {
        return mIsLoop
    }

    /**
     * Resends the current paused position, only when a source is loaded and the player is neither
     * playing nor looping.
     */
    fun sendPPTAction() {
        if (mCurrentPlayDataSource != null && !isPlaying() && !isLoopPlayCurrent()) {
            val currentPosition = mExoPlayer?.currentPosition ?: 0L
            sendToRemote(currentPosition, currentPosition)
        }
    }

    companion object {
        const val MSG_GET_PROGRESS = 0
        const val MSG_GET_PROGRESS_DELAY = 20L
        const val TAG = "SCLivePPTPlayerManager"

        val instance: SCLivePPTPlayerManager
            get() = SingletonInstance.mInstance
    }


    private object SingletonInstance {
        val mInstance = SCLivePPTPlayerManager()
    }

    /**
     * Uses the looper of the thread that created it, which is the thread calling the first
     * setDataSource that loads a file.
     */
    inner class ProgressHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_GET_PROGRESS -> {
                    val currentProgress: Long = mExoPlayer?.currentPosition ?: 0L
                    // Keeps polling while the position is more than 20 ms before the end; with end
                    // 5000, position 4985 gives 5005, so polling stops and the fragment is closed.
                    if (currentProgress < (mPlayFragment?.second ?: 0L)
                        && (currentProgress + MSG_GET_PROGRESS_DELAY < (mPlayFragment?.second ?: 0L))
                    ) {
                        // Position still before the fragment start, so it seeks there again and
                        // keeps polling until playback reaches the range.
                        if (currentProgress < (mPlayFragment?.first ?: 0L)) {
                            //预缓存，先定位到开始点，调用播放，缓存结束会自己开始播放
                            mExoPlayer?.seekTo(mPlayFragment?.first ?: 0L)
                            startPlay()
                            mProgressHandler?.sendEmptyMessageDelayed(MSG_GET_PROGRESS, MSG_GET_PROGRESS_DELAY)
                        } else {
                            mProgressHandler?.sendEmptyMessageDelayed(MSG_GET_PROGRESS, MSG_GET_PROGRESS_DELAY)
                        }
                    } else {
                        // Snaps exactly to the fragment end before pausing, so the next fragment
                        // starts from that boundary.
                        mExoPlayer?.seekTo(mPlayFragment?.second ?: 0L)
                        pausePlay()
                        if (mIsLoop) {
                            // Waits one second, then rechecks the flag so that turning loop off in
                            // that second pauses instead of replaying.
                            postDelayed({
                                if (mIsLoop) {
                                    playBetween(
                                        mPlayFragment?.first ?: 0L,
                                        mPlayFragment?.second ?: 0L
                                    )
                                }else{
                                    pausePlay()
                                }
                            }, 1000L)
                        }
                    }
                }
            }
        }
    }
}
