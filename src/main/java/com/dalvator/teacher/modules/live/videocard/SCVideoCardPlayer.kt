/*
 * Implements a video card player on top of GSYVideoPlayer's standard player, hosted by
 * SCLiveBroadCastActivity inside an SCVideoCardPlayContainer. init pulls shared objects from the
 * activity, registers ijk format options on the GSYVideoManager singleton, applies builder options
 * and fills a playlist whose items ask the parent container to switch videos. The isTouch* methods
 * and onClickPlayListItem work on coordinates given in the space the container is laid out in,
 * converting each sub-view's hit rect through calculateRealRect. seekOnTouch and seekOnTouchEnd
 * turn a horizontal pixel offset into progress and seek time. currentStyle records which of the
 * three changeUI* layouts was applied last.
 */
package com.dalvator.teacher.modules.live.videocard

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.infir.android.ktx.core.view.modifyWidth
import cn.infir.android.ktx.core.view.onClick

import com.dalvator.common.utils.Logger
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.SCBroadCastPropertyService
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.utils.FileUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class SCVideoCardPlayer: StandardGSYVideoPlayer {
    private lateinit var mPlayListAdapter:SCVideoPlayListAdapter
    private lateinit var mBroadCastActivity:SCLiveBroadCastActivity
    private lateinit var mVideoPlayerListener:SCVideoCardPlayerInterface
    private lateinit var mPropertyInfo: SCBroadCastPropertyService
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Holds one of the PLAYER_STYLE_* constants; only the changeUI* methods write it, and it
     * starts as PLAYER_STYLE_NORMAL.
     */
    private var currentStyle:Int = 0

    /**
     * After startWindowFullscreen creates a full-window player, that player is returned instead of
     * this one, so callers act on whichever view is on screen.
     */
    fun getCurPlay(): GSYVideoPlayer {
        fullWindowPlayer?.run { return this }
        return this
    }

    override fun init(context: Context?) {
        super.init(context)
        // The cast throws ClassCastException if the player is inflated with any other context, so
        // it can only live in SCLiveBroadCastActivity.
        mBroadCastActivity = context as SCLiveBroadCastActivity
        mPropertyInfo = mBroadCastActivity.mPropertyInfo
        mVideoPlayerListener = mBroadCastActivity.mVideoCardPlayerInterface
        // Direct dragging of the progress bar is disabled; seeking goes through seekOnTouch and
        // seekOnTouchEnd instead.
        mProgressBar.setEnabled(false)

        // These options go to the shared GSYVideoManager, so they affect every player using that
        // manager. Setting the ffmpeg concat option "safe" to 0 and widening the protocol
        // whitelist lets concat lists refer to local files and network sources.
        val list = ArrayList<VideoOptionModel>()
        val videoOptionModel = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0)
        val whitelistOptionModel = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,concat,ffconcat,file,subfile,http,https,tls,rtp,tcp,udp,crypto")
        list.add(videoOptionModel)
        list.add(whitelistOptionModel)
        GSYVideoManager.instance().setOptionModelList(list)
        // build(this) applies the options to this player: touch gestures, auto rotation, looping
        // and full-screen animation are off, and playback caching is on.
        GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setShowPauseCover(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setLooping(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setCacheWithPlay(true)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String, vararg objects: Any) {
                        super.onPrepared(url, *objects)
                        Logger.d("[LiveClass] [VideoPlayer] onPrepared:${url}")
                        // Rotation handling is turned off once playback is prepared, so turning
                        // the device does not switch to full screen.
                        mOrientationUtils?.run{ isEnable = false }
                        isPlay = true
                    }

                    override fun onClickResume(url: String?, vararg objects: Any?) {
                        Logger.d("[LiveClass] [VideoPlayer] onClickResume:${url}")
                        // The custom start icon is updated by hand because the library's own start
                        // button is kept hidden by setViewShowState.
                        findViewById<ImageView>(R.id.videoPlayerStart).setImageResource(R.drawable.icon_video_player_pause)
                    }

                    override fun onClickStop(url: String?, vararg objects: Any?) {
                        Logger.d("[LiveClass] [VideoPlayer] onClickStop:${url}")
                        findViewById<ImageView>(R.id.videoPlayerStart).setImageResource(R.drawable.icon_video_player_play)
                    }

                    override fun onPlayError(url: String?, vararg objects: Any?) {
                        super.onPlayError(url, *objects)
                    }
                })
                .build(this)
        // Opens a full-window player that getCurPlay returns from then on.
        fullscreenButton.onClick{
            startWindowFullscreen(context, true, true)
        }

        backButton.visibility = View.GONE
        mThumbImageViewLayout.visibility = View.VISIBLE

        // Clicks on the custom icon are forwarded to the hidden library start button, so the
        // play/pause state logic stays in the base class.
        findViewById<ImageView>(R.id.videoPlayerStart).onClick {
            startButton.performClick()
        }

        findViewById<RecyclerView>(R.id.videoPlayList).modifyWidth(500)
        mPlayListAdapter = SCVideoPlayListAdapter(arrayListOf(), getContext())
        layoutManager = LinearLayoutManager(getContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.videoPlayList).addItemDecoration(DividerDecoration(R.color.gray_33ffffff, 1f))
        findViewById<RecyclerView>(R.id.videoPlayList).layoutManager = layoutManager
        mPlayListAdapter.removeFooterView()
        findViewById<RecyclerView>(R.id.videoPlayList).adapter = mPlayListAdapter

        // Entries that are not SCVideoCardItem are only logged. For an SCVideoCardItem, the parent
        // must be an SCVideoCardPlayContainer (otherwise the cast throws), and the list is hidden
        // after the switch.
        mPlayListAdapter.setOnItemClickListener {
            val isSCVideoCardItem = it is SCVideoCardItem
            Logger.d("[LiveClass] [VideoPlayer] is SCVideoCardItem:${ isSCVideoCardItem }")
            if (isSCVideoCardItem) {
                val videoPlayContainer = (this.parent as SCVideoCardPlayContainer)
                videoPlayContainer.switchVideo(it as SCVideoCardItem)
                findViewById<RecyclerView>(R.id.videoPlayList).visibility = View.INVISIBLE
            }
        }
    }

    private var isPlay:Boolean = false

    /**
     * Any exception from releasing the orientation listener is swallowed, so releaseAllVideos
     * still reaches releaseVideos.
     */
    fun releaseListener() {
        try {
            mOrientationUtils.releaseListener()
        }
        catch (e:Exception) {

        }
    }

    /**
     * Left empty so that audio-focus gain and loss skip the base class's handling.
     */
    override fun onGankAudio() {

    }

    override fun onLossAudio() {

    }

    /**
     * The thumbnail cover is hidden directly here once a frame updates the surface, since
     * setViewShowState refuses to hide it.
     */
    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        mThumbImageViewLayout?.apply {
            if (visibility == View.VISIBLE)
                this.visibility = View.INVISIBLE
        }
    }

    /**
     * Two requests from the base class are dropped: hiding the thumbnail layout and showing the
     * library start button. For example, setViewShowState(mThumbImageViewLayout, View.GONE)
     * returns without any change.
     */
    override fun setViewShowState(view: View, visibility: Int) {
        when {
            view == mThumbImageViewLayout && visibility != View.VISIBLE -> return
            view == getStartButton() && visibility == View.VISIBLE -> return
        }
        super.setViewShowState(view, visibility)
    }


    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        // For render types other than TEXTURE, the cover is removed as soon as the surface exists;
        // with TEXTURE it waits for onSurfaceUpdated.
        var render = GSYVideoType.getRenderType() != GSYVideoType.TEXTURE
        if (render) {
            mThumbImageViewLayout?.apply {
                if (visibility == View.VISIBLE)
                    this.visibility = View.INVISIBLE
            }
        }
    }


    fun toggleMenu() {
        onClickUiToggle()
    }

    override fun onClickUiToggle() {
        // In locked full screen, a tap only shows the lock button instead of toggling the
        // controls.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, View.VISIBLE)
            return
        }
        super.onClickUiToggle()
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        Logger.d("[LiveClass] [DrawingView] [PlayVideo] start")
        findViewById<ImageView>(R.id.videoPlayerStart).setImageResource(R.drawable.icon_video_player_pause)
    }

    /**
     * mOriginUrl is read before super.onAutoCompletion() runs, then the same source is set up with
     * caching, prepared and paused, so the card stays ready to replay instead of ending.
     */
    override fun onAutoCompletion() {
        val originUrl = mOriginUrl
        super.onAutoCompletion()
        setUp(originUrl, true, "")
        this.prepareVideo()
        onVideoPause()
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()
        Logger.d("[LiveClass] [DrawingView] [PlayVideo] pause")
        findViewById<ImageView>(R.id.videoPlayerStart).setImageResource(R.drawable.icon_video_player_play)
    }

    /**
     * Works only when the render view is a TextureView: returns its current frame and its hit rect
     * within its parent. Any other render view, or none, gives null.
     */
    fun getCurrPlayBitmap(): Pair<Bitmap, Rect>? {
        mTextureView?.run {
            var params = this.showView
            if (params is TextureView) {
                val rect = Rect()
                params.getHitRect(rect)
                return Pair(params.bitmap, rect)
            }
        }
        return null
    }

    override fun startAfterPrepared() {
        super.startAfterPrepared()
        Logger.d("[LiveClass] [VideoPlayer]  startAfterPrepared")
        // The bottom progress bar is shown once playback actually starts after preparation.
        setViewShowState(mBottomProgressBar, View.VISIBLE)
    }

    companion object {
        const val PLAYER_STYLE_NORMAL = 0
        const val PLAYER_STYLE_MINIMIZED = 1
        const val PLAYER_STYLE_MAXIMIZED = 2
    }

    constructor(context: Context, fullFlag: Boolean) : super(context, fullFlag)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Left empty to turn off the base class's drag gestures on the surface; seeking comes from
     * seekOnTouch.
     */
    override fun touchSurfaceMove(deltaX: Float, deltaY: Float, y: Float) {

    }

    fun getCurrentStyle():Int {
        return currentStyle
    }

    /**
     * Shifts a rect by the container's left/top within its own parent. For example, (10,20,50,60)
     * inside a container at (100,50) becomes (110,70,150,110). If the parent is not an
     * SCVideoCardPlayContainer, the rect is unchanged.
     */
    private fun calculateRealRect(viewRect: Rect) {
        val parent = this.parent
        if (parent is SCVideoCardPlayContainer) {
            val rect = Rect()
            parent.getHitRect(rect)
            viewRect.left += rect.left
            viewRect.top += rect.top
            viewRect.right += rect.left
            viewRect.bottom += rect.top
        }

    }
    /**
     * The progress timer is cancelled so it cannot overwrite the dragged position. Pixels are
     * scaled by max/width with integer division: with max 100 and width 500, an offset of +50
     * gives 50*100/500 = 10, so progress rises by 10.
     */
    fun seekOnTouch(mOffsetMoveX: Int) {
        cancelProgressTimer()
        Logger.d("[LiveClass] [DrawingView] [PlayVideo] mOffsetMoveX:${mOffsetMoveX}")
        val mSeekLen = Math.abs(mOffsetMoveX)
        var mSeekTimePosition = (mSeekLen * mProgressBar.max / mProgressBar.width)
        if (mOffsetMoveX > 0) {
            mProgressBar.progress = mProgressBar.progress + mSeekTimePosition
        } else {
            mProgressBar.progress = mProgressBar.progress - mSeekTimePosition
        }
    }

    /**
     * Uses the same pixel-to-progress step, then progress*duration/max for milliseconds. With 10
     * of 100 and a 60000 ms duration, it seeks 6000 ms past currentPositionWhenPlaying. Because it
     * starts from the playing position, not the bar, it expects the whole drag offset.
     */
    fun seekOnTouchEnd(mOffsetMoveX:Int) {
        val mSeekLen = Math.abs(mOffsetMoveX)
        var mSeekTimePosition = (mSeekLen * mProgressBar.max / mProgressBar.width)
        var mSeekTime = (mSeekTimePosition * this.duration / mProgressBar.max)
        if (mOffsetMoveX > 0) {
            this.seekTo(currentPositionWhenPlaying.toLong() + mSeekTime)
        } else {
            this.seekTo(currentPositionWhenPlaying.toLong() - mSeekTime)
        }
    }

    /**
     * Returns 1 for playing, 2 for paused, and 0 for every other state, including preparing, error
     * and completion.
     */
    fun getCurrentPlayState():Int {
        return when (mCurrentState) {
            GSYVideoView.CURRENT_STATE_PLAYING -> {
                1
            }
            GSYVideoView.CURRENT_STATE_PAUSE -> {
                2
            }
            else -> {
                0
            }
        }
    }

    /**
     * Prepares without starting playback and loads the playlist from
     * SCDataModelBean.mPlayCardBean, whose video list may be null.
     */
    fun preparedWithoutAutoPlay() {

        findViewById<TextView>(R.id.videoHeaderTitle).text = mTitle
        prepareVideo()

        Logger.d(SCDataModelBean.mPlayCardBean?.mVideoList)
        mPlayListAdapter.setData(SCDataModelBean.mPlayCardBean?.mVideoList)
    }

    /**
     * The orientation listener is released before the videos.
     */
    fun releaseAllVideos() {
        releaseListener()
        releaseVideos()
    }

    /**
     * Compares the current source with the local concat summary file path that FileUtils derives
     * from the remote URL; a null URL gives false.
     */
    fun isPlayingCurrentCheckByUrl(remoteUrl:String?):Boolean {
        remoteUrl?.run {
            return this@SCVideoCardPlayer.mOriginUrl == FileUtils.getConcatVideoSummaryFile(this).absolutePath
        }
        return false
    }

    fun isPlayingCurrentCheckByFile(absolutePath:String?):Boolean = this.mOriginUrl == absolutePath

    /**
     * Shows only the preparing UI; no playback or preparation is started.
     */
    fun waitDownload() {
        changeUiToPreparingShow()
    }

    override fun getLayoutId(): Int {
        return R.layout.view_live_class_video_player
    }

    fun isMinimize(): Boolean {
        return currentStyle == PLAYER_STYLE_MINIMIZED
    }

    /**
     * Clicking the custom icon in turn clicks the library start button, which toggles playback.
     */
    fun videoDoubleClick() {
        findViewById<ImageView>(R.id.videoPlayerStart).performClick()
    }

    /**
     * Returns the render view's hit rect within its parent, or null when there is no render view.
     */
    fun getCurrPlayViewRect(): Rect? {
        mTextureView?.run {
            val params = this.showView
            if (params != null ) {
                val rect = Rect()
                params.getHitRect(rect)
                return rect
            }
        }
        return null
    }

    /**
     * Returns false while the bottom bar is hidden. The button keeps its horizontal extent, but
     * its vertical extent is stretched to the full bottom bar height at the player's bottom, so a
     * touch anywhere in that column counts.
     */
    fun isTouchPlayButton(xOffset:Int, yOffset:Int):Boolean {
        if (mBottomContainer.visibility != View.VISIBLE) {
            return false
        }
        val playButtonRect = Rect()
        findViewById<ImageView>(R.id.videoPlayerStart).getHitRect(playButtonRect)
        playButtonRect.top = this.height - mBottomContainer.height
        playButtonRect.bottom = this.height
        calculateRealRect(playButtonRect)
        return playButtonRect.contains(xOffset, yOffset)
    }

    /**
     * Header hit tests check the view's own visibility rather than the bottom bar's, and return
     * false when it is not VISIBLE.
     */
    fun isTouchDragView(xOffset:Int, yOffset:Int): Boolean {
        val dragViewRect = Rect()
        findViewById<TextView>(R.id.videoHeaderDrag).getHitRect(dragViewRect)
        calculateRealRect(dragViewRect)
        return findViewById<TextView>(R.id.videoHeaderDrag).visibility == View.VISIBLE && dragViewRect.contains(xOffset, yOffset)

    }

    /**
     * Same column rule as isTouchPlayButton, using the progress bar's horizontal extent.
     */
    fun isTouchProgressView(xOffset:Int, yOffset:Int):Boolean {
        if (mBottomContainer.visibility != View.VISIBLE) {
            return false
        }
        val progressViewRect = Rect()
        mProgressBar.getHitRect(progressViewRect)
        progressViewRect.top = this.height - mBottomContainer.height
        progressViewRect.bottom = this.height
        calculateRealRect(progressViewRect)
        return progressViewRect.contains(xOffset, yOffset)

    }

    /**
     * Same column rule, using the adjustSize icon's horizontal extent.
     */
    fun isTouchAdjustSize(xOffset:Int, yOffset:Int):Boolean {
        if (mBottomContainer.visibility != View.VISIBLE) {
            return false
        }
        val progressViewRect = Rect()
        findViewById<ImageView>(R.id.adjustSize).getHitRect(progressViewRect)
        progressViewRect.top = this.height - mBottomContainer.height
        progressViewRect.bottom = this.height
        calculateRealRect(progressViewRect)
        return progressViewRect.contains(xOffset, yOffset)

    }

    /**
     * Same column rule, using the playlist icon's horizontal extent.
     */
    fun isTouchPlayList(xOffset:Int, yOffset:Int):Boolean {
        if (mBottomContainer.visibility != View.VISIBLE) {
            return false
        }
        val playListRect = Rect()
        findViewById<ImageView>(R.id.ivPlayList).getHitRect(playListRect)
        playListRect.top = this.height - mBottomContainer.height
        playListRect.bottom = this.height
        calculateRealRect(playListRect)
        return playListRect.contains(xOffset, yOffset)

    }

    fun isTouchHeaderMinimize(xOffset:Int, yOffset:Int): Boolean {
        val minimizeRect = Rect()
        findViewById<ImageView>(R.id.videoHeaderMinimize).getHitRect(minimizeRect)
        calculateRealRect(minimizeRect)
        return findViewById<ImageView>(R.id.videoHeaderMinimize).visibility == View.VISIBLE && minimizeRect.contains(xOffset, yOffset)
    }

    fun isTouchHeaderMaximize(xOffset:Int, yOffset:Int): Boolean {
        val maximizeRect = Rect()
        findViewById<ImageView>(R.id.videoHeaderMaximize).getHitRect(maximizeRect)
        calculateRealRect(maximizeRect)
        return findViewById<ImageView>(R.id.videoHeaderMaximize).visibility == View.VISIBLE && maximizeRect.contains(xOffset, yOffset)

    }

    fun isTouchHeaderClose(xOffset:Int, yOffset:Int): Boolean {
        val closeRect = Rect()
        findViewById<ImageView>(R.id.videoHeaderClose).getHitRect(closeRect)
        calculateRealRect(closeRect)
        return findViewById<ImageView>(R.id.videoHeaderClose).visibility == View.VISIBLE && closeRect.contains(xOffset, yOffset)

    }

    /**
     * Hits count only while the playlist is VISIBLE.
     */
    fun isTouchPlayListRecyclerView(xOffset:Int, yOffset:Int): Boolean {
        val playListRect = Rect()
        findViewById<RecyclerView>(R.id.videoPlayList).getHitRect(playListRect)
        calculateRealRect(playListRect)
        return findViewById<RecyclerView>(R.id.videoPlayList).visibility == View.VISIBLE && playListRect.contains(xOffset, yOffset)

    }

    /**
     * Hiding the bottom bar makes every bottom-bar isTouch* check return false. The playlist is
     * set to GONE, and the drag label is cleared.
     */
    fun changeUIMinimized() {
        mBottomContainer.visibility = View.INVISIBLE

        findViewById<ImageView>(R.id.videoHeaderMinimize).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.videoHeaderMaximize).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.videoHeaderDrag).text = ""
        findViewById<TextView>(R.id.videoHeaderTitle).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.videoPlayList).visibility = View.GONE
        currentStyle = SCVideoCardPlayer.PLAYER_STYLE_MINIMIZED
    }

    /**
     * The playlist is not made visible here; it keeps whatever visibility it had.
     */
    fun changeUINormalized() {
        mBottomContainer.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.videoHeaderMinimize).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.videoHeaderMaximize).visibility = View.VISIBLE
        findViewById<TextView>(R.id.videoHeaderDrag).text = "按住拖动"
        findViewById<TextView>(R.id.videoHeaderTitle).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.adjustSize).visibility = View.VISIBLE
        currentStyle = SCVideoCardPlayer.PLAYER_STYLE_NORMAL
        findViewById<ImageView>(R.id.videoHeaderMaximize).setImageResource(R.drawable.icon_video_player_header_maximize)
    }

    /**
     * Only swaps the maximize icon and removes adjustSize; the other controls keep their current
     * state.
     */
    fun changeUIMaximize() {
        findViewById<ImageView>(R.id.videoHeaderMaximize).setImageResource(R.drawable.icon_video_player_header_nomalization)
        findViewById<ImageView>(R.id.adjustSize).visibility = View.GONE
        currentStyle = SCVideoCardPlayer.PLAYER_STYLE_MAXIMIZED
    }


    /**
     * Finds the touched row by arithmetic from the first visible row, then performs a click on
     * that row's view.
     */
    fun onClickPlayListItem(mTouchPointX:Float, mTouchPointY:Float) {
        val rvPlayListRect = Rect()
        findViewById<RecyclerView>(R.id.videoPlayList).getHitRect(rvPlayListRect)
        calculateRealRect(rvPlayListRect)

        // If the first visible row has no laid-out view, nothing happens.
        val playListItemPosition = layoutManager.findFirstVisibleItemPosition()
        val playListItem = layoutManager.findViewByPosition(playListItemPosition)
        playListItem?.let {
            val playItemHeight = playListItem.height
            layoutManager.getDecoratedBottom(it)

            // item height plus the 1dp divider
            val dividerHeight = (1 * Resources.getSystem().displayMetrics.density).toInt()
            var index = 0
            // For example, with 60 px rows and a 2 px divider, a touch 130 px below the list top
            // gives 130 / 62 = row 2, counted from the first visible row and its scroll offset.
            val itemIndexDelta:Int = (mTouchPointY - rvPlayListRect.top).toInt() - layoutManager.getDecoratedTop(it)
            // A touch within the first row height plus the divider maps to the first visible row.
            if (itemIndexDelta < playItemHeight + dividerHeight) {
                index = 0
            } else {
                index = itemIndexDelta / ((playItemHeight + dividerHeight))
            }
            // Nothing is clicked when the computed position has no laid-out view, such as a touch
            // below the last row.
            val indexItem = layoutManager.findViewByPosition(playListItemPosition + index)
            indexItem?.performClick()
        }
    }


}
