/*
 * Trims one video file, or a folder of recorded segments played back as one continuous timeline,
 * and then renames, saves or uploads the result. beforeOnCreate collects valid files into
 * mVideoEditBean. initialize builds the ExoPlayer playlist, sums the durations and sizes the
 * thumbnail strip, and onResume starts a background thread that fills in thumbnails. Two draggable
 * markers have margins that map linearly to start and end milliseconds on the combined timeline.
 * Save turns those into per-file offsets and clips with EpEditor, chaining the head, foot and
 * concatenation steps through mHandler messages that run on the main thread.
 */
package com.dalvator.teacher.modules.tool.video

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginRight
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File
import java.util.ArrayList

class VideoEdit2Activity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_video_edit2

    /**
     * Fills mVideoEditBean.videoFileList from the intent before the layout is used. initPlayer and
     * every later duration calculation depend on this list and its order.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        // In single mode KEY_FILE_PATH holds a file path; otherwise it holds the directory whose
        // files are the segments.
        mIsOnlyOneVideo = intent.getBooleanExtra(VideoEdit2Activity.KEY_IS_SINGLE_FILE, false)
        mIsFromVideoManager = intent.getBooleanExtra(VideoEdit2Activity.KEY_IS_FROM_VIDEO_MANAGER, false)
        mOriginalPath = intent.getStringExtra(VideoEdit2Activity.KEY_FILE_PATH)
        if (mIsOnlyOneVideo) {
            val filePath = intent.getStringExtra(VideoEdit2Activity.KEY_FILE_PATH)
            val currFile = File(filePath)
            if (!currFile.exists()) {
                toast("文件不存在")
                finish()
                return
            } else {
                // checkVideoIsValid returns (valid, duration in ms); only valid files are kept,
                // and each one carries its duration for the timeline math.
                checkVideoIsValid(currFile).let {
                    if (it.first) {
                        mVideoEditBean.videoFileList.add(VideoFileBean(currFile, it.second))
                    }
                }
            }
            // In single mode, clip outputs go under the temporary live-record directory rather
            // than beside the source file.
            mVideoEditBean.fileParentPath = LocalVideoManager.getTempLiveRecordStoreDir().absolutePath
        } else {
            mVideoEditBean.fileParentPath = intent.getStringExtra(VideoEdit2Activity.KEY_FILE_PATH)
            // Only regular files that pass checkVideoIsValid join the list; subdirectories are
            // skipped.
            File(mVideoEditBean.fileParentPath).listFiles().forEach {
                if (it.isFile) {
                    checkVideoIsValid(it).let { p ->
                        if (p.first) {
                            mVideoEditBean.videoFileList.add(VideoFileBean(it, p.second))
                        }
                    }

                }
            }
            // Sorts segments by a number taken from the file name split on "_": with more than
            // four parts, the fourth part; with exactly four, the fourth part without its
            // extension; otherwise the text after the last "_" before the extension. For example,
            // "a_b_c_12.mp4" gives 12 and "x_7.mp4" gives 7.
            mVideoEditBean.videoFileList.sortBy {
                val indexOfList = it.file.name.split("_")

                when {
                    indexOfList.size > 4 -> indexOfList[3].myToLong(0)
                    indexOfList.size == 4 -> indexOfList[3].substringBeforeLast(".").myToLong(0)
                    else -> it.file.name.substringBeforeLast(".").substringAfterLast("_").myToLong(0)
                }
            }

        }
        // Both modes end up here; if no file passed validation, the activity finishes.
        if (mVideoEditBean.videoFileList.isEmpty()) {
            toast("文件不存在！")
            finish()
        }
    }

    override fun initialize() {
        super.initialize()
        // Half the screen width, used as padding so that the strip's start and end can line up
        // with the screen centre.
        mMidWidth = DisplayUtils.getScreenWidthPixels(applicationContext).div(2)
        setSwipeBackEnable(false)
        initViewModel()
        // initPlayer must follow beforeOnCreate: it builds the playlist from videoFileList, sums
        // the total duration, and then calls initVideoEditBean and initView.
        initPlayer()
    }

    companion object {
        const val KEY_FILE_PATH = "file_path"

        /**
         * mHandler message codes; a multi-file cut flows MSG_READY_HEAD, then MSG_CUT_SUCCESS,
         * then MSG_COMPOSE_SUCCESS, and any failed step posts MSG_CUT_FAILURE.
         */
        const val MSG_UPDATE_PROGRESS = 0
        const val MSG_CUT_SUCCESS = 1
        const val MSG_CUT_FAILURE = 2
        const val MSG_CUT_PROGRESS = 3
        const val MSG_READY_HEAD = 4
        const val MSG_READY_FOOT = 5
        const val MSG_COMPOSE_SUCCESS = 6
        const val MSG_CREATE_FRAME_SUCCESS = 7
        /**
         * Interval in ms between progress ticks while the video plays.
         */
        const val MSG_UPDATE_PROGRESS_DELAY = 150L

        /**
         * Bounds in ms (5 s and 15 min) on the selected length, enforced by the marker drag
         * handlers and the initial right-marker placement.
         */
        const val MIN_CUT_DURATION = 5 * 1000
        const val MAX_CUT_DURATION = 15 * 60 * 1000

        const val KEY_IS_SINGLE_FILE = "is_single_file"
        const val KEY_IS_FROM_VIDEO_MANAGER = "is_from_video_manager"
    }

    private var mOriginalPath: String? = null
    internal var mIsOnlyOneVideo = false
    internal var mIsFromVideoManager = false
    /**
     * Pixel width of the thumbnail strip (frame count × item width); it is the scale for every
     * pixel-to-millisecond conversion.
     */
    internal var mDurationWidth: Int = 0
    internal var mPlayFrameAdapter: VideoFrameAdapter? = null
    private lateinit var mExoPlayer: SimpleExoPlayer
    private var mIsRecyclePersonScrolling: Boolean = false
    private var mMidWidth = 0
    /**
     * Marker margin that stands for the very start (left marker) or the very end (right marker) of
     * the timeline.
     */
    private var mInitMargin = 0

    /**
     * Running total of the strip's horizontal scroll in pixels, built from onScrolled dx; it maps
     * to the timeline position under the centre.
     */
    internal var mLastScrollBy = 0
    /**
     * Pixels left to scroll on the current progress tick, so the strip follows playback.
     */
    internal var scrollX = 0
    internal var mPlaylastPosition = 0L
    /**
     * True while the thumbnail thread runs; clearing it makes the thread return at its next check
     * (Save and onDestroy do this).
     */
    internal var mIsFrameCreate = false
    /**
     * Set only after a full thumbnail pass, so that onResume does not start another.
     */
    private var mIsCreateFrameComplete = false

    /**
     * The play state the user asked for through taps; after a manual scroll, playback resumes only
     * if this is true.
     */
    private var mIsRealyPlaying: Boolean = false

    private val mUploadViewModel: MaterialViewModel by viewModel()

    /**
     * A single retriever shared by validation, the thumbnail thread and cover capture; onDestroy
     * releases it and sets it to null.
     */
    internal var mMetadataRetriever : MediaMetadataRetriever? = MediaMetadataRetriever()

    /**
     * Guards the thumbnail thread's retriever calls against the release in onDestroy.
     */
    private val mRetrieverLock = Any()

    /**
     * onResume checks isAlive on this thread to avoid starting a second pass.
     */
    private var mFrameThread: Thread? = null

    internal var mVideoEditBean = VideoEditBean()

    /**
     * Built with the no-argument Handler constructor while the activity is created, so messages
     * run on the main thread. This lets EpEditor callbacks and the thumbnail thread hand UI work
     * back to it.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg == null) {
                return
            }
            when (msg.what) {
                MSG_UPDATE_PROGRESS -> {
                    // Converts the combined position to strip pixels and scrolls by the
                    // difference. For example, with a 60000 ms duration and a 1000 px width,
                    // position 30000 gives 500 px; if mLastScrollBy is 480, the strip scrolls by
                    // 20.
                    val realyPosition = getRealPosition()
                    findViewById<TextView>(R.id.playDurationTV).text = "${TimeUtils.formatTime((realyPosition / 1000).toInt())} / ${mVideoEditBean.durationStr}"
                    scrollX = (realyPosition.toDouble() / mVideoEditBean.duration * mDurationWidth).toInt() - mLastScrollBy
                    mPlaylastPosition = realyPosition
                    findViewById<RecyclerView>(R.id.playFrameRecycleView).smoothScrollBy(this@VideoEdit2Activity.scrollX, 0)
                    // The player's repeat mode is off, so reaching the total duration seeks back
                    // to 0 here.
                    if(realyPosition >= mVideoEditBean.duration){
                        seekTo(0)
                    }
                    // The tick reposts itself; pauseVideo stops the loop by removing all pending
                    // messages.
                    sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, MSG_UPDATE_PROGRESS_DELAY)
                }
                MSG_CUT_PROGRESS -> {

                }
                // The head piece is ready, so the foot piece is cut next.
                MSG_READY_HEAD -> {
                    startCutEndVideo()
                }
                // Builds the ordered list of pieces. If head and end are the same file, only the
                // foot path is used; adjacent files give head plus foot; otherwise the head is
                // followed by the untouched middle files and then the foot. For example, head
                // index 1 and end index 4 give head, files 2 and 3, then foot.
                MSG_CUT_SUCCESS -> {
                    val list = ArrayList<File>()
                    when {
                        mVideoEditBean.cutEndVideoIndex == mVideoEditBean.cutHeadVideoIndex -> {
                            File(mVideoEditBean.cutEndVideoPath!!).apply {
                                list.add(this)
                            }
                        }
                        mVideoEditBean.cutEndVideoIndex - mVideoEditBean.cutHeadVideoIndex == 1 -> {
                            File(mVideoEditBean.cutHeadVidePath).apply {
                                list.add(this)
                            }

                            File(mVideoEditBean.cutEndVideoPath!!).apply {
                                list.add(this)
                            }
                        }

                        mVideoEditBean.cutEndVideoIndex - mVideoEditBean.cutHeadVideoIndex > 1 -> {

                            File(mVideoEditBean.cutHeadVidePath).apply {
                                list.add(this)
                            }
                            for (i in (mVideoEditBean.cutHeadVideoIndex + 1) until mVideoEditBean.cutEndVideoIndex) {
                                list.add(mVideoEditBean.videoFileList[i].file)
                            }
                            File(mVideoEditBean.cutEndVideoPath!!).apply {
                                list.add(this)
                            }
                        }
                    }

                    // A single piece is already the result. Otherwise VideoCreator joins the
                    // pieces into a fixed name under fileParentPath/clip, reporting success
                    // through composeSuccess and failure through MSG_CUT_FAILURE.
                    if (list.size == 1) {
                        composeSuccess(list[0].absolutePath)
                    } else {
                        val dirName = mVideoEditBean.fileParentPath + "/" + "clip"
                        val dirFile = File(dirName)
                        val desFile = File(dirFile, "剪辑视频.mp4")
                        val finalPath = desFile.path

                        VideoCreator(list, finalPath, null, object : VideoCreator.EditorListener{
                            override fun onSuccess() {
                                composeSuccess(desFile.absolutePath)
                            }

                            override fun onFailure() {
                                sendEmptyMessage(MSG_CUT_FAILURE)
                            }

                            override fun onProgress(progress: Float) {
                            }

                        }).startProcess()
                    }
                }

                // Delivers the final clip path. When opened from the video manager, a single file
                // is renamed into the original's folder after a name prompt. Otherwise the clip is
                // saved to the gallery and uploaded with an optional cover.
                MSG_COMPOSE_SUCCESS -> {
                    if (msg.obj is String) {
                        val finalPath = msg.obj as String

                        if (mIsFromVideoManager) {
                            hideProgress()
                            if (mIsOnlyOneVideo) {
                                // With no original path, nothing further happens; the progress
                                // indicator was already hidden just above.
                                if (mOriginalPath.isNullOrEmpty()) {
                                    return
                                }
                                val newFile = File(finalPath)
                                val oldFile = File(mOriginalPath)

                                MyEditDialog(this@VideoEdit2Activity)
                                        .setTitle("编辑视频名称")
                                        .setDefaultContentText("剪辑的视频")
                                        .setEditFinishNoDismissListener{dialog, content ->
                                            if (content.isEmpty()) {
                                                toast("文件名称不能为空")
                                            } else {
                                                dialog.dismiss()
                                                if (newFile.exists()) {
                                                    // Recreates the original's folder so that renameTo
                                                    // has a target directory.
                                                    if (!oldFile.parentFile.exists()) {
                                                        oldFile.parentFile.mkdirs()
                                                    }
                                                    // The edited file moves into the original's folder
                                                    // under the entered name, and the original is
                                                    // deleted once the move has succeeded.
                                                    val destFile = File(oldFile.parent, content)
                                                    if (newFile.renameTo(destFile)) {
                                                        // The original is deleted only when it differs from
                                                        // the destination, so entering the original's own
                                                        // name keeps the file that was just moved.
                                                        if (oldFile.exists() && oldFile.absolutePath != destFile.absolutePath) {
                                                            oldFile.delete()
                                                        }
                                                        toast("保存成功")
                                                        // Notifies observers of this key so that other
                                                        // screens can reload their video list.
                                                        ObservableManager.get().notify("key_refresh_video_list", true)
                                                        finish()
                                                    } else {
                                                        toast("保存失败")
                                                    }
                                                }
                                            }
                                        }
                                        .show()
                            }
                        } else {
                            // 保存到本地
                            val destFile = FileUtils.saveVideoToGallery(applicationContext, File(finalPath))
                            // saveVideoToGallery returns the stored file or null; null shows the
                            // damaged-file message and skips the upload.
                            if (destFile != null) {
                                // Kept so that handleUploadMaterialFileSuc can delete this local
                                // file after the upload succeeds.
                                mVideoEditBean.videoCutAfterPath = destFile.absolutePath

                                var filePhotoPath: File? = null
                                // A cover is captured only if setAsCoverpage stored a position
                                // within [0, duration]. getAbsBitmap maps that combined position
                                // to a file and offset, and any exception is logged while the
                                // upload goes ahead without a cover.
                                mVideoEditBean.previewImagePagePosition?.let { longValue->
                                    if (longValue >= 0 && longValue <= mVideoEditBean.duration) {
                                        try {
                                            mMetadataRetriever?.let {
                                                getAbsBitmap(longValue)?.let { bitmap->
                                                    filePhotoPath = FileUtils.saveBitmapToLocal(bitmap)
                                                }
                                            }
                                        } catch (e: Exception) {
                                            Logger.e("VideoEdit2Activity   ${e.message}")
                                        }
                                    }
                                }

                                // The progress indicator stays visible until the upload success
                                // observer hides it.
                                mUploadViewModel.uploadMaterialVideo(destFile, null, filePhotoPath)
                                ToastUtils.showToast("文件保存到了${destFile.path}")
                            } else {
                                ToastUtils.showToast("文件损坏，无法保存!")
                            }
                        }

                    }
                }

                // Reached from any failed EpEditor or VideoCreator step.
                MSG_CUT_FAILURE -> {
                    hideProgress()
                    toast("视频剪辑失败，请重新尝试。")
                }

                // Posted by the thumbnail thread every five frames and at the end. Save clears
                // mIsFrameCreate, so late thumbnail messages refresh the list without hiding the
                // cut's progress indicator.
                MSG_CREATE_FRAME_SUCCESS -> {
                    if (mIsFrameCreate) {
                        hideProgress()
                    }
                    mPlayFrameAdapter?.notifyDataSetChanged()
                }
            }

        }
    }

    /**
     * Wraps the path in MSG_COMPOSE_SUCCESS so the result is handled by mHandler whatever thread
     * calls this.
     */
    internal fun composeSuccess(finalPath: String) {
        val msg = Message.obtain()
        msg.what = MSG_COMPOSE_SUCCESS
        msg.obj = finalPath
        mHandler.sendMessage(msg)

    }

    /**
     * Combined position: the durations of all files before the current playlist window plus the
     * position within it. For example, with durations 10000 and 20000, window 1 at 5000 gives
     * 15000. This relies on the playlist following videoFileList order.
     */
    internal fun getRealPosition(): Long {
        var duration = 0L
        val currentWindowIndex = mExoPlayer.currentWindowIndex
        for (i in 0 until currentWindowIndex){
            duration += mVideoEditBean.videoFileList[i].duration
        }
        return duration + mExoPlayer.currentPosition
    }

    /**
     * Runs in this order: stop the handler, release the player, flag the thumbnail thread to stop,
     * then release the retriever under the lock so it is not freed during a thread call.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        mExoPlayer.release()
        mIsFrameCreate = false
        synchronized(mRetrieverLock) {
            mMetadataRetriever?.release()
            mMetadataRetriever = null
        }
        mVideoEditBean.clearCashe()
        super.onDestroy()
    }


    /**
     * A file is valid only if it has a video track, an audio track and a duration over 1000 ms;
     * any exception gives (false, 0). It is called from beforeOnCreate, before createFrame can
     * start, and returns the duration even for invalid files.
     */
    fun checkVideoIsValid(file: File): Pair<Boolean, Long> {
        val uri = Uri.fromFile(file)
        return try {
            mMetadataRetriever?.setDataSource(DalvaTorApplication.appContext, uri)
            val canEdit = (mMetadataRetriever?.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes")
            val hasAudio = mMetadataRetriever?.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
            val duration = mMetadataRetriever?.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.myToLong(0) ?: 0L
            Logger.d("===========duration: $duration")
            Pair(canEdit && hasAudio && duration > 1000, duration)
        } catch (e: Exception) {
            Pair(false, 0L)
        }
    }

    private fun initViewModel() {
        // Upload success from the view model is routed to handleUploadMaterialFileSuc.
        observe(mUploadViewModel.uploadMaterialFileSuccess, ::handleUploadMaterialFileSuc)
    }


    /**
     * Hides the progress indicator shown for the cut, deletes the gallery copy whose path was kept
     * in videoCutAfterPath, and, if a materialId came back, opens the next screen after one
     * second.
     */
    private fun handleUploadMaterialFileSuc(uploadFileResult: UploadFileResult?) {
        hideProgress()
        toast("已上传到资料库")

        FileUtils.deleteLocalFile(mVideoEditBean.videoCutAfterPath ?: "")
        uploadFileResult?.materialId?.let {
            Handler(Looper.getMainLooper()).postDelayed({
                Navigator.showVideoEditAfterActivity(this@VideoEdit2Activity, it.toInt().toString())
            }, 1000)
        }
    }

    /**
     * Must run after the total duration is summed. The frame count depends on length: under 1 min
     * gives 10, under 5 min gives 50, otherwise 100. For example, 180000 ms gives 50 frames at
     * 3600 ms intervals. frameList is filled with empty placeholders that the thumbnail thread
     * replaces by index.
     */
    fun initVideoEditBean() {
        mVideoEditBean.durationStr = TimeUtils.formatTime(mVideoEditBean.duration.div(1000).toInt())
        mVideoEditBean.allFrameCounut = when {
            mVideoEditBean.duration < 1 * 60 * 1000L -> 10
            mVideoEditBean.duration < 5 * 60 * 1000L -> 50
            else -> 100
        }
        mVideoEditBean.betweenDuration = (mVideoEditBean.duration / mVideoEditBean.allFrameCounut).toInt()

        mVideoEditBean.frameList = ArrayList<String>().apply {
            for (i in 0 until mVideoEditBean.allFrameCounut) {
                this.add("")
            }
        }
        initView()

        // Reset so that onResume starts thumbnail generation.
        mIsCreateFrameComplete = false
    }

    override fun onResume() {
        super.onResume()
        // Generation runs again on resume until one pass has completed, unless a pass is still
        // running.
        if (!mIsCreateFrameComplete && mFrameThread?.isAlive != true) {
            createFrame()
        }
    }

    /**
     * Walks the files while accumulating totalDuration. Thumbnail k (1-based) is taken at k ×
     * betweenDuration on the combined timeline, and a target exactly on a boundary falls in the
     * earlier file. For example, with a 3600 ms interval and a first file of 10000 ms, targets
     * 3600 and 7200 come from file 0, and 10800 comes from file 1 at offset 800.
     */
    private fun createFrame() {
        showProgress()
        Thread(Runnable {
            mIsCreateFrameComplete = false
            mIsFrameCreate = true
            val newFrameDirFile = mVideoEditBean.getNewFrameDirFile()
            var finalFrameCount = 0
            var totalDuration = 0L
            for (videoFile in mVideoEditBean.videoFileList) {
                // An early return leaves mIsCreateFrameComplete false, so the next onResume
                // regenerates the thumbnails.
                if (!mIsFrameCreate) return@Runnable
                // Duration is re-read from metadata; if the retriever is null, it falls back to
                // the stored duration.
                val duration = synchronized(mRetrieverLock) {
                    mMetadataRetriever?.setDataSource(applicationContext, Uri.fromFile(videoFile.file))
                    mMetadataRetriever?.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                } ?: videoFile.duration
                var currentMediaParseDuration = (finalFrameCount + 1) * mVideoEditBean.betweenDuration.toLong()//当前视频索引需要执行截图的位置
                while (currentMediaParseDuration >= totalDuration && currentMediaParseDuration <= totalDuration + duration) {
                    if (!mIsFrameCreate) return@Runnable
                    finalFrameCount++
                    val bitmap = synchronized(mRetrieverLock) { mMetadataRetriever?.getFrameAtTime((currentMediaParseDuration - totalDuration) * 1000) }
                    // If no frame comes back at that time, the retriever's representative frame is
                    // used instead.
                    if (bitmap == null) {
                        synchronized(mRetrieverLock) { mMetadataRetriever?.frameAtTime }?.also {
                            FileUtils.saveBitmapToLocal(it, newFrameDirFile.absolutePath)?.also {
                                // Slot finalFrameCount - 1 is the placeholder that
                                // initVideoEditBean created for this thumbnail.
                                mVideoEditBean.frameList?.set(finalFrameCount - 1, it.absolutePath)
                            }
                        }
                    } else {
                        FileUtils.saveBitmapToLocal(bitmap, newFrameDirFile.absolutePath)?.also {
                            mVideoEditBean.frameList?.set(finalFrameCount - 1, it.absolutePath)
                        }
                    }
                    currentMediaParseDuration = (finalFrameCount + 1) * mVideoEditBean.betweenDuration.toLong()
                    // Refreshes the strip in batches of five frames.
                    if (finalFrameCount % 5 == 0) {
                        mHandler.sendEmptyMessage(MSG_CREATE_FRAME_SUCCESS)
                    }
                }
                totalDuration += duration
            }
            // A final refresh covers a last batch smaller than five, then the pass is marked
            // complete.
            mHandler.sendEmptyMessage(MSG_CREATE_FRAME_SUCCESS)
            mIsFrameCreate = false
            mIsCreateFrameComplete = true
        }).also { mFrameThread = it }.start()
    }

    private fun initPlayer() {
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(applicationContext)
        findViewById<PlayerView>(R.id.videoPlayerView).player = mExoPlayer
        // Looping is handled by the progress tick rather than by the player.
        mExoPlayer.repeatMode = Player.REPEAT_MODE_OFF
        // Both tap targets toggle playback based on playWhenReady and record the intended state.
        findViewById<RelativeLayout>(R.id.videoPlayControlLayout).setOnClickListener {
            if (mExoPlayer.playWhenReady){
                mIsRealyPlaying = false
                pauseVideo()
            }else{
                resumeVideo()
                mIsRealyPlaying = true
            }
        }
        findViewById<PlayerView>(R.id.videoPlayerView).setOnClickListener {
            if (mExoPlayer.playWhenReady){
                mIsRealyPlaying = false
                pauseVideo()
            }else{
                mIsRealyPlaying = true
                resumeVideo()
            }
        }

        mExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                Logger.e("STATE_ENDED")
            }
        })


        val dataSourceFactory = DefaultDataSourceFactory(applicationContext, Util.getUserAgent(applicationContext, DalvaTorApplication.instance.packageName))
        val concatenatingMediaSource = ConcatenatingMediaSource()
        mVideoEditBean.videoFileList.forEach {
            if (it.file.isFile) {
                concatenatingMediaSource.addMediaSource(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(it.file)))
                // The total timeline length is accumulated here, one file at a time.
                mVideoEditBean.duration += it.duration
            }
        }
        // One playlist window per file, in videoFileList order, which getRealPosition and seekTo
        // rely on.
        mExoPlayer.prepare(concatenatingMediaSource)

        initVideoEditBean()
    }


    /**
     * removeCallbacksAndMessages(null) drops every pending mHandler message, which ends the
     * progress loop.
     */
    fun pauseVideo() {
        mExoPlayer.playWhenReady = false
        mHandler.removeCallbacksAndMessages(null)
        findViewById<ImageView>(R.id.videoPlayControlBtn).isSelected = false
    }

    /**
     * Starts the progress loop immediately, which then repeats every MSG_UPDATE_PROGRESS_DELAY.
     */
    fun resumeVideo() {
        mExoPlayer.playWhenReady = true
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
        findViewById<ImageView>(R.id.videoPlayControlBtn).isSelected = true
    }

    /**
     * Start in ms: (leftMargin - mInitMargin) / mDurationWidth × duration. For example, a margin
     * of 550, an initial margin of 300, a width of 1000 and a duration of 60000 give 15000.
     */
    fun getStartPosition(): Long {
        val leftMargin = (findViewById<ImageView>(R.id.leftMarkIV).layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                ?: 0
        return (((leftMargin - mInitMargin).toDouble() / mDurationWidth) * mVideoEditBean.duration).toLong()
    }

    /**
     * The right margin is measured back from the end. For example, a margin of 400 with an initial
     * margin of 300, a width of 1000 and a duration of 60000 gives (1 - 0.1) × 60000 = 54000.
     */
    fun getEndPosition(): Long {
        val rightMargin = (findViewById<ImageView>(R.id.rightMarkIV).layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                ?: 0
        return ((1 - ((rightMargin - mInitMargin).toDouble() / mDurationWidth)) * mVideoEditBean.duration).toLong()
    }

    /**
     * Same mapping as getEndPosition for a candidate margin, so the drag handler can test it
     * before applying it.
     */
    fun getForecastEndPosition(forecastMargin: Int): Long {
        return ((1 - ((forecastMargin - mInitMargin).toDouble() / mDurationWidth)) * mVideoEditBean.duration).toLong()
    }

    /**
     * Same mapping as getStartPosition for a candidate margin.
     */
    fun getForecastStartPosition(forecastMargin: Int): Long {
        return (((forecastMargin - mInitMargin).toDouble() / mDurationWidth) * mVideoEditBean.duration).toLong()
    }

    private fun initView() {
        if (mIsFromVideoManager) {
            findViewById<TextView>(R.id.setAsCoverpage).beGone()
        }
        findViewById<TitleView>(com.dalvator.wuyiteacher.R.id.title_view).apply {
            setOnBackClickListener {
                finish()
            }
            setRightTitle("保存")
            // Save pauses playback and reads both markers. It clears mIsFrameCreate to stop the
            // thumbnail thread and keep its messages from hiding the cut's progress indicator,
            // then starts the cut.
            setOnRightBtnClickListener {
                pauseVideo()
                val startPosition = getStartPosition()
                val endPosition = getEndPosition()
                mIsFrameCreate = false
                startCutCurrentVideo(startPosition.toInt(), endPosition.toInt())
            }

        }
        findViewById<TextView>(R.id.playDurationTV).text = "${TimeUtils.formatTime(0)} / ${mVideoEditBean.durationStr}"
        val frameLayoutManager = LinearLayoutManager(applicationContext)
        frameLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        findViewById<RecyclerView>(R.id.playFrameRecycleView).apply {
            layoutManager = frameLayoutManager
        }


        // The adapter's itemWidth later defines mDurationWidth.
        mPlayFrameAdapter = VideoFrameAdapter(emptyList(), applicationContext, emptyList<String>(), mVideoEditBean.betweenDuration)
        //截取不需要帧列表中的底部view
        mPlayFrameAdapter!!.removeFooterView()
        findViewById<RecyclerView>(R.id.playFrameRecycleView).adapter = mPlayFrameAdapter
        mPlayFrameAdapter?.setData(mVideoEditBean.frameList)


        // A touch-down marks a user scroll and pauses playback if it is playing; the activity's
        // onTouchEvent result is returned as the consumed flag.
        findViewById<RecyclerView>(R.id.playFrameRecycleView).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mIsRecyclePersonScrolling = true
                if (mIsRealyPlaying) {
                    pauseVideo()
                }
            }
            super.onTouchEvent(event)
        }


        findViewById<RecyclerView>(R.id.playFrameRecycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is idle. After a user scroll, the accumulated offset is converted to ms
                // and seeked to, and playback resumes if the user had it playing.
                if (newState == 0 && mIsRecyclePersonScrolling) {
                    mPlaylastPosition = (mLastScrollBy.toDouble() / mDurationWidth * mVideoEditBean.duration).toLong()
                    seekTo(mPlaylastPosition)
                    if (mIsRealyPlaying) {
                        resumeVideo()
                    }
                    mIsRecyclePersonScrolling = false
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Counts both user drags and the progress tick's smoothScrollBy. The selection
                // layout scrolls by the same dx so the markers stay aligned with the thumbnails.
                mLastScrollBy += dx
                findViewById<RelativeLayout>(R.id.selectRelativeLayout).scrollBy(dx, dy)

            }
        })


        // The selection layout is widened by mMidWidth on both sides so the strip's ends can reach
        // the screen centre; the markers sit 27 dp closer than the centre.
        mDurationWidth = mVideoEditBean.allFrameCounut.times(mPlayFrameAdapter!!.itemWidth)
        findViewById<RelativeLayout>(R.id.selectRelativeLayout).adjustWidth(mDurationWidth + mMidWidth * 2)
        mInitMargin = mMidWidth - DisplayUtils.dp2px(applicationContext, 27f)


        findViewById<ImageView>(R.id.leftMarkIV).setMarginLeft(mInitMargin)

        // For timelines longer than the maximum, the right marker starts so the selection equals
        // MAX_CUT_DURATION. For example, 30 min and a width of 1000 give a margin of 500 +
        // mInitMargin, which ends the selection at 15 min.
        if (mVideoEditBean.duration > MAX_CUT_DURATION) {
            findViewById<ImageView>(R.id.rightMarkIV).setMarginRight(((1.0 - MAX_CUT_DURATION / mVideoEditBean.duration.toDouble()) * mDurationWidth).toInt() + mInitMargin)
        } else {
            findViewById<ImageView>(R.id.rightMarkIV).setMarginRight(mInitMargin)
        }
        findViewById<TextView>(R.id.selectTV).text = getCutText()

        // Moves the left margin by the rawX delta and clamps it to the timeline start. If the
        // length would leave [MIN, MAX], the margin is recomputed from the end position; for
        // example, an end of 54000 with the minimum gives a start of 49000. A final clamp keeps it
        // at or after the start.
        findViewById<ImageView>(R.id.leftMarkIV).setOnTouchListener(object : View.OnTouchListener {
            private var lastX: Int = 0
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX.toInt()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val leftMargin = (findViewById<ImageView>(R.id.leftMarkIV).layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                                ?: 0
                        var finalLeftMargin = leftMargin + (event!!.rawX.toInt() - lastX)
                        if (finalLeftMargin < mInitMargin) {
                            finalLeftMargin = mInitMargin
                        }

                        val cutDuration = getEndPosition() - getForecastStartPosition(finalLeftMargin)
                        if (cutDuration > MAX_CUT_DURATION) {
                            finalLeftMargin = (((getEndPosition() - MAX_CUT_DURATION) / mVideoEditBean.duration.toDouble()) * mDurationWidth + mInitMargin).toInt()
                        }
                        if (cutDuration < MIN_CUT_DURATION) {
                            finalLeftMargin = (((getEndPosition() - MIN_CUT_DURATION) / mVideoEditBean.duration.toDouble()) * mDurationWidth + mInitMargin).toInt()
                        }

                        if (finalLeftMargin < mInitMargin) {
                            finalLeftMargin = mInitMargin
                        }
                        findViewById<ImageView>(R.id.leftMarkIV).setMarginLeft(finalLeftMargin)
                        findViewById<TextView>(R.id.selectTV).text = getCutText()
                        lastX = event.rawX.toInt()
                    }

                }

                // Returning true keeps ACTION_MOVE events coming to this marker.
                return true
            }

        })
        // The right margin shrinks as the finger moves right, since it is measured from the end.
        // The length is clamped to [MIN, MAX] from the start position, and the margin never goes
        // below mInitMargin.
        findViewById<ImageView>(R.id.rightMarkIV).setOnTouchListener(object : View.OnTouchListener {
            private var lastX: Int = 0
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX.toInt()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val rightMargin = (findViewById<ImageView>(R.id.rightMarkIV).layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                                ?: 0
                        var finalRightMargin = rightMargin - (event!!.rawX.toInt() - lastX)
                        val cutDuration = getForecastEndPosition(finalRightMargin) - getStartPosition()
                        if (cutDuration > MAX_CUT_DURATION) {
                            finalRightMargin = ((1.0 - (getStartPosition() + MAX_CUT_DURATION) / mVideoEditBean.duration.toDouble()) * mDurationWidth + mInitMargin).toInt()
                        }
                        if (cutDuration < MIN_CUT_DURATION) {
                            finalRightMargin = ((1.0 - (getStartPosition() + MIN_CUT_DURATION) / mVideoEditBean.duration.toDouble()) * mDurationWidth + mInitMargin).toInt()
                        }
                        if (finalRightMargin < mInitMargin) {
                            finalRightMargin = mInitMargin
                        }
                        findViewById<ImageView>(R.id.rightMarkIV).setMarginRight(finalRightMargin)
                        findViewById<TextView>(R.id.selectTV).text = getCutText()
                        lastX = event.rawX.toInt()
                    }

                }

                return true
            }

        })

        // Stores the position under the centre line; MSG_COMPOSE_SUCCESS later grabs a cover frame
        // there.
        findViewById<TextView>(R.id.setAsCoverpage).setNoDoubleClickCallback {
            mVideoEditBean.previewImagePagePosition = getCurrPlayPosition()
            toast("当前图片将设置为剪辑视频的封面")
        }
    }

    /**
     * Same pixel-to-ms mapping used when a user scroll ends.
     */
    fun getCurrPlayPosition(): Long {
        return (mLastScrollBy.toDouble() / mDurationWidth * mVideoEditBean.duration).toLong()
    }

    /**
     * The difference is truncated to whole seconds by integer division.
     */
    fun getCutText(): String {
        val cutDuration = (getEndPosition() - getStartPosition()) / 1000
        return "已截取${TimeUtils.secondToString(cutDuration)}"
    }

    /**
     * Finds the first file whose cumulative end is at or past the position, then subtracts the
     * durations before it. For example, with durations 10000 and 20000, position 15000 moves to
     * index 1 with a sum of 30000, giving an offset of 15000 + 20000 - 30000 = 5000.
     */
    fun seekTo(position:Long){
        var realyIndex = 0
        var duration = mVideoEditBean.videoFileList.first().duration
        while (position > duration && realyIndex < mVideoEditBean.videoFileList.size) {
            realyIndex++
            duration += mVideoEditBean.videoFileList[realyIndex].duration
        }
        val startDuration = mVideoEditBean.videoFileList[realyIndex].duration
        val realyPosition = position + startDuration - duration
        mExoPlayer.seekTo(realyIndex, realyPosition)
    }

    /**
     * Maps a combined position to a file and offset as seekTo does, then grabs that frame in
     * microseconds.
     */
    fun getAbsBitmap(position:Long):Bitmap?{
        var realyIndex = 0
        var duration = mVideoEditBean.videoFileList.first().duration
        while (position > duration && realyIndex < mVideoEditBean.videoFileList.size) {
            realyIndex++
            duration += mVideoEditBean.videoFileList[realyIndex].duration
        }
        val startDuration = mVideoEditBean.videoFileList[realyIndex].duration
        val realyPosition = position + startDuration - duration

        mMetadataRetriever?.setDataSource(applicationContext, Uri.fromFile(mVideoEditBean.videoFileList[realyIndex].file))
        return mMetadataRetriever?.getFrameAtTime(realyPosition * 1000)
    }

    /**
     * Stores the combined start and end, then converts each to a file index plus an in-file
     * offset. A single file, or start and end in the same file, uses onlyCutOneVideoFile.
     * Otherwise the head piece (whole file if the offset is 0, else clipped) leads through
     * MSG_READY_HEAD to the foot piece.
     */
    private fun startCutCurrentVideo(startTime: Int, endTime: Int) {
        showProgress()
        mVideoEditBean.startClipTime = startTime.toLong()
        mVideoEditBean.endClipTime = endTime.toLong()
        if (mVideoEditBean.videoFileList.isEmpty()) {
            toast("剪辑失败")
            Logger.e("error  video_edit   video  is empty")
            return
        }
        if (mVideoEditBean.videoFileList.size == 1) {
            //文件不分片，只有一个文件的情况 单独处理
            onlyCutOneVideoFile(0)

        } else {
            var realyIndex = 0
            var duration = mVideoEditBean.videoFileList.first().duration
            //定位开始剪辑是哪个index的文件
            while (mVideoEditBean.startClipTime > duration && realyIndex < mVideoEditBean.videoFileList.size) {
                realyIndex++
                duration += mVideoEditBean.videoFileList[realyIndex].duration
            }
            // Turns the combined time into an offset within the located file. For example, with
            // durations 10000 and 20000, a start of 12000 gives 12000 + 20000 - 30000 = 2000 in
            // file 1.
            mVideoEditBean.startClipTime += mVideoEditBean.videoFileList[realyIndex].duration - duration
            mVideoEditBean.cutHeadVideoIndex = realyIndex


            realyIndex = 0
            duration = mVideoEditBean.videoFileList.first().duration
            //定位剪辑结束位置，哪个index的文件
            while (mVideoEditBean.endClipTime > duration && realyIndex < mVideoEditBean.videoFileList.size) {
                realyIndex++
                duration += mVideoEditBean.videoFileList[realyIndex].duration
            }
            mVideoEditBean.endClipTime = mVideoEditBean.endClipTime + mVideoEditBean.videoFileList[realyIndex].duration - duration
            mVideoEditBean.cutEndVideoIndex = realyIndex
            if (mVideoEditBean.cutHeadVideoIndex == mVideoEditBean.cutEndVideoIndex) {
                //开始和结束均在同一个文件中
                onlyCutOneVideoFile(mVideoEditBean.cutHeadVideoIndex)
                return
            } else if (mVideoEditBean.cutEndVideoIndex > mVideoEditBean.cutHeadVideoIndex) {
                if (mVideoEditBean.startClipTime == 0L) {
                    mVideoEditBean.cutHeadVidePath = mVideoEditBean.videoFileList[mVideoEditBean.cutHeadVideoIndex].file.absolutePath
                    mHandler.sendEmptyMessage(MSG_READY_HEAD)

                } else {
                    // Head and foot outputs are named with the date string, the user name and a
                    // head or foot suffix.
                    val desFile = File(mVideoEditBean.getClipVideoDirFile(), "${TimeUtils.getCurrMDStr()} ${LoginManager.userName}head.mp4")
                    EpVideo(mVideoEditBean.videoFileList[mVideoEditBean.cutHeadVideoIndex].file.absolutePath).apply {
                        // clip takes a start and a length in seconds; the head keeps the file from
                        // the start offset to its end.
                        clip(mVideoEditBean.startClipTime / 1000f, (mVideoEditBean.videoFileList[mVideoEditBean.cutHeadVideoIndex].duration - mVideoEditBean.startClipTime) / 1000f)//在源视频中的开始时间和时长
                        EpEditor.exec(this, EpEditor.OutputOption(desFile.path), object : OnEditorListener {
                            override fun onSuccess() {
                                mVideoEditBean.cutHeadVidePath = desFile.absolutePath
                                mHandler.sendEmptyMessage(MSG_READY_HEAD)
                            }

                            override fun onFailure() {
                                mHandler.sendEmptyMessage(MSG_CUT_FAILURE)

                            }

                            override fun onProgress(progress: Float) {
                            }
                        })
                    }
                }
            }
        }
    }


    /**
     * Clips one file from startClipTime for (end - start) ms; for example, 5000 to 20000 gives
     * clip(5.0, 15.0). Success posts MSG_COMPOSE_SUCCESS directly, skipping concatenation, and the
     * output name depends on mIsOnlyOneVideo.
     */
    private fun onlyCutOneVideoFile(index: Int) {
        val desFile: File
        if (mIsOnlyOneVideo) {
            desFile = File(mVideoEditBean.getClipVideoDirFile(), "视频剪辑.mp4")
        } else {
            desFile = File(mVideoEditBean.getClipVideoDirFile(), "课程剪辑.mp4")
        }
        //单独一个文件
        EpVideo(mVideoEditBean.videoFileList[index].file.absolutePath).apply {
            clip(mVideoEditBean.startClipTime / 1000f, (mVideoEditBean.endClipTime - mVideoEditBean.startClipTime) / 1000f)//在源视频中的开始时间和时长
            EpEditor.exec(this, EpEditor.OutputOption(desFile.path), object : OnEditorListener {
                override fun onSuccess() {
                    val msg = Message.obtain()
                    msg.what = MSG_COMPOSE_SUCCESS
                    msg.obj = desFile.path
                    mHandler.sendMessage(msg)
                }

                override fun onFailure() {
                    mHandler.sendEmptyMessage(MSG_CUT_FAILURE)

                }

                override fun onProgress(progress: Float) {
                }
            })
        }
    }

    /**
     * Builds the foot piece from cutEndVideoIndex. When endClipTime is 0, the end file's path is
     * passed on as is; otherwise its first endClipTime ms are clipped. Either way, MSG_CUT_SUCCESS
     * then assembles the list.
     */
    internal fun startCutEndVideo() {
        //剪辑结束，等于0，说明结束在这个视频的开头
        if (mVideoEditBean.endClipTime == 0L) {
            if (mVideoEditBean.cutEndVideoIndex >= 0) {
                mVideoEditBean.cutEndVideoPath = mVideoEditBean.videoFileList[mVideoEditBean.cutEndVideoIndex].file.absolutePath
                mHandler.sendEmptyMessage(MSG_CUT_SUCCESS)
            }
        } else {
            val desFile = File(mVideoEditBean.getClipVideoDirFile(), "${TimeUtils.getCurrMDStr()} ${LoginManager.userName}foot.mp4")
            EpVideo(mVideoEditBean.videoFileList[mVideoEditBean.cutEndVideoIndex].file.absolutePath).apply {
                // Keeps the end file from 0 up to the end offset, in seconds.
                clip(0f, mVideoEditBean.endClipTime / 1000f)
                EpEditor.exec(this, EpEditor.OutputOption(desFile.path), object : OnEditorListener {
                    override fun onSuccess() {
                        mVideoEditBean.cutEndVideoPath = desFile.absolutePath
                        mHandler.sendEmptyMessage(MSG_CUT_SUCCESS)
                    }

                    override fun onFailure() {
                        mHandler.sendEmptyMessage(MSG_CUT_FAILURE)
                    }

                    override fun onProgress(progress: Float) {
                    }
                })
            }

        }
    }


}
