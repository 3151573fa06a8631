/*
 * Hosts a movable, resizable video card on the live broadcast screen by wrapping an
 * SCVideoCardPlayer inflated from a layout and wiring it to the broadcast activity's property
 * service and listener. Touch handling elsewhere first asks the hit-test methods which part of the
 * card a point falls on, then calls the matching drag, resize, seek, list or header action here.
 * Loading goes through switchVideo: it records the URL, waits for mVideoCardImpl to deliver a
 * file, and prepares playback on the main thread. canChangePlayState is shared between that flow
 * and the pause and resume calls, which do nothing while a load is pending. Size and position live
 * in the card's margins and in mCurrentSize, across normal, minimized and maximized layouts.
 */
package com.dalvator.teacher.modules.live.videocard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.infir.android.ktx.core.view.modifySize
import cn.infir.android.ktx.core.view.setMargin
import cn.infir.android.ktx.core.view.setMarginLeft
import cn.infir.android.ktx.core.view.setMarginTop

import com.dalvator.common.extensions.setMargin
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.SCBroadCastPropertyService
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.draws.SCDrawTemporalLayout
import com.dalvator.teacher.utils.FileUtils

class SCVideoCardPlayContainer(context: Context) : FrameLayout(context) {
    companion object {
        const val MSG_UPDATE_PROGRESS = 1
        const val MSG_UPDATE_PROGRESS_DELAY = 500L
    }
    private var mCurVideoUrl: String? = null
    private var mBaseVideoUrl: String? = null
    private lateinit var mVideoPlayer: SCVideoCardPlayer
    private var mLastClickTime: Long = 0
    /**
     * Running sum of horizontal drag steps on the progress bar since the last
     * adjustPlaybackProgress, which resets it to 0.
     */
    private var mProgressBarOffset: Int = 0
    private lateinit var mVideoCardImpl: SCVideoCardImpl
    private var mTotalDuration: Float = 0.toFloat()
    private var mTotalScreenWidth: Int = 0
    private var mTotalScreenHeight: Int = 0
    private var mImageWidth: Int = 0
    private var mImageHeight: Int = 0
    /**
     * Last size applied through adjustVideoPlayerSize; null until the first resize, in which case
     * adjustVideoPlayerRect falls back to the laid-out width and height.
     */
    private var mCurrentSize: Size? = null
    private var mCurPosition: Long = 0
    private var mCurVideoModel: SCVideoCardModel? = null
    private var mVideoPlayerIsFullScreen: Boolean = false
    /**
     * Left and top margins of the card; adjustVideoPlayerRect reloads them from the layout params
     * before each drag step, so they track the real position.
     */
    var mXOffset: Int = 0
    var mYOffset: Int = 0
    private var mVideoPlayerListener: SCVideoCardPlayerInterface? = null
    private lateinit var mBroadCastActivity: SCLiveBroadCastActivity
    private lateinit var mPropertyInfo: SCBroadCastPropertyService

    init {
        // The layout must be inflated before initPlayer, since that looks the player view up by
        // id.
        LayoutInflater.from(context).inflate(R.layout.view_card_player_view, this)
        initView()
        initPlayer()
    }

    /**
     * False from the start of switchVideo until its download completes or fails; while false,
     * pausePlayer and resumePlayer return without touching the player.
     */
    internal var canChangePlayState = false

    fun getMCurVideoUrl(): String? {
        return mCurVideoUrl
    }

    fun setMCurVideoUrl(value: String?) {
        mCurVideoUrl = value
    }

    fun getMBaseVideoUrl(): String? {
        return mBaseVideoUrl
    }

    fun setMBaseVideoUrl(value: String?) {
        mBaseVideoUrl = value
    }

    private fun initView() {
        // Construction throws a ClassCastException unless the context is an
        // SCLiveBroadCastActivity. The card registers itself in mPropertyInfo.mVideoCardPlayer
        // here, and release sets that back to null.
        mBroadCastActivity = context as SCLiveBroadCastActivity
        mPropertyInfo = mBroadCastActivity.mPropertyInfo
        mVideoPlayerListener = mBroadCastActivity.mVideoCardPlayerInterface
        mVideoCardImpl = mPropertyInfo.mVideoCardImpl
        mPropertyInfo.mVideoCardPlayer = this
    }

    private fun initPlayer() {
        mVideoPlayer = findViewById(com.dalvator.wuyiteacher.R.id.videoPlayer)
    }

    fun replaceWithUrl(
        fileUrl: String,
        baseUrl: String,
        imageWidth: Int,
        imageHeight: Int,
        totalScreenWidth: Int,
        totalScreenHeight: Int,
        xOffset: Int
    ) {
        this.mImageWidth = imageWidth
        this.mImageHeight = imageHeight
        mTotalScreenWidth = totalScreenWidth
        mTotalScreenHeight = totalScreenHeight
        mXOffset = xOffset
        // The item gets an empty title, and only the x offset is recorded; mYOffset keeps its
        // previous value.
        val item = SCVideoCardItem("", fileUrl, baseUrl)
        switchVideo(item)
    }

    /**
     * 是否正处于当前这个地址播放状态
     */
    fun isPlayingVideoWithUrl(remoteUrl: String): Boolean = mCurVideoUrl == remoteUrl


    /**
     * Play state 1 is the only one counted as playing; backToResume relies on the same value.
     */
    fun isPlaying(): Boolean = playingState() == 1

    /**
     * 当前播放状态
     */
    fun playingState(): Int = mVideoPlayer.getCurrentPlayState()

    fun pausePlayer() {
        if (!canChangePlayState) {
            return
        }
        mVideoPlayer.getCurPlay().onVideoPause()
        mVideoPlayerListener?.onPauseSuccess()
        Logger.d("SCVideoCard : Pause Play")
    }

    fun resumePlayer() {
        if (!canChangePlayState) {
            return
        }
        mVideoPlayer.getCurPlay().onVideoResume(false)
        mVideoPlayerListener?.onResumeSuccess()
        Logger.d("SCVideoCard : Resume Play")
    }


    /**
     * Resets the player but, unlike resetPlayer, keeps the recorded URL, model and position.
     */
    fun stopPlayer() {
        mVideoPlayer.getCurPlay().onVideoReset()
    }

    private var lastState = 0
    /**
     * Resumes only if backToPause last saw state 1, so backToPause must run first and a card that
     * was already paused stays paused. lastState is never cleared here, so a second call resumes
     * again.
     */
    fun backToResume() {
        if (lastState == 1) {
            resumePlayer()
        }
    }

    fun backToPause() {
        // The state is read before pausing and is recorded even when pausePlayer returns early
        // because a load is pending.
        lastState = playingState()
        pausePlayer()
    }


    fun release() {
        Logger.d("[LiveClass] [VideoPlayer] release")
        // Download callbacks are cleared before the players are released, and the card unregisters
        // from the property service last.
        mVideoCardImpl.clearCallback()
        mVideoPlayer.releaseAllVideos()
        SCDataModelBean.mPlayCardBean?.mNumberOfReleaseReminders = 3
        mPropertyInfo.mVideoCardPlayer = null
    }

    fun touchVideoPlayer() {
        val currentClickTime = System.currentTimeMillis()
        // Two taps less than 500 ms apart count as a double click. mLastClickTime is updated on
        // every tap, so three quick taps produce two double clicks. The style switch below runs on
        // every tap, including the second tap of a double click.
        if (currentClickTime - mLastClickTime < 500) {
            mVideoPlayer.videoDoubleClick()
        }
        mLastClickTime = currentClickTime
        when (mVideoPlayer.getCurrentStyle()) {
            1 -> {
                normalization()
            }
            2, 0 -> {
                mVideoPlayer.toggleMenu()
            }
        }
    }

    /**
     * Also clears the recorded URL, so isPlayingVideoWithUrl returns false for any URL afterwards.
     */
    private fun resetPlayer() {
        mCurPosition = 0
        mCurVideoModel = null
        mCurVideoUrl = null
        mTotalDuration = 0f
        mVideoPlayer.getCurPlay().onVideoReset()
    }

    fun isInsideVideoCard(xOffset: Int, yOffset: Int): Boolean {
        val rect = Rect()
        // getHitRect reports bounds in the parent's coordinates, so the point must be given in
        // those coordinates too.
        getHitRect(rect)
        return rect.contains(xOffset, yOffset)
    }

    fun resizeWithMove(xOffset: Int, yOffset: Int, drawingViewWidth: Int, drawingViewHeight: Int) {
        val newWidth = mVideoPlayer.width + xOffset
        val newHeight = mVideoPlayer.height + yOffset
        // Example: a 1000 x 800 drawing view gives a limit of 640000. Growing a 700 x 500 card by
        // (150, 100) gives 850 x 600 = 510000, which is under the limit, so the branch below
        // applies. Growing to 900 x 750 = 675000 maximizes instead, unless the card is already
        // full screen.
        if (newWidth * newHeight > drawingViewWidth * drawingViewHeight * 0.8) {    //尺寸达到全屏的80%进行全屏
            if (!mVideoPlayerIsFullScreen) {
                maximize(drawingViewWidth, drawingViewHeight)
            }
        } else {
            // Below the limit, the new size is applied only while both sides stay strictly between
            // half and all of the drawing view; otherwise the move is ignored.
            if (newWidth > drawingViewWidth / 2 && newHeight > drawingViewHeight / 2 && newWidth < drawingViewWidth && newHeight < drawingViewHeight) {  //边到达极值不再进行操作
                adjustVideoPlayerSize(newWidth, newHeight)
            }
        }
    }

    fun videoPlayerIsFullScreen(): Boolean {
        return mVideoPlayerIsFullScreen
    }

    /**
     * 调整播放器尺寸并记录
     */
    private fun adjustVideoPlayerSize(width: Int, height: Int) {
        mVideoPlayer.modifySize(width, height)
        mCurrentSize = Size(width, height)
    }

    /**
     * A minimized card is laid out again from the new size. Otherwise the left and top margins and
     * the current view size are scaled, while the right and bottom margins are kept. Example:
     * leftMargin 100 and width 400 with widthScale 1.5 become 150 and 600.
     */
    fun adjustVideoPlayerSizeWithScaled(widthScale: Float, heightScale: Float, width: Int, height: Int) {
        if (mVideoPlayer.isMinimize()) {
            minimize(width, height)
        } else {
            setMargin((((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) * widthScale).toInt(), (((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) * heightScale).toInt(),
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0, (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            adjustVideoPlayerSize((mVideoPlayer.width * widthScale).toInt(), (mVideoPlayer.height * heightScale).toInt())
        }
    }

    /**
     * 拖动物体进行调整坐标
     */
    fun adjustVideoPlayerRect(xOffsetMove: Int, yOffsetMove: Int) {
        mXOffset = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        mYOffset = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        //偏移量及尺寸
        val newXOffset: Int = mXOffset + xOffsetMove
        val newYOffset: Int = mYOffset + yOffsetMove
        //边到达极值不再进行操作
        val maxSize = (parent as SCDrawTemporalLayout).mVisibleSize
        var width = width
        var height = height
        // The stored size is preferred; the measured width and height are used only before any
        // resize.
        if (mCurrentSize != null) {
            width = mCurrentSize?.width ?: 0
            height = mCurrentSize?.height ?: 0
        }
        //如果拖拽抵达边界不后退只将偏移量重置
        if (newXOffset > -3 * width / 4 && newXOffset + width < maxSize.width + 3 * width / 4 &&
                newYOffset > -3 * height / 4 && newYOffset + height < maxSize.height + 3 * height / 4) {
            // These bounds let up to three quarters of the card leave each edge. Example: with
            // width 400 and a visible width of 1200, newXOffset must be above -300 and below 1100.
            // A step that would cross a bound is dropped whole, and the card stays where it was.
            mXOffset = newXOffset
            mYOffset = newYOffset
            // Throws unless the card uses RelativeLayout params. Right and bottom margins are
            // zeroed so that only left and top place the card.
            var layoutParams: RelativeLayout.LayoutParams = getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams.leftMargin = newXOffset
            layoutParams.topMargin = newYOffset
            layoutParams.rightMargin = 0
            layoutParams.bottomMargin = 0
            setLayoutParams(layoutParams)
        }
    }

    /**
     * 记录进度条偏移量
     */
    fun recordPlaybackProgress(mOffsetMoveX: Int) {
        // Each step is added to the total and also passed to seekOnTouch as it happens.
        // adjustPlaybackProgress must follow at the end of the drag to hand over the total.
        mProgressBarOffset += mOffsetMoveX
        mVideoPlayer.seekOnTouch(mOffsetMoveX)
    }

    /**
     * 调整播放进度
     */
    fun adjustPlaybackProgress() {
        // Passes the whole drag distance to seekOnTouchEnd, then clears it so the next drag starts
        // from 0.
        mVideoPlayer.seekOnTouchEnd(mProgressBarOffset)
        mProgressBarOffset = 0
    }

    /**
     * Like the hit tests below, this only delegates to the player and returns true, with a log
     * line, when the point lies on that control.
     */
    fun isInVideoPlayPauseView(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchPlayButton(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] touchPlayButton")
            return true
        }
        return false
    }

    fun isTouchVideoAdjustSizeView(xOffset: Int, yOffset: Int): Boolean {
        return mVideoPlayer.isTouchAdjustSize(xOffset, yOffset)
    }

    fun isTouchVideoDragMove(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchDragView(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] Touch DragView")
            return true
        }
        return false
    }

    fun isTouchVideoSeekMove(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchProgressView(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] Touch Progress")
            return true
        }
        return false
    }

    fun isTouchVideoMinimize(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchHeaderMinimize(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] Touch Progress")
            return true
        }
        return false
    }

    fun isTouchVideoPlayList(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchPlayList(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] Touch VideoPlayList")
            return true
        }
        return false
    }

    fun isTouchVideoMaximize(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchHeaderMaximize(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] Touch Maximize")
            return true
        }
        return false
    }

    fun isTouchVideoClose(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchHeaderClose(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] Touch Close")
            return true
        }
        return false
    }

    fun isTouchVideoPlayListRecyclerView(xOffset: Int, yOffset: Int): Boolean {
        if (mVideoPlayer.isTouchPlayListRecyclerView(xOffset, yOffset)) {
            Logger.d("[LiveClass] [DrawingView] [PlayVideo] Touch RecyclerView")
            return true
        }
        return false
    }

    /**
     * Flips the list between VISIBLE and INVISIBLE; when INVISIBLE, the list still keeps its
     * layout space.
     */
    fun togglePlayList() {
        val recyclerView = mVideoPlayer.findViewById<RecyclerView>(R.id.videoPlayList)
        val videoPlayList = mVideoPlayer.findViewById<RecyclerView>(R.id.videoPlayList)
        if (videoPlayList.visibility == View.VISIBLE) {
            recyclerView.visibility = View.INVISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
        }
    }

    fun minimize(width: Int, height: Int) {
        // Pins the card to the left edge at a quarter of the given size, with its bottom at the
        // given height. Example: 1200 x 800 gives a 300 x 200 card with a top margin of 600.
        setMarginTop(3 * height / 4)
        setMarginLeft(0)
        adjustVideoPlayerSize(width / 4, height / 4)
        mVideoPlayer.changeUIMinimized()
        mVideoPlayerIsFullScreen = false
    }

    fun maximize(width: Int, height: Int) {
        // Clears all margins so the card fills the given area; resizeWithMove checks the resulting
        // flag so it does not maximize twice.
        setMargin(0)
        adjustVideoPlayerSize(width, height)
        mVideoPlayer.changeUIMaximize()
        mVideoPlayerIsFullScreen = true
    }

    fun normalization() {
        // Returns to the image size stored by replaceWithUrl or setupVideoPlayerSize and centers
        // the card again.
        setupVideoPlayerSize(mImageWidth, mImageHeight)
        mVideoPlayer.changeUINormalized()
        mVideoPlayerIsFullScreen = false
    }

    fun setupVideoPlayerSize(width: Int, height: Int) {
        this.mImageWidth = width
        this.mImageHeight = height
        adjustVideoPlayerSize(width, height)
        // Centers the card using the screen size from replaceWithUrl. Example: a 1200 x 800 screen
        // and a 600 x 400 image give margins of 300 and 200; an image larger than the screen gives
        // negative margins.
        setMarginLeft((mTotalScreenWidth - mImageWidth) / 2)
        setMarginTop((mTotalScreenHeight - mImageHeight) / 2)
    }

    fun scrollRecyclerView(mOffsetMoveY: Int) {
        // The offset is negated before scrolling, so a positive move scrolls the list toward its
        // start.
        mVideoPlayer.findViewById<RecyclerView>(R.id.videoPlayList).scrollBy(0, -mOffsetMoveY)
    }

    fun onClickPlayListItem(mTouchPointX: Float, mTouchPointY: Float) {
        mVideoPlayer.onClickPlayListItem(mTouchPointX, mTouchPointY)
    }

    fun currentPlayPosition(): Long = mVideoPlayer.currentPositionWhenPlaying

    fun getPlayerCurrentWidth() = mVideoPlayer.width

    fun getPlayerCurrentHeight() = mVideoPlayer.height
    /**
     * URL whose failure was last reported to the listener; see onError below.
     */
    private var lastErrorUrl: String = ""
    fun switchVideo(videoItem: SCVideoCardItem) {
        Logger.d("lihua video baseUrl=${videoItem.baseUrl} url=${videoItem.url}")
        var mediaPlayer = findViewById<SCVideoCardPlayer>(R.id.videoPlayer)
        // Asks the player whether it already plays this URL, so repeated calls with the same URL
        // do not restart loading.
        if (mediaPlayer.isPlayingCurrentCheckByUrl(videoItem.url)) {
            Logger.d("已经在播放当前视频了，不做操作[${videoItem.url}] - [${videoItem.title}]")
            return
        }
        Logger.d("[LiveClass] [VideoPlayer] ${videoItem.url}")
        // The URLs are recorded before the download, so isPlayingVideoWithUrl reports the new URL
        // while it is still loading.
        mCurVideoUrl = videoItem.url
        mBaseVideoUrl = videoItem.baseUrl
        mVideoPlayer.onVideoPause()
        mVideoPlayer.waitDownload()
        // Pause and resume stay blocked from here until onCompleted sets up the file or onError
        // runs.
        canChangePlayState = false
        val startSystemTime = System.currentTimeMillis()
        // onCompleted can fire for other files. Only the summary file for this URL counts as
        // finished, and a file the player is already playing is not set up again.
        mVideoCardImpl.startWithUrl(videoItem.url, mBaseVideoUrl ?: "", onCompleted = { concatFile ->
            val summaryConcatFile = FileUtils.getConcatVideoSummaryFile(videoItem.url)
            val isAllDownload = summaryConcatFile.absolutePath == concatFile.absolutePath
            if (!isAllDownload) {
                Logger.d("其他视频文件下载完成")
                return@startWithUrl
            }
            if (mVideoPlayer.isInPlayingState() && mVideoPlayer.isPlayingCurrentCheckByFile(concatFile.absolutePath)) {
                Logger.d("lihua 已经在播放当前视频了")
                Logger.d("已经在播放当前视频了，不做操作")
                return@startWithUrl
            }
            Logger.d("[LiveClass] [VideoPlayer] url:${videoItem.url} concatPath:${concatFile.absolutePath}")
            val end = System.currentTimeMillis()
            Logger.d("lihua 开始播放 concatFile.absolutePath=${concatFile.absolutePath}")
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // Setup runs on the main thread after a 3 ms post. It prepares the file without
                // starting playback, then re-enables play state changes.
                mVideoPlayer.setUp(concatFile.absolutePath, true, videoItem.title)
                mVideoPlayer.preparedWithoutAutoPlay()
                canChangePlayState = true
            }, 3)
        }, onError = { url, e ->
            if (videoItem.url != url) {
                // Errors from downloads of other URLs are ignored and leave canChangePlayState
                // unchanged.
                Logger.d("出现错误的不是当前视频")
                return@startWithUrl
            }
            if (lastErrorUrl == url) {
                // lastErrorUrl is never cleared, so repeated failures of the same URL notify the
                // listener only once. canChangePlayState is still re-enabled in that case.
                canChangePlayState = true
                Logger.d("播放失败已经提醒过一次了.")
                return@startWithUrl
            }
            canChangePlayState = true
            lastErrorUrl = url
            mVideoPlayerListener?.onPlayFailure()
        })
    }

    /**
     * Both methods only delegate to the player, and either may return null.
     */
    fun getCurrPlayBitmap(): Pair<Bitmap, Rect>? = mVideoPlayer.getCurrPlayBitmap()
    fun getCurrPlayViewRect(): Rect? = mVideoPlayer.getCurrPlayViewRect()
}
