/*
 * Plays one video, local or remote, full screen with ExoPlayer, and lets the user pause, seek,
 * save a local copy to the gallery or compress and upload it. Intent extras are read in
 * beforeOnCreate, then initialize builds the views, validates the path, starts the player and
 * subscribes to upload results. A Handler loop polls the player position every 150 ms to move the
 * seek bar and time label, and pauseVideo and resumeVideo stop and restart that loop together with
 * playback. mIsRealyPlaying remembers whether playback should continue across onPause and
 * onResume, and taps on rootView toggle the control bar against the info header.
 */
package com.dalvator.teacher.modules.tool.video

import android.net.Uri
import android.os.Handler
import android.os.Message
import android.widget.SeekBar
import cn.infir.android.ktx.core.view.setPadding
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.VideoUtil
import java.io.File
import kotlinx.android.synthetic.main.activity_local_video_player.*
import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * 播放本地视频
 */
class VideoPlayerNewActivity : BaseActivity() {

	/**
	 * Created in initPlayer and released in onDestroy; it stays null when initData finishes early,
	 * which is why pause, resume and the listeners check it.
	 */
	private var mExoPlayer: ExoPlayer? = null

	private var mDuration = 0

	var mVideoPath: String? = null

	private var mIsLocalFile = true //是否是本地文件

	private var mVideoName: String? = ""

	private var mVideoCreateTime: String? = ""

	/**
	 * Set when playback is requested at startup or by the play button, and cleared on a manual
	 * pause or at the end of the video. onPause does not clear it, so onResume restarts only a
	 * video that was playing.
	 */
	private var mIsRealyPlaying = false

	/**
	 * Holds the pending hide task for the control bar, so a new tap can cancel the old 5 s timer
	 * before posting another.
	 */
	var mRunnable: Runnable? = null

	var mIsShowVideoInfo = true //是否显示头部信息

	/**
	 * 来源类型：FROM_TYPE_PHOTO 时点击右上角压缩后上传，否则弹出保存到相册菜单
	 */
	var mFromType = FROM_TYPE_DEFAULT

	/**
	 * When false, or when the video is not local, initView hides the top-right button.
	 */
	private var mIsShowSaveToLocal = true

	private val mUploadViewModel by lazy {
		getViewModel<UploadFileViewModel>()
	}

	/**
	 * Runs before the layout is built, so every flag read by initView and initData is already set.
	 * The local-file, show-info and save-to-local extras default to true when absent.
	 */
	override fun beforeOnCreate() {
		super.beforeOnCreate()
		mVideoPath = intent.getStringExtra(KEY_VIDEO_PATH)
		mIsLocalFile = intent.getBooleanExtra(KEY_IS_LOCAL_LFILE, true)
		mVideoName = intent.getStringExtra(KEY_VIDEO_NAME)
		mVideoCreateTime = intent.getStringExtra(KEY_VIDEO_TIME)
		mIsShowVideoInfo = intent.getBooleanExtra(KEY_IS_SHOW_VIDEO_INFO, true)
		mFromType = intent.getIntExtra(KEY_FROM_TYPE, FROM_TYPE_DEFAULT)
		mIsShowSaveToLocal = intent.getBooleanExtra(KEY_IS_SHOW_SAVE_TO_LOCAL, true)
		ARouter.getInstance().inject(this)
	}

	/**
	 * Order matters: initView needs the flags, initData may call finish and return before
	 * initPlayer runs, and the upload observers are registered last.
	 */
	override fun initialize() {
		super.initialize()
		initView()
		initData()
		initViewModel()
	}

	private fun initViewModel() {
		observe(mUploadViewModel.mUploadMicroCourseVideoSuccess, ::handleUploadSuccess)
		observe(mUploadViewModel.mUploadMicroCourseVideoFailure, ::handleUploadMicroCourseVideoFailure)
	}

	/**
	 * Clearing playWhenReady alone would leave the progress loop ticking, so all pending handler
	 * messages are removed too. The button's selected state mirrors playing.
	 */
	private fun pauseVideo() {
		if (mExoPlayer != null) {
			mExoPlayer!!.playWhenReady = false
			mHandler.removeCallbacksAndMessages(null)
			videoPlayerStart.isSelected = false
		}
	}

	/**
	 * Message 0 is MSG_UPDATE_PROGRESS, so this restarts the position loop, which then reschedules
	 * itself.
	 */
	private fun resumeVideo() {
		if (mExoPlayer != null) {
			mExoPlayer!!.playWhenReady = true
			mHandler.sendEmptyMessage(0)
			videoPlayerStart.isSelected = true
		}
	}

	private fun handleUploadSuccess(file: File) {
		hideProgress()
		toast("上传成功")
	}

	private fun handleUploadMicroCourseVideoFailure(failure: Failure) {
		hideProgress()
		handleRequestFailure(failure)
	}

	private fun initPlayer() {
		videoPlayerView.useController = false
		mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector(), DefaultLoadControl())
		videoPlayerView.player = mExoPlayer
		mExoPlayer!!.repeatMode = Player.REPEAT_MODE_OFF
		// Toggles on playWhenReady rather than on the actual playback state, so a tap during
		// buffering still counts as playing and pauses.
		videoPlayerStart.setOnClickListener {
			if (mExoPlayer!!.playWhenReady) {
				mIsRealyPlaying = false
				pauseVideo()
			} else {
				resumeVideo()
				mIsRealyPlaying = true
			}
		}

		// An empty listener makes the view clickable, so taps on it are consumed here and never
		// reach the rootView toggle below; the same holds for videoControlLayout.
		userInfoContainer.setOnClickListener {
		}

		videoControlLayout.setOnClickListener {
		}

		// With info allowed, a tap while the controls show swaps back to the header. Any other tap
		// shows the controls, hides the header and restarts a 5000 ms hide timer. Example: with
		// info disabled, taps at 0 s and 3 s hide the controls at 8 s.
		rootView.setOnClickListener {
			Logger.d("点击啦啦啦啦啦啦")
			if (mIsShowVideoInfo) {
				if (videoControlLayout.isVisible()) {
					userInfoContainer.beVisible()
					videoControlLayout.beGone()
					return@setOnClickListener
				}
			}
			videoControlLayout.beVisible()
			userInfoContainer.beGone()
			if (mRunnable !=null) {
				videoControlLayout.removeCallbacks(mRunnable)
			}
			mRunnable =Runnable {
				videoControlLayout.beGone()
				mRunnable = null
				if (mIsShowVideoInfo) {
					userInfoContainer.beVisible()
				}
			}
			videoControlLayout.postDelayed(mRunnable, 5000)
		}

		mExoPlayer!!.addListener(object : Player.EventListener {

			// The timeline gives the seek bar its range in milliseconds, which the progress loop
			// later compares against to detect the end.
			override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
				super.onTimelineChanged(timeline, manifest, reason)
				val duration = (mExoPlayer?.duration ?: 0) / 1000
				// Duration arrives in ms and is cut to whole seconds; unknown or non-positive
				// durations and anything of 21600 s (6 h) or more leave the labels unchanged.
				// Example: 90500 ms gives 90 s, so the label shows 90 s and the bar max is 90500.
				if (duration > 0 && duration < 21600) {
					total.text = TimeUtils.formatTime(duration.toInt())
					progressBar.max = (mExoPlayer?.duration ?: 0).toInt()
				}
			}

			override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
			}

			// Only a toast is shown; the player is left in its error state.
			override fun onPlayerError(error: ExoPlaybackException) {
				super.onPlayerError(error)
				toast("播放失败")
			}

		})

		val uri = Uri.parse(mVideoPath!!)


		// DefaultDataSourceFactory opens both plain file paths and network URIs, so one code path
		// serves local and remote values of mVideoPath.
		val dataSource = DefaultDataSourceFactory(
			applicationContext,
			Util.getUserAgent(applicationContext, DalvaTorApplication.instance.packageName)
		)
		val mediasource = ConcatenatingMediaSource().also {
			it.addMediaSource(ProgressiveMediaSource.Factory(dataSource).createMediaSource(uri))
		}
		// prepare must come before resumeVideo so that the play request and the first progress
		// tick apply to a loaded source.
		mExoPlayer!!.prepare(mediasource)

		resumeVideo()
		mIsRealyPlaying = true

	}

	private fun buildMediaSource(uri: Uri): MediaSource {
		return ProgressiveMediaSource.Factory(
			DefaultHttpDataSourceFactory("exoplayer-codelab")
		).createMediaSource(uri)
	}

	/**
	 * A missing path ends the screen at once, as does a local file that no longer exists when the
	 * header is shown. Local header text comes from the file name and modification time, remote
	 * text comes from the extras, and in both cases the author shown is the signed-in user.
	 */
	private fun initData() {
		if (mVideoPath.isNullOrEmpty()) {
			finish()
			return
		}
		if (!mIsShowVideoInfo) {
			userInfoContainer.beGone()
		} else if (mIsLocalFile) {
			val file = File(mVideoPath)
			if (!file.exists()) {
				finish()
				return
			}
			courseNameTextView.text = file.name
			timeTextView.text = TimeUtils.getDateStr(file.lastModified())
			authorHeadIV.loadUserIcon(LoginManager.userImageUrl)
			authorNameTV.text = LoginManager.userName
		} else {
			courseNameTextView.text = mVideoName
			timeTextView.text = mVideoCreateTime
			authorHeadIV.loadUserIcon(LoginManager.userImageUrl)
			authorNameTV.text = LoginManager.userName
		}

		initPlayer()
	}

	override fun layoutId(): Int {
		return R.layout.activity_local_video_player
	}

	private fun initView() {
		back_imageView.setNoDoubleClickCallback {
			finish()
		}
		// Only local files that may be saved keep the top-right button.
		if (!mIsLocalFile || !mIsShowSaveToLocal) {
			rightImageView.beGone()
		}

		// Photo-source mode restyles the button as a 33 dp upload icon with 5 dp padding.
		if (mFromType == FROM_TYPE_PHOTO) {
			rightImageView.adjustSize(DisplayUtils.dp2px(this, 33f), DisplayUtils.dp2px(this, 33f))
			rightImageView.setPadding(DisplayUtils.dp2px(this, 5f))
			rightImageView.setImageResource(R.drawable.icon_video_upload_right)
		}
		// In photo mode a tap compresses and uploads mVideoPath. Otherwise a menu copies the file
		// into its own folder under a name stamped with the current millis plus .mp4, registers
		// the copy with the gallery, and shows a toast only when that call returns non-null.
		rightImageView.setNoDoubleClickCallback {
			if (mFromType == FROM_TYPE_PHOTO) {//选择的本地视频 压缩后上传到服务器
				uploadFileToService(File(mVideoPath))
			} else {
				MyMenuDialog.newInstance().setTitle("更多操作")
					.addMenuItem(MyMenuDialog.MenuItem("保存到相册") {
						mVideoPath?.let {
							val sourceFile = File(mVideoPath)
							val parentFile = sourceFile.parentFile
							val targetFilePath = "${parentFile.absolutePath}/51好课堂微课视频_${System.currentTimeMillis()}.mp4"
							FileUtils.copyFile(it, targetFilePath)
							if (FileUtils.saveVideoToGallery(applicationContext, File(targetFilePath), true) != null) {
								ToastUtils.showToast("保存成功")
							}
						}
					})
					.show(this)
			}
		}

		progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isFromUser: Boolean) {
				// The handler's own progress updates also fire this callback, with isFromUser
				// false; seeking on those would jump back every tick. Progress is in ms, matching
				// seekTo.
				if (isFromUser) {
					mExoPlayer?.seekTo(progress.toLong())
				}
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?) {
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
			}

		})

	}

	/**
	 * Shows a non-cancelable dialog while VideoUtil transcodes with the 960 argument. On success
	 * it uploads the original and compressed files; on failure it falls back to the original for
	 * both. Results arrive through the observers from initViewModel, which hide the progress shown
	 * here.
	 */
	fun uploadFileToService(originalFile: File) {
		if (originalFile.exists()) {
			val loadingDialog = ProgressLoadingDialog.Builder(this)
				.setCancelOutside(false)
				.setCancelable(false)
				.setMessage("正在压缩，请稍候...")
				.create()
			loadingDialog.show()
			VideoUtil.transcodeVideo(this, originalFile, 960, object : VideoUtil.EditCallback {
				override fun onProgress(progress: Float) {
					loadingDialog.setProgress(progress)
				}

				override fun onFail(error: String) {
					loadingDialog.dismiss()
					Logger.d("压缩失败，上传原始文件。")
					if (originalFile.exists()) {
						showProgress()
						mUploadViewModel.uploadMicroCourseVideo(originalFile, originalFile, originalFile.name, "microCourse", "")
					} else {
						toast("文件不存在")
					}
				}

				override fun onSuccess(file: File?) {
					loadingDialog.dismiss()
					toast("压缩成功正在上传")
					if (file != null && file.exists()) {
						showProgress()
						mUploadViewModel.uploadMicroCourseVideo(originalFile, file, originalFile.name, "microCourse", "")
					} else {
						toast("文件不存在")
					}
				}
			})

		} else {
			toast("文件不存在")
		}
	}

	/**
	 * Pauses without touching mIsRealyPlaying, so onResume knows whether to restart.
	 */
	override fun onPause() {
		super.onPause()
		pauseVideo()
	}

	override fun onResume() {
		super.onResume()
		if (mIsRealyPlaying) {
			resumeVideo()
		}
	}

	/**
	 * The player is released before super.onDestroy and must not be used afterwards.
	 */
	override fun onDestroy() {
		mExoPlayer?.release()
		super.onDestroy()
	}

	/**
	 * Created lazily on first use by pause or resume, which run on the main thread; the
	 * no-argument Handler binds to that thread's looper.
	 */
	private val mHandler by lazy {

		object : Handler() {

			override fun handleMessage(msg: Message?) {
				if (null == msg) {
					return
				}
				when (msg.what) {

					MSG_UPDATE_PROGRESS -> {
						// Example: at position 45300 ms the label shows 45 s and the bar progress
						// is 45300, and the next tick follows 150 ms later. Until
						// onTimelineChanged sets max, the end check compares against the bar's
						// prior max.
						val position = mExoPlayer?.currentPosition ?: 0
						//更新进度条信息
						current.text = TimeUtils.formatTime((position / 1000).toInt())
						Logger.d("jdoe handle position=$position  max=${progressBar.max}")
						// The bar max is the full duration in ms, so only position reaching the real
						// end counts as finished; playback then goes back to 0 and pauses.
						if (position >= progressBar.max) {// 已经播放完了
							mExoPlayer?.seekTo(0)
							mIsRealyPlaying = false
							pauseVideo()
							progressBar.progress = 0
							return
						}
						progressBar.progress = position.toInt()
						//更新下一次的更新时间
						sendEmptyMessageDelayed(0, MSG_UPDATE_PROGRESS_DELAY)
					}

				}
			}

		}
	}

	companion object {

		const val KEY_VIDEO_NAME = "videoName"

		const val KEY_VIDEO_TIME = "video_time"

		const val KEY_VIDEO_PATH = "video_path"

		const val KEY_IS_LOCAL_LFILE = "isLocalFile"

		/**
		 * 是否显示头部信息
		 */
		const val KEY_IS_SHOW_VIDEO_INFO = "is_show_video_info"

		/**
		 * 来源类型
		 */
		const val KEY_FROM_TYPE = "key_from_type"

		const val KEY_IS_SHOW_SAVE_TO_LOCAL = "key_is_show_save_to_local"

		/**
		 * Only FROM_TYPE_PHOTO changes behaviour; any other value takes the save-to-gallery path.
		 */
		const val FROM_TYPE_DEFAULT = 1

		const val FROM_TYPE_PHOTO = 2

		/**
		 * 更新进度
		 */
		const val MSG_UPDATE_PROGRESS = 0

		/**
		 * 更新进度条延迟 每一段
		 */
		const val MSG_UPDATE_PROGRESS_DELAY = 150L

	}

}
