/*
 * Shows one material, identified by an id from the launching intent, and plays its first file in a
 * GSY video player, with share, delete, move and copy actions. The view model observers are
 * attached in beforeOnCreate, before initialize builds the views and requests the detail. When the
 * detail arrives it is stored in mDetailBean, and every toolbar and menu action reads it, so those
 * actions do nothing until the load succeeds. orientationUtils is created while the views are set
 * up, and back handling and onDestroy depend on it.
 */
package com.dalvator.teacher.modules.material.video

import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialShareBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.move.MaterialMoveManager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_material_audio_player.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialAudioPlayerActivity : BaseActivity() {

    private val mViewModel: MaterialDetailViewModel by viewModel()

    private lateinit var mMaterialId: String

    private var mDetailBean: MaterialDetailOutClassBean? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // The id must be set here because initData reads it to request the detail.
        mMaterialId = intent.getStringExtra(MaterialAudioPlayerActivity.KEY_MATERIAL_ID)

        ARouter.getInstance().inject(this)

        // Subscribing here means the observers exist before initialize sends the first request, so
        // no result is missed.
        initViewModel()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        observe(mViewModel.requestDeleteMaterialSuccess, ::handleReqDeleteMaterialSuc)
        observe(mViewModel.requestMaterialShareUrlSuccess, ::handleRequestShareUrlSuccess)

    }

    private fun handleRequestShareUrlSuccess(shareData: MaterialShareBean?) {
        // This pairs with showProgress in the share click, so the spinner closes even when
        // shareData is null.
        hideProgress()
        if (shareData == null) {
            return
        }
        // The share card takes its title and preview image from the loaded detail, so no dialog
        // appears if the detail is still null.
        mDetailBean?.let {
            val materialName = it.materialName
            val image = it.previewImage?.fileUrl
            ShareHelper.showShareDialogWithShareWeb(
                this,
                ShareInfo.newH5ShareInfo(shareData.link_url, materialName, image, "分享资料")
            )
        }
    }

    private fun handleReqDeleteMaterialSuc(isSuccess: Boolean?) {
        // Only a null result is ignored, so any non-null value goes on to the deleted notification
        // and toast.
        if (isSuccess == null) {
            return
        }
        // Listeners get the parent directory id, or an empty string when it is unknown, so they
        // can refresh that folder.
        ObservableManager.get().notify("KEY_MATERIAL_DELETED", mDetailBean?.parentDirId?:"")
        toast("删除成功")
        // The activity closes 1000 ms after the toast is shown.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            finish()
        }, 1000)
    }

    private fun handleReqMaterialDetailSuc(bean: MaterialDetailOutClassBean?) {
        if (bean == null) {
            return
        }
        // The stored bean supplies the ids, name and parent folder for share, delete, move and
        // copy.
        mDetailBean = bean

        title_textView.text = bean.materialName

        // Only the first file item is played, so a null or empty list leaves the player idle.
        bean.fileItems?.let {
            if (it.isNotEmpty()) {
                val fileUrl = it[0].fileUrl
                fileUrl?.let {
                    // The second argument turns on GSY's cache-while-playing, and the title is
                    // left empty.
                    videoPlayerView.setUp(fileUrl, true, "")
                    videoPlayerView.startPlayLogic()
                }
            }
        }

    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Runs the base failure handling, then the request-specific handling.
        handleRequestFailure(failure)
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_audio_player
    }

    override fun initialize() {
        super.initialize()

        // Views must be bound before initData sends the request whose result fills them.
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestMaterialDetail(mMaterialId)
    }

    private fun initView() {
        back_imageView.setNoDoubleClickCallback {
            finish()
        }

        shareImageView.setNoDoubleClickCallback {
            // Taps before the detail loads, or when it has no materialId, return without showing
            // progress.
            val materialId = mDetailBean?.materialId ?: return@setNoDoubleClickCallback
            showProgress()
            mViewModel.requestMaterialShareUrl(materialId)
        }

        rightImageView.setNoDoubleClickCallback {
            MyMenuDialog.newInstance()
                .addMenuItem(MyMenuDialog.MenuItem("删除") {
                    mDetailBean?.let {
                        // A missing id is passed as an empty string instead of cancelling the
                        // delete.
                        mViewModel.requestDeleteMaterial(it.materialId ?: "", it.rawMaterialId?:"")
                    }
                })
                .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.move)) {
                    mDetailBean?.let {
                        // return@let skips the move when there is no materialId.
                        val materialId = it.materialId ?: return@let
                        // When the move finishes, the result is broadcast under
                        // KEY_MATERIAL_MOVED.
                        MaterialMoveManager(this, MaterialMoveManager.OPERATE_TYPE_MOVE, materialId, MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, mDetailBean?.parentDirId?:"")
                            .setOnCompleteListener { notifyResult ->
                                ObservableManager.get().notify(
                                    "KEY_MATERIAL_MOVED",
                                    notifyResult
                                )
                            }
                            .show()
                    }
                })
                .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.copy)) {
                    mDetailBean?.let {
                        val materialId = it.materialId ?: return@let
                        // The copy item uses OPERATE_TYPE_COPY and broadcasts under the same
                        // KEY_MATERIAL_MOVED key.
                        MaterialMoveManager(this, MaterialMoveManager.OPERATE_TYPE_COPY, materialId, MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, mDetailBean?.parentDirId?:"")
                            .setOnCompleteListener { notifyResult ->
                                ObservableManager.get().notify(
                                    "KEY_MATERIAL_MOVED",
                                    notifyResult
                                )
                            }
                            .show()
                    }
                })
                .show(this)
        }

        initVideoPlayer()
    }

    /**
     * This is null until initVideoPlayer runs, and the later uses dereference it with !!.
     */
    internal var orientationUtils: OrientationUtils? = null

    private fun initVideoPlayer() {
        val imageView = videoPlayerView.backButton
        // The player's own back button is hidden because back_imageView handles closing.
        imageView.visibility = View.GONE

        orientationUtils = OrientationUtils(this, videoPlayerView)
        videoPlayerView.fullscreenButton.setOnClickListener {
            // resolveByClick switches between portrait and landscape fullscreen.
            orientationUtils!!.resolveByClick()
        }

        videoPlayerView.setIsTouchWiget(true)
    }

    override fun onPause() {
        super.onPause()

        // Playback follows the activity lifecycle, pausing here and resuming in onResume.
        videoPlayerView.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayerView.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases every video held by the shared GSYVideoManager, not only this player.
        GSYVideoManager.releaseAllVideos()
        if (orientationUtils != null) {
            orientationUtils!!.releaseListener()
        }
    }

    override fun onBackPressedSupport() {
        // In landscape (fullscreen), back leaves fullscreen instead of closing
        if (orientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayerView.fullscreenButton.performClick()
            return
        }
        // The player callbacks are cleared before finish, so none fire while the activity closes.
        videoPlayerView.setVideoAllCallBack(null)
        finish()
    }

    companion object {
        /**
         * Callers must put the material id under this key, because beforeOnCreate reads it.
         */
        const val KEY_MATERIAL_ID = "material_id"
    }

}
