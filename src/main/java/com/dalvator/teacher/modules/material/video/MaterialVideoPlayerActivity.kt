/*
 * Shows one teaching material from its id, plays its first file with ExoPlayer behind a custom
 * control bar, and offers like, save, share, delete, move and copy actions. beforeOnCreate reads
 * the intent extras and subscribes to the view model's result streams. initialize wires the views
 * and requests the detail. The detail result fills the header and creates the player. A Handler
 * then polls the playback position every 150 ms to drive the seek bar and time label. The like and
 * save counters, the hearted flag and the player are kept in fields shared by the click handlers
 * and the result callbacks.
 */
package com.dalvator.teacher.modules.material.video

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.TextView

import cn.infir.android.ktx.core.view.drawTop

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialShareBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.move.MaterialMoveManager

import kotlinx.android.synthetic.main.activity_material_video_player.*

import org.koin.android.viewmodel.ext.android.getViewModel

class MaterialVideoPlayerActivity : BaseActivity() {

    /**
     * Set in beforeOnCreate, which must run before initData, because both the detail request and
     * the like requests send it.
     */
    private lateinit var mMaterialId: String

    /**
     * Resolved on first use through Koin. That happens in initViewModel, so the observers are in
     * place before any request is sent.
     */
    private val mViewModel: MaterialDetailViewModel by lazy {
        getViewModel<MaterialDetailViewModel>()
    }

    /**
     * The first entry of the detail's file items. Its fileUrl and duration feed the player and the
     * seek bar.
     */
    private var mVideoBean: FileOutClassBean? = null

    /**
     * Stays null until a detail arrives whose first file has a URL. Until then pauseVideo and
     * resumeVideo do nothing.
     */
    private var mExoPlayer: ExoPlayer? = null

    private var mIsRealyPlaying: Boolean = false
    private var mDuration: Int = 0

    private var mDetailBean: MaterialDetailOutClassBean? = null
    private var mIsHearted = false

    /**
     * When the extra is absent this defaults to true. The material is then treated as editable,
     * and liking or saving it is refused.
     */
    var mIsCanEdit = true

    /**
     * The pending job that hides the controls again. It is kept so that a new tap can cancel it
     * before posting a fresh one.
     */
    var mRunnable: Runnable? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)
        mIsCanEdit = intent.getBooleanExtra(KEY_IS_CAN_EDIT, true)
        ARouter.getInstance().inject(this)

        initViewModel()


    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    override fun layoutId(): Int = R.layout.activity_material_video_player

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        observe(mViewModel.requestDeleteMaterialSuccess, ::handleReqDeleteMaterialSuc)
        observe(mViewModel.requestMaterialShareUrlSuccess, ::handleRequestShareUrlSuccess)
        observe(mViewModel.mMaterialReactionSuccess, ::handleMaterialReactionSuccess)
        observe(mViewModel.mSaveMaterialSuccess, ::handleMaterialSaveSuccess)
    }

    private fun handleRequestShareUrlSuccess(data: MaterialShareBean?) {
        hideProgress()
        data?.let { shareData ->
            mDetailBean?.let { bean ->

                val title = bean.materialName
                val iconUrl = bean.previewImage?.fileUrl

                ShareHelper.showShareDialogWithShareWeb(
                    this,
                    ShareInfo.newH5ShareInfo(
                        shareData.link_url,
                        title,
                        iconUrl,
                        "分享资料"
                    )
                )
            }
        }
    }

    /**
     * A null result is ignored. On success, listeners keyed "KEY_MATERIAL_DELETED" get the parent
     * folder id, or an empty string if unknown. The screen closes one second later on the main
     * looper, so the toast is seen first.
     */
    private fun handleReqDeleteMaterialSuc(data: Boolean?) {
        data ?: return
        ObservableManager.get().notify("KEY_MATERIAL_DELETED", mDetailBean?.parentDirId ?: "")
        toast("删除成功")
        Handler(Looper.getMainLooper()).postDelayed(
            {
                finish()
            },
            1000
        )

    }

    /**
     * Fills the header from the detail. Missing like and save counts show as "0". The audio
     * container appears only for audio files, and the player is built only when the first file
     * item has a URL.
     */
    private fun handleReqMaterialDetailSuc(bean: MaterialDetailOutClassBean?) {
        bean ?: return
        mDetailBean = bean

        if (bean.isAudioFile()) {
            audioContainerLayout.beVisible()
        } else {
            audioContainerLayout.beGone()
        }

        courseNameTextView.text = bean.materialName
        timeTextView.text = bean.createdAt

        likeMaterialTV.text = "喜欢(${bean.heart ?: "0"})"
        copyMaterialTV.text = "保存(${bean.save ?: "0"})"
        mIsHearted = bean.isHearted()
        changeLikeMaterialsTextStyle(mIsHearted)

        bean.createdByUser?.getUserImage()?.let {
            authorHeadIV.loadUserIcon(it)
        }

        authorNameTV.text = bean.createdByUser?.getUserName()
        bean.fileItems?.let {

            if (it.isNotEmpty()) {
                mVideoBean = it[0]
                mVideoBean?.fileUrl?.let {
                    initPlayer()
                }

            }

        }

    }

    /**
     * Updates the count using mIsHearted as it was before the flip below. For example, heart "3"
     * while not hearted becomes 4 and the flag turns true. A parse failure is only logged, but the
     * flag still flips.
     */
    private fun handleMaterialReactionSuccess(data: Boolean?) {
        data ?: return
        mDetailBean?.let {

            try {
                val heart = it.heart.myToInt()
                val newHeart = if (mIsHearted) {
                    heart?.minus(
                        1
                    )
                } else heart?.plus(1)
                it.heart = newHeart.toString()
                likeMaterialTV.text = String.format(getString(R.string.like_x), newHeart)
            } catch (exception: Exception) {
                Logger.d("转化失败")
            }

        }
        // The hint dialog is built only when the material turns from not liked to liked.
        if (!mIsHearted) {
            SingleButtonDialog(
                this,
                message = "你可以在上课中使用该资料，同时可以在我的喜欢里面找到该资料",
                okText = "我知道了"
            )
        }

        mIsHearted = !mIsHearted
        changeLikeMaterialsTextStyle(mIsHearted)
        // Written back as "true" or "false", so the bean agrees with the flag used by the next
        // click.
        mDetailBean?.hearted = mIsHearted.toString()


    }

    /**
     * Adds one to the saved count locally rather than fetching it again, e.g. save "2" shows 3. A
     * parse failure leaves the label unchanged.
     */
    private fun handleMaterialSaveSuccess(data: Boolean?) {
        data ?: return
        toast("保存成功")
        mDetailBean?.let {
            try {
                val save = it.save.myToInt() + 1
                it.save = save.toString()
                copyMaterialTV.text = String.format(getString(R.string.copy_x), save)
            } catch (exception: Exception) {

            }
        }

    }

    private fun changeLikeMaterialsTextStyle(isSelect: Boolean) {
        if (isSelect) {
            likeMaterialTV.setTextColor(this.getColorExt(R.color.color_theme))
            likeMaterialTV.drawTop(R.drawable.icon_like_selected)
        } else {
            likeMaterialTV.setTextColor(this.getColorExt(R.color.white))
            likeMaterialTV.drawTop(R.drawable.icon_like_normal)
        }
    }

    /**
     * Stopping playWhenReady and removing every queued message on mHandler together end the
     * position polling loop. resumeVideo restarts it with a single message.
     */
    private fun pauseVideo() {
        mExoPlayer?.let {
            it.playWhenReady = false
            mHandler.removeCallbacksAndMessages(null)
            videoPlayerStart.isSelected = false
        }
    }

    private fun resumeVideo() {
        mExoPlayer?.let {
            it.playWhenReady = true
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
            videoPlayerStart.isSelected = true
        }
    }

    private fun initPlayer() {

        // The built-in controller is switched off. videoPlayerStart, progressBar and the time
        // labels in this layout act as the controls instead.
        videoPlayerView.useController = false // 不要用它自带的

        mExoPlayer =
                ExoPlayerFactory.newSimpleInstance(
                    this,
                    DefaultTrackSelector(),
                    DefaultLoadControl()
                )
        videoPlayerView.player = mExoPlayer

        mExoPlayer?.playWhenReady = true
        mExoPlayer?.repeatMode = Player.REPEAT_MODE_OFF

        // The choice follows the player's playWhenReady, not the icon state, so it stays right
        // after onPause and onResume.
        videoPlayerStart.setOnClickListener {
            if (mExoPlayer!!.playWhenReady) {
                mIsRealyPlaying = false
                pauseVideo()
            } else {
                resumeVideo()
                mIsRealyPlaying = true
            }
        }

        // Giving these containers their own click listeners lets them take taps inside them, so
        // those taps do not toggle the overlay on rootView.
        userInfoContainer.setOnClickListener {
            //Do nothing
        }
        videoControlLayout.setOnClickListener {
            //Do nothing
        }

        // Taps switch between the control bar and the author info. Showing the controls cancels
        // any pending hide and schedules a new one 2000 ms later, so repeated taps restart the
        // countdown.
        rootView.setOnClickListener {
            if (videoControlLayout.isVisible()) {
                userInfoContainer.beVisible()
                videoControlLayout.beGone()
            } else {
                videoControlLayout.beVisible()
                userInfoContainer.beGone()

                if (mRunnable != null) {
                    videoControlLayout.removeCallbacks(mRunnable)
                }
                // hide the controls again after 2 seconds
                mRunnable = Runnable {
                    videoControlLayout.beGone()
                    mRunnable = null
                    userInfoContainer.beVisible()
                }
                videoControlLayout.postDelayed(mRunnable, 2000)


            }

        }


        mExoPlayer?.addListener(object : Player.EventListener {

            // Shows the loading indicator while buffering and hides it once ready. All other
            // states are ignored.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        hideProgress()
                    }
                    Player.STATE_BUFFERING -> {
                        showProgress()
                    }
                    else -> {
                    }
                }
            }

        })

        val uri = Uri.parse(mVideoBean?.fileUrl)
        val mediaSource = buildMediaSource(uri)
        // The duration is in seconds, and the seek bar works in milliseconds. For example, a
        // duration of "90" gives max 90000, and the label shows formatTime(90).
        mDuration = (mVideoBean?.attribute?.duration).myToInt()
        findViewById<TextView>(R.id.total).text = TimeUtils.formatTime(mDuration)
        progressBar.max = mDuration * 1000
        // The source is prepared with resetPosition true and resetState false. resumeVideo then
        // sets playWhenReady and starts the polling loop.
        mExoPlayer?.prepare(mediaSource, true, false)
        resumeVideo()


    }

    /**
     * Builds a progressive (non-adaptive) source read over HTTP. The fixed string is passed to the
     * factory as its user agent.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        return ProgressiveMediaSource.Factory(
            DefaultHttpDataSourceFactory("exoplayer-codelab")
        ).createMediaSource(uri)
    }

    /**
     * The base handling runs first, then the request-specific handling. Both run for every failure
     * posted by the view model.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    private fun initData() {
        mViewModel.requestMaterialDetail(mMaterialId)
    }

    private fun initView() {
        back_imageView.setNoDoubleClickCallback {
            finish()
        }

        // The progress indicator shown here is hidden in handleRequestShareUrlSuccess. Nothing is
        // sent while the detail or its id is missing.
        shareImageView.setNoDoubleClickCallback {
            mDetailBean?.materialId?.let {
                showProgress()
                mViewModel.requestMaterialShareUrl(it)
            }
        }

        // Delete sends empty strings for missing ids. Move and copy open only when materialId is
        // known, and on completion both notify "KEY_MATERIAL_MOVED" with the listener's value.
        rightImageView.setNoDoubleClickCallback {
            MyMenuDialog.newInstance().setTitle("更多操作")
                .addMenuItem(MyMenuDialog.MenuItem("删除", {
                    mDetailBean?.let {
                        mViewModel.requestDeleteMaterial(
                            it.materialId ?: "",
                            it.rawMaterialId ?: ""
                        )
                    }
                }))
                .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.move), {
                    mDetailBean?.let {
                        val id = it.materialId
                        if (id != null) {
                            MaterialMoveManager(
                                this,
                                operateType = MaterialMoveManager.OPERATE_TYPE_MOVE,
                                needMoveId = id,
                                fileType = MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL,
                                originDirId = mDetailBean?.parentDirId ?: ""
                            )
                                .setOnCompleteListener {
                                    ObservableManager.get()
                                        .notify("KEY_MATERIAL_MOVED", it)
                                }
                                .show()
                        }
                    }
                }))
                .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.copy), {
                    mDetailBean?.let {
                        val id = it.materialId
                        if (id != null) {
                            MaterialMoveManager(
                                this,
                                operateType = MaterialMoveManager.OPERATE_TYPE_COPY,
                                needMoveId = id,
                                fileType = MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL,
                                originDirId = mDetailBean?.parentDirId ?: ""
                            )
                                .setOnCompleteListener {
                                    ObservableManager.get()
                                        .notify("KEY_MATERIAL_MOVED", it)
                                }
                                .show()
                        }
                    }
                }))
                .show(this)
        }


        // Only user drags seek. The progress is already in milliseconds, so it is passed straight
        // to seekTo. Updates made by mHandler arrive with fromUser false and do not seek.
        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mExoPlayer?.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {}

            override fun onStopTrackingTouch(seek: SeekBar?) {}
        })

        // The reaction code sends "1" when the material is already hearted and "0" otherwise. The
        // local count and flag change only when the success callback fires.
        likeMaterialTV.setNoDoubleClickCallback {
            if (mIsCanEdit) {
                toast("不能喜欢自己的资料")
            } else {
                if (mMaterialId.isNotEmpty()) {
                    if (mIsHearted) {
                        mViewModel.requestMaterialReaction(mMaterialId, "1")
                    } else {
                        mViewModel.requestMaterialReaction(mMaterialId, "0")
                    }
                }
            }

        }

        // Saving asks for confirmation first. A missing public value is sent as "1", and missing
        // ids are sent as empty strings.
        copyMaterialTV.setNoDoubleClickCallback {


            if (mIsCanEdit) {
                toast("不能保存自己的资料")
            } else {
                mDetailBean?.let { bean ->
                    TwoButtonDialog(
                        activity = this,
                        title = "保存资料",
                        message = "保存成功后可以到我的资料库里查看",
                        onOk = {

                            mViewModel.saveMaterials(
                                bean.materialId ?: "",
                                public = bean.`public` ?: "1",
                                rawMaterialID = bean.rawMaterialId ?: ""
                            )

                        }

                    )
                }


            }


        }

    }

    /**
     * Pausing here also stops the polling loop, so no label updates run while the activity is in
     * the background.
     */
    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    /**
     * On the first resume the player does not exist yet, so this is a no-op until initPlayer has
     * run.
     */
    override fun onResume() {
        super.onResume()
        resumeVideo()
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it uses
     * the main thread's looper and can touch views.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg == null) return
            when (msg.what) {
                MSG_UPDATE_PROGRESS -> {
                    // The position is in milliseconds and is divided by 1000 for the label, e.g.
                    // 45300 shows formatTime(45).
                    val pos = mExoPlayer?.currentPosition ?: 0L
                    current.text = TimeUtils.formatTime((pos / 1000).toInt())
                    val max = progressBar.max
                    // Reaching the seek bar's max sends playback back to the start. With repeat
                    // mode off, this is what restarts the video.
                    if (pos >= max) {
                        mExoPlayer?.seekTo(0)
                    }

                    progressBar.progress = pos.toInt()
                    // Each tick schedules the next one, which keeps a single polling chain alive
                    // until pauseVideo clears it.
                    sendEmptyMessageDelayed(
                        MSG_UPDATE_PROGRESS,
                        MSG_UPDATE_PROGRESS_DELAY
                    )
                }

            }
        }
    }

    /**
     * The player is released before the base teardown. Later calls on mExoPlayer would act on a
     * released instance.
     */
    override fun onDestroy() {
        mExoPlayer?.release()
        super.onDestroy()
    }

    companion object {
        /**
         * MSG_UPDATE_PROGRESS is the message code the polling loop uses, and the delay is in
         * milliseconds.
         */
        const val MSG_UPDATE_PROGRESS = 0
        const val MSG_UPDATE_PROGRESS_DELAY = 150L
        const val KEY_MATERIAL_ID = "material_id"

        const val KEY_IS_CAN_EDIT = "is_can_edit"
    }


}
