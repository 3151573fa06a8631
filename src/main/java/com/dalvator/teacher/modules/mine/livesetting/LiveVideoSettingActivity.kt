/*
 * Lets the teacher choose what students see during a live session: the camera preview or one of
 * several profile pictures, plus a colour filter when the camera is chosen. Each choice is saved
 * twice, once to the local LiveConfig store right away and once to the server through
 * RemoteConfigViewModel, while GpuCameraManager renders the preview and applies filters. A picked
 * picture is uploaded through UploadFileViewModel; success reloads the config, and that success
 * redraws the picture row from LiveConfig. Which tile is highlighted lives only in the views'
 * selected flags and check marks, which headClicked and filterClicked rewrite as a whole.
 */
package com.dalvator.teacher.modules.mine.livesetting

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toFile
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.LiveConfigEntity
import com.dalvator.teacher.common.remoteconfig.LiveConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.homework.camera.GpuCameraManager
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_live_video_setting.*
import org.koin.android.viewmodel.ext.android.viewModel

class LiveVideoSettingActivity : BaseActivity() {
    /**
     * Assigned only in setupCamera, which runs last in initialize. The filter click handlers call
     * switchFilter on it, so it must exist before any filter tile is tapped.
     */
    private lateinit var cameraManager: GpuCameraManager
    private val mViewModel: RemoteConfigViewModel by viewModel()
    internal val mFileViewModel: UploadFileViewModel by viewModel()

    override fun layoutId(): Int {
        return R.layout.activity_live_video_setting
    }

    /**
     * Views are sized and listeners attached before the saved config is shown, and the camera is
     * set up last. When the saved config has the camera off, hiding the filter row and clearing
     * its marks is posted to the main looper 20 ms later rather than run at once.
     */
    override fun initialize() {
        initViewModel()
        initView()
        adjustViewSize()
        initListener()
        updateTeacherHead()
        LiveConfig.getLiveConfig()?.apply {
            if (isCameraOn()) {
                isShowFilter(true)
                updateFilter()
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    isShowFilter(false)
                    filterClicked(null,null)
                }, 20L)
            }
        }
        setupCamera()
    }

    /**
     * Both config updates and config fetches go through the same success and failure handling. A
     * finished upload does not refresh the screen directly; it starts a fetch, and the fetch's
     * success does the refresh.
     */
    private fun initViewModel() {
        with(mViewModel) {
            observe(mUpdateLiveConfigSuccess) {
                handleLiveConfigSuccess(it)
            }
            observe(mUpdateLiveConfigFailure) {
                handleFailure(it)
            }
            observe(mGetLiveConfigSuccess) {
                handleLiveConfigSuccess(it)
            }
            observe(mGetLiveConfigFailure) {
                handleFailure(it)
            }
        }
        with(mFileViewModel) {
            observe(mUploadLiveProfileSuccess) {
                uploadLiveProfileSuccess(it)
            }
            observe(mUploadLiveProfileFailure) {
                handleFailure(it)
            }
        }
    }

    private fun uploadLiveProfileSuccess(result: String?) {
        mViewModel.getLiveConfig()
    }

    /**
     * Ignores the returned entity and redraws from LiveConfig, so the screen shows whatever
     * LiveConfig holds when this runs.
     */
    private fun handleLiveConfigSuccess(result: LiveConfigEntity?) {
        updateTeacherHead()
    }

    private fun setupCamera() {
        cameraManager = GpuCameraManager(this)
        cameraManager.setRenderView(this, cameraView)
        cameraManager.lifecycleOwner = this
        lifecycle.addObserver(cameraManager)
        // The camera opens 500 ms after setup. openSmallCamera checks isFinishing because the
        // activity may be closed within that delay.
        Handler(Looper.getMainLooper()).postDelayed({
            openSmallCamera()
        }, 500L)

    }

    private fun openSmallCamera() {
        if (isFinishing) {
            return
        }
        cameraManager.openSmallCamera()
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    private fun initView() {
        titleTextView.text = getString(R.string.live_video_setting)
    }

    private fun initListener() {
        closeBtn.setNoDoubleClickCallback {
            finish()
        }
        // Choosing the camera restores the filter row and its saved filter. It sends camera-on to
        // the server as the number 1 and stores it locally as the string "1".
        cameraView.setNoDoubleClickCallback {
            isShowFilter(true)
            updateFilter()
            headClicked(cameraSelectedImageView, cameraLayout)
            mViewModel.updateLiveConfig(1)
            LiveConfig.updateLiveConfig("1")
        }
        // Picking a default picture hides the filters before the list is checked. With an empty
        // list the return leaves the whole click handler, but the highlight has already moved to
        // this tile and no picture is applied.
        menImageView.setNoDoubleClickCallback {
            isShowFilter(false)
            filterClicked(null,null)
            headClicked(menSelectedImageView, menImageView)
            LiveConfig.getLiveConfig()?.apply {
                if (default_live_profiles.isNullOrEmpty()) {
                    return@setNoDoubleClickCallback
                }
                resetTeacherUrl(default_live_profiles!![0])
            }
        }
        womenImageView.setNoDoubleClickCallback {
            isShowFilter(false)
            filterClicked(null,null)
            headClicked(womenSelectedImageView, womenImageView)
            LiveConfig.getLiveConfig()?.apply {
                if (default_live_profiles.isNullOrEmpty()) {
                    return@setNoDoubleClickCallback
                }
                // Index 0 is the men picture and index 1 the women picture, the same order
                // updateTeacherHead() uses. Without a second entry no picture is applied.
                default_live_profiles!!.getOrNull(1)?.let { resetTeacherUrl(it) }
            }
        }
        // Same flow as the default pictures, but the image comes from user_uploaded_live_profile.
        // Calling headClicked before the filter calls changes nothing, because the two touch
        // separate views.
        myselfImageView.setNoDoubleClickCallback {
            headClicked(myselfSelectedImageView, myselfImageView)
            isShowFilter(false)
            filterClicked(null,null)
            LiveConfig.getLiveConfig()?.apply {
                if (user_uploaded_live_profile.isNullOrEmpty()) {
                    return@setNoDoubleClickCallback
                }
                resetTeacherUrl(user_uploaded_live_profile!!)
            }
        }
        // The album opens in single-choice mode with 4 columns and a camera option. Only the first
        // result is uploaded, and an empty result uploads nothing.
        uploadImageView.setNoDoubleClickCallback {
            Album.image(this)
                .singleChoice()
                .columnCount(4)
                .camera(true)
                .widget(
                    Widget.newLightBuilder(this)
                        .title(getString(R.string.item_pick_album))
                        .statusBarColor(Color.WHITE)
                        .toolBarColor(Color.WHITE)
                        .build()
                )
                .onResult {
                    if (it.isNotEmpty()) {
                        mFileViewModel.uploadLiveImageFile(it[0].path.toFile())
                    }
                }
                .start()
        }
        // Each filter tile writes its code to the server and to LiveConfig, then switches the
        // preview. The codes are "0" normal, "1" cool, "9" grey, "4" throb and "6" morning, the
        // same mapping that updateFilter reads back.
        normalImageView.setNoDoubleClickCallback {
            filterClicked(normalSelectedImageView, normalImageView)
            mViewModel.updateLiveConfig(null, null, "0")
            LiveConfig.updateLiveConfig(null, null, "0")
            cameraManager.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineTypeNormal)
        }
        coolImageView.setNoDoubleClickCallback {
            filterClicked(coolSelectedImageView, coolImageView)
            mViewModel.updateLiveConfig(null, null, "1")
            LiveConfig.updateLiveConfig(null, null, "1")
            cameraManager.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineTypeCool)
        }
        greyImageView.setNoDoubleClickCallback {
            filterClicked(greySelectedImageView, greyImageView)
            mViewModel.updateLiveConfig(null, null, "9")
            LiveConfig.updateLiveConfig(null, null, "9")
            cameraManager.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineTypeSubash)
        }
        throbImageView.setNoDoubleClickCallback {
            filterClicked(throbSelectedImageView, throbImageView)
            mViewModel.updateLiveConfig(null, null, "4")
            LiveConfig.updateLiveConfig(null, null, "4")
            cameraManager.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineInciting)
        }
        morningImageView.setNoDoubleClickCallback {
            filterClicked(morningSelectedImageView, morningImageView)
            mViewModel.updateLiveConfig(null, null, "6")
            LiveConfig.updateLiveConfig(null, null, "6")
            cameraManager.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineMorning)
        }
    }

    /**
     * Turns the camera off on the server only if LiveConfig currently has it on. The local store
     * gets camera "0" and the picture in one call, while the server gets the picture in a separate
     * call.
     */
    private fun resetTeacherUrl(showImageUrl: String) {
        LiveConfig.getLiveConfig()?.let {
            if (it.isCameraOn()) {
                mViewModel.updateLiveConfig(0)
            }
        }
        LiveConfig.updateLiveConfig(
            "0",
            showImageUrl
        )
        mViewModel.updateLiveConfig(null, showImageUrl)
    }

    /**
     * Redraws the picture row from LiveConfig. The second default picture loads only if the list
     * has one, and the "myself" tile and label are hidden when nothing has been uploaded.
     */
    private fun updateTeacherHead() {
        LiveConfig.getLiveConfig()?.apply {
            if (!default_live_profiles.isNullOrEmpty()) {
                menImageView.loadUserIcon(default_live_profiles!![0])
                default_live_profiles!!.getOrNull(1)?.let { womenImageView.loadUserIcon(it) }
            }
            if (user_uploaded_live_profile.isNullOrEmpty()) {
                myselfImageView.beGone()
                myselfTextView.beGone()
            } else {
                myselfTextView.beVisible()
                myselfImageView.beVisible()
                myselfImageView.loadUserIcon(user_uploaded_live_profile)
            }
            // Each headClicked call resets every tile, so if several isXSelected checks are true
            // the last one wins. For example, men and myself both true ends with only myself
            // highlighted.
            if (isCameraOn()) headClicked(cameraSelectedImageView, cameraLayout)
            else {
                if (isMenSelected()) headClicked(menSelectedImageView, menImageView)
                if (isWomenSelected()) headClicked(womenSelectedImageView, womenImageView)
                if (isMyselfSelected()) headClicked(myselfSelectedImageView, myselfImageView)
            }
        }
    }

    /**
     * A profile_filter value outside the five known codes matches no branch, so the filter
     * highlight is left as it was.
     */
    private fun updateFilter() {
        LiveConfig.getLiveConfig()?.apply {
            when (profile_filter) {
                "0" -> filterClicked(normalSelectedImageView, normalImageView)
                "1" -> filterClicked(coolSelectedImageView, coolImageView)
                "9" -> filterClicked(greySelectedImageView, greyImageView)
                "4" -> filterClicked(throbSelectedImageView, throbImageView)
                "6" -> filterClicked(morningSelectedImageView, morningImageView)
            }
        }
    }

    /**
     * Selection is matched by view identity. Passing null for both arguments matches nothing, so
     * every filter tile is deselected and every check mark hidden.
     */
    private fun filterClicked(showView: View?, selectView: View?) {
        normalImageView.isSelected = normalImageView == selectView
        coolImageView.isSelected = coolImageView == selectView
        greyImageView.isSelected = greyImageView == selectView
        throbImageView.isSelected = throbImageView == selectView
        morningImageView.isSelected = morningImageView == selectView

        normalSelectedImageView.beVisibleIf(showView == normalSelectedImageView)
        coolSelectedImageView.beVisibleIf(showView == coolSelectedImageView)
        greySelectedImageView.beVisibleIf(showView == greySelectedImageView)
        throbSelectedImageView.beVisibleIf(showView == throbSelectedImageView)
        morningSelectedImageView.beVisibleIf(showView == morningSelectedImageView)
    }

    /**
     * Only the three picture tiles have check marks handled here. Choosing the camera hides all
     * three, and cameraSelectedImageView's own visibility is never set by this method, so the
     * camera highlight comes from cameraLayout.isSelected.
     */
    private fun headClicked(showView: View?, selectView: View?) {
        cameraLayout.isSelected = cameraLayout == selectView
        menImageView.isSelected = menImageView == selectView
        womenImageView.isSelected = womenImageView == selectView
        myselfImageView.isSelected = myselfImageView == selectView

        menSelectedImageView.beVisibleIf(showView == menSelectedImageView)
        womenSelectedImageView.beVisibleIf(showView == womenSelectedImageView)
        myselfSelectedImageView.beVisibleIf(showView == myselfSelectedImageView)
    }

    private fun adjustViewSize() {
        // Five equal tiles fit in the screen width after 60dp of margins. For example, on a
        // 1080-pixel-wide screen where 60dp is 180 px, each tile is (1080 - 180) / 5 = 180 px.
        val size = (DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dp2px(this, 60F)) / 5
        val borderSize = DisplayUtils.dp2px(this, 1F)
        cameraLayout.adjustSize(size, size)
        // The preview is inset by one 1dp border on every side, and the top and left margins place
        // it inside cameraLayout. With a 3 px border the preview is 174 px, leaving a 3 px frame
        // of cameraLayout showing.
        cameraView.adjustSize(size - 2 * borderSize, size - 2 * borderSize)
        cameraView.setMarginTop(borderSize)
        cameraView.setMarginLeft(borderSize)
        menImageView.adjustSize(size, size)
        womenImageView.adjustSize(size, size)
        myselfImageView.adjustSize(size, size)
        uploadImageView.adjustSize(size, size)
        cameraTextView.adjustWidth(size)
        menTextView.adjustWidth(size)
        womenTextView.adjustWidth(size)
        myselfTextView.adjustWidth(size)
        uploadTextViwe.adjustWidth(size)

        normalImageView.adjustSize(size, size)
        coolImageView.adjustSize(size, size)
        greyImageView.adjustSize(size, size)
        throbImageView.adjustSize(size, size)
        morningImageView.adjustSize(size, size)

        normalTextView.adjustSize(size, size)
        coolTextView.adjustSize(size, size)
        greyTextView.adjustSize(size, size)
        throbTextView.adjustSize(size, size)
        earlyTextView.adjustSize(size, size)
    }

    /**
     * Shows or hides the filter title, all five filter tiles and their labels together. It leaves
     * their selection state unchanged, which is why callers pair it with filterClicked or
     * updateFilter.
     */
    private fun isShowFilter(isShow: Boolean) {
        filterSetting.beVisibleIf(isShow)

        normalImageView.beVisibleIf(isShow)
        coolImageView.beVisibleIf(isShow)
        greyImageView.beVisibleIf(isShow)
        throbImageView.beVisibleIf(isShow)
        morningImageView.beVisibleIf(isShow)

        normalTextView.beVisibleIf(isShow)
        coolTextView.beVisibleIf(isShow)
        greyTextView.beVisibleIf(isShow)
        throbTextView.beVisibleIf(isShow)
        earlyTextView.beVisibleIf(isShow)
    }

    /**
     * Takes a String and does nothing. Kotlin chooses between this and the LiveConfigEntity
     * overload by the type of the LiveData being observed.
     */
    private fun handleLiveConfigSuccess(data: String?) {}
}
