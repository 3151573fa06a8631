/*
 * Shows a dialog for choosing an avatar source: a live camera preview with a colour filter, one of
 * two preset images, or a user photo, each drawn as a row of square tiles. Construction inflates
 * the layout, sizes the window, binds views, wires listeners, sizes tiles, starts the camera and
 * then simulates a tap on the initial choice. Tap handlers keep the chosen position, filter and
 * file path in fields, and the dialog reports them through IOperationAction.selectAvatars after
 * closing. A GpuCameraManager tied to the given lifecycle drives the preview, and it is closed on
 * every exit path.
 */
package com.dalvator.teacher.modules.homework.mlayout

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import com.dalvator.teacher.modules.homework.camera.GpuCameraManager
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine.*
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GLTextureView

/**
 * selectAvatarsPosition uses the same codes as mSelectPosition (0 camera, 1 men, 2 women, 3
 * myself); any other value leaves every tile unselected. mFilePath seeds the myself tile, and
 * mFilter, when null, falls back to the normal filter.
 */
class SettingAvatarsDialog(val activity: FragmentActivity,
                           cancelable: Boolean = true,
                           val mOperationInterface: IOperationAction,
                           mFilter: SCCustomFilterDefine? = null,
                           selectAvatarsPosition: Int = 0,
                           val mFilePath: String?,
                           val mLifecycle: Lifecycle,
                           val cancelCallback: (() -> Unit)? = null,
                           val confirmCallback: () -> Unit) {
    /**
     * A back press or outside tap fires the cancel listener, which tells the caller and closes the
     * camera. This matches what the close button does, except that the close button also dismisses
     * explicitly.
     */
    private var mDialog: AlertDialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnCancelListener {
                // cameraManager is lateinit, but a cancel can only come after init has assigned it
                // in setupCamera.
                cancelCallback?.invoke()
                cameraManager.closeCamera()
            }
            .setOnDismissListener { }.create()

    private lateinit var cameraLayout: View
    private lateinit var cameraTextView: TextView
    private lateinit var cameraView: GLTextureView
    private lateinit var coolImageView: ImageView
    private lateinit var coolSelectedImageView: ImageView
    private lateinit var coolTextView: TextView
    private lateinit var earlyTextView: TextView
    private lateinit var filterSetting: View
    private lateinit var greyImageView: ImageView
    private lateinit var greySelectedImageView: ImageView
    private lateinit var greyTextView: TextView
    private lateinit var menImageView: ImageView
    private lateinit var menSelectedImageView: ImageView
    private lateinit var menTextView: TextView
    private lateinit var morningImageView: ImageView
    private lateinit var morningSelectedImageView: ImageView
    private lateinit var myselfImageView: ImageView
    private lateinit var myselfSelectedImageView: ImageView
    private lateinit var myselfTextView: TextView
    private lateinit var normalImageView: ImageView
    private lateinit var normalSelectedImageView: ImageView
    private lateinit var normalTextView: TextView
    private lateinit var throbImageView: ImageView
    private lateinit var throbSelectedImageView: ImageView
    private lateinit var throbTextView: TextView
    private lateinit var uploadImageView: ImageView
    private lateinit var uploadTextViwe: TextView
    private lateinit var womenImageView: ImageView
    private lateinit var womenSelectedImageView: ImageView
    private lateinit var womenTextView: TextView
    private lateinit var closeButton: ImageView
    private lateinit var cameraSelectedImageView: ImageView
    private lateinit var confirmButton: AppCompatButton

    /**
     * Index of the chosen source that confirm() reports: 0 camera, 1 men, 2 women, 3 myself.
     */
    private var mSelectPosition = 0
    /**
     * Only the filter tile handlers change this, so it outlives switches to the image tiles and is
     * reapplied whenever the camera tile is tapped again.
     */
    private var mSelectFilter: SCCustomFilterDefine = SCCustomFilterDefineTypeNormal
    /**
     * Path of the user photo, which changes after construction only through setMyselfFilePath.
     */
    private var mSelectFilePath: String? = null
    /**
     * Window width in pixels. adjustViewSize derives every tile size from it, so it must be set
     * before that call.
     */
    private var mDialogWidth: Int = 0
    private lateinit var cameraManager: GpuCameraManager

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_avatars_seting, null)
        activity.setupDialogStuff(view, mDialog, cancelable = cancelable)
        mSelectFilter = mFilter ?: SCCustomFilterDefineTypeNormal
        mSelectFilePath = mFilePath
        // Example: at density 2, 340dp is 680px. On a 600px wide screen the check below applies
        // and the width becomes 600 - 60 = 540px.
        mDialogWidth = DisplayUtils.dp2px(activity, 340F)
        //如果屏幕小于340 设置dialog的宽度为屏幕宽度减去30
        if (DisplayUtils.getScreenWidthPixels(activity) < mDialogWidth) {
            mDialogWidth = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dp2px(activity, 30F)
            Logger.d("mDialogWidth =  " + mDialogWidth)
        }
        // Window attributes are read, changed and written back as a whole. With no window, the
        // width and background steps are skipped.
        var params: WindowManager.LayoutParams? = null
        if (mDialog.window != null) {
            params = mDialog.window!!.attributes
        }
        if (params != null) {
            params.width = mDialogWidth
        }
        if (mDialog.window != null) {
            mDialog.window!!.attributes = params
        }
        if (mDialog.window != null) {
            mDialog.window!!.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        }
        // This order matters: views must be bound before listeners and sizes use them, and
        // setupCamera must run before the simulated tap, because the camera handler calls
        // cameraManager.switchFilter.
        bindView(view)
        initListener()
        adjustViewSize()
        setupCamera()
        // The simulated tap runs the same handler a user tap would, so the initial tile, the
        // filter row and mSelectPosition all come out consistent.
        if (selectAvatarsPosition == 0) {
            cameraView.callOnClick()
        } else if (selectAvatarsPosition == 1) {
            menImageView.callOnClick()
        } else if (selectAvatarsPosition == 2) {
            womenImageView.callOnClick()
        } else if (selectAvatarsPosition == 3) {
            myselfImageView.callOnClick()
        }
        // Visibility is set after the simulated tap. When position 3 is requested with no path,
        // the myself tile is selected first and then hidden.
        if (mSelectFilePath.isNullOrEmpty()) {
            myselfImageView.beGone()
            myselfSelectedImageView.beGone()
            myselfTextView.beGone()
        } else {
            myselfImageView.beVisible()
            myselfTextView.beVisible()
            myselfImageView.loadFromUrl(mSelectFilePath)
        }

    }

    /**
     * Forwards to the underlying AlertDialog.
     */
    fun isShowing() = mDialog.isShowing

    /**
     * The camera closes before the window goes away, so the preview does not outlive the dialog.
     * confirm() and the close button both end here.
     */
    fun dismiss() {
        cameraManager.closeCamera()
        mDialog.dismiss()
    }

    /**
     * Every lateinit view field is assigned here. Any use before bindView runs throws
     * UninitializedPropertyAccessException.
     */
    private fun bindView(view: View) {
        cameraLayout = view.findViewById<View>(R.id.cameraLayout)
        cameraTextView = view.findViewById<TextView>(R.id.cameraTextView)
        // The id is looked up as a plain View and then cast. If the layout's cameraView is not a
        // GLTextureView, this throws ClassCastException.
        cameraView = view.findViewById<View>(R.id.cameraView) as GLTextureView
        coolImageView = view.findViewById<ImageView>(R.id.coolImageView)
        coolSelectedImageView = view.findViewById<ImageView>(R.id.coolSelectedImageView)
        coolTextView = view.findViewById<TextView>(R.id.coolTextView)
        earlyTextView = view.findViewById<TextView>(R.id.earlyTextView)
        filterSetting = view.findViewById<View>(R.id.filterSetting)
        greyImageView = view.findViewById<ImageView>(R.id.greyImageView)
        greySelectedImageView = view.findViewById<ImageView>(R.id.greySelectedImageView)
        greyTextView = view.findViewById<TextView>(R.id.greyTextView)
        menImageView = view.findViewById<ImageView>(R.id.menImageView)
        menSelectedImageView = view.findViewById<ImageView>(R.id.menSelectedImageView)
        menTextView = view.findViewById<TextView>(R.id.menTextView)
        morningImageView = view.findViewById<ImageView>(R.id.morningImageView)
        morningSelectedImageView = view.findViewById<ImageView>(R.id.morningSelectedImageView)
        myselfImageView = view.findViewById<ImageView>(R.id.myselfImageView)
        myselfSelectedImageView = view.findViewById<ImageView>(R.id.myselfSelectedImageView)
        myselfTextView = view.findViewById<TextView>(R.id.myselfTextView)
        normalImageView = view.findViewById<ImageView>(R.id.normalImageView)
        normalSelectedImageView = view.findViewById<ImageView>(R.id.normalSelectedImageView)
        normalTextView = view.findViewById<TextView>(R.id.normalTextView)
        throbImageView = view.findViewById<ImageView>(R.id.throbImageView)
        throbSelectedImageView = view.findViewById<ImageView>(R.id.throbSelectedImageView)
        throbTextView = view.findViewById<TextView>(R.id.throbTextView)
        uploadImageView = view.findViewById<ImageView>(R.id.uploadImageView)
        uploadTextViwe = view.findViewById<TextView>(R.id.uploadTextViwe)
        womenImageView = view.findViewById<ImageView>(R.id.womenImageView)
        womenSelectedImageView = view.findViewById<ImageView>(R.id.womenSelectedImageView)
        womenTextView = view.findViewById<TextView>(R.id.womenTextView)
        closeButton = view.findViewById<ImageView>(R.id.closeButton)
        cameraSelectedImageView = view.findViewById<ImageView>(R.id.cameraSelectedImageView)
        confirmButton = view.findViewById<AppCompatButton>(R.id.confirmButton)
    }

    /**
     * Head tile handlers store mSelectPosition and show or hide the filter row. Filter tile
     * handlers store mSelectFilter and push it to the camera immediately.
     */
    private fun initListener() {
        closeButton.setNoDoubleClickCallback {
            cancelCallback?.invoke()
            dismiss()
        }
        // The camera tile applies the remembered filter to the preview and highlights its tile.
        // For a filter value not listed below, the filter tiles keep whatever selection state they
        // already had.
        cameraView.setNoDoubleClickCallback {
            isShowFilter(true)
            headClicked(cameraSelectedImageView, cameraLayout)
            mSelectPosition = 0
            cameraManager.switchFilter(mSelectFilter)
            when (mSelectFilter) {
                SCCustomFilterDefineTypeNormal -> {
                    //正常
                    filterClicked(normalSelectedImageView, normalImageView)
                }
                SCCustomFilterDefineTypeCool -> {
                    //冷色系
                    filterClicked(coolSelectedImageView, coolImageView)

                }
                SCCustomFilterDefineTypeSubash -> {
                    //灰色
                    filterClicked(greySelectedImageView, greyImageView)

                }
                SCCustomFilterDefineInciting -> {
                    filterClicked(throbSelectedImageView, throbImageView)
                }
                SCCustomFilterDefineMorning -> {
                    filterClicked(morningSelectedImageView, morningImageView)
                }
                else -> {
                }
            }
        }
        // Picking a preset image hides the filter row and clears filter highlights, but keeps
        // mSelectFilter, so returning to the camera restores it.
        menImageView.setNoDoubleClickCallback {
            isShowFilter(false)
            filterClicked(null, null)
            headClicked(menSelectedImageView, menImageView)
            mSelectPosition = 1
        }
        womenImageView.setNoDoubleClickCallback {
            isShowFilter(false)
            filterClicked(null, null)
            headClicked(womenSelectedImageView, womenImageView)
            mSelectPosition = 2
        }
        myselfImageView.setNoDoubleClickCallback {
            headClicked(myselfSelectedImageView, myselfImageView)
            isShowFilter(false)
            filterClicked(null, null)
            mSelectPosition = 3
        }
        // Only asks the host to pick a photo. The result comes back later through
        // setMyselfFilePath, which also selects the myself tile.
        uploadImageView.setNoDoubleClickCallback {
            mOperationInterface.selectPhoto()
        }
        normalImageView.setNoDoubleClickCallback {
            filterClicked(normalSelectedImageView, normalImageView)
            cameraManager.switchFilter(SCCustomFilterDefineTypeNormal)
            mSelectFilter = SCCustomFilterDefineTypeNormal
        }
        coolImageView.setNoDoubleClickCallback {
            filterClicked(coolSelectedImageView, coolImageView)
            cameraManager.switchFilter(SCCustomFilterDefineTypeCool)
            mSelectFilter = SCCustomFilterDefineTypeCool

        }
        greyImageView.setNoDoubleClickCallback {
            filterClicked(greySelectedImageView, greyImageView)
            cameraManager.switchFilter(SCCustomFilterDefineTypeSubash)
            mSelectFilter = SCCustomFilterDefineTypeSubash

        }
        throbImageView.setNoDoubleClickCallback {
            filterClicked(throbSelectedImageView, throbImageView)
            cameraManager.switchFilter(SCCustomFilterDefineInciting)
            mSelectFilter = SCCustomFilterDefineInciting

        }
        morningImageView.setNoDoubleClickCallback {
            filterClicked(morningSelectedImageView, morningImageView)
            cameraManager.switchFilter(SCCustomFilterDefineMorning)
            mSelectFilter = SCCustomFilterDefineMorning

        }
        // No dismiss here; confirm() performs it before posting the result.
        confirmButton.setNoDoubleClickCallback {
            confirm()
        }
    }


    /**
     * mLifecycle gets cameraManager as an observer, so it follows the host lifecycle. The preview
     * starts as soon as the dialog is built, before show.
     */
    private fun setupCamera() {
        cameraManager = GpuCameraManager(activity)
        cameraManager.setRenderView(activity, cameraView)
        cameraManager.lifecycleOwner = activity
        mLifecycle.addObserver(cameraManager)
        openSmallCamera()
    }

    private fun openSmallCamera() {
        cameraManager.openSmallCamera()
    }

    /**
     * Radio-style update: a tile is selected, and its marker visible, only if it is the one
     * passed. Passing nulls clears all five filter tiles.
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
     * Same radio pattern for the head row. Markers are toggled only for the men, women and myself
     * tiles, and cameraLayout takes only the selected state.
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

    /**
     * 计算大小
     * 总长宽为 340 减去60为边框内容
     */
    private fun adjustViewSize() {
        //单个View的宽高 = （dialogWidth - 60） / 5
        val width = (mDialogWidth - DisplayUtils.dp2px(activity, 60F)) / 5
        // The preview shrinks by one border on each side and is shifted by one border, so it fits
        // inside cameraLayout's frame.
        val border = DisplayUtils.dp2px(activity, 1F)
        cameraLayout.adjustSize(width, width)
        cameraView.adjustSize(width - border * 2, width - border * 2)
        cameraView.setMarginTop(border)
        cameraView.setMarginLeft(border)
        menImageView.adjustSize(width, width)
        womenImageView.adjustSize(width, width)
        myselfImageView.adjustSize(width, width)
        uploadImageView.adjustSize(width, width)

        cameraTextView.adjustWidth(width)
        menTextView.adjustWidth(width)
        womenTextView.adjustWidth(width)
        myselfTextView.adjustWidth(width)
        uploadTextViwe.adjustWidth(width)

        normalImageView.adjustSize(width, width)
        coolImageView.adjustSize(width, width)
        greyImageView.adjustSize(width, width)
        throbImageView.adjustSize(width, width)
        morningImageView.adjustSize(width, width)

        normalTextView.adjustSize(width, width)
        coolTextView.adjustSize(width, width)
        greyTextView.adjustSize(width, width)
        throbTextView.adjustSize(width, width)
        earlyTextView.adjustSize(width, width)

    }

    /**
     * Shows or hides the filter container together with every filter tile and its label, so none
     * of them stays visible on its own when a preset image is chosen.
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
     * Ignored while the dialog is not showing, so a photo returned after the dialog closed changes
     * nothing. Otherwise it stores the path, shows the tile and selects it as position 3.
     */
    fun setMyselfFilePath(filePath: String) {
        if (mDialog.isShowing) {
            mSelectFilePath = filePath
            myselfImageView.loadFromUrl(filePath)
            myselfImageView.beVisible()
            myselfTextView.beVisible()
            myselfImageView.callOnClick()
        }
    }

    /**
     * Dismisses first, which closes the camera, and then reports after 200 ms on the main thread.
     * The fields are read when the posted block runs, and nothing in the dialog changes them after
     * dismiss.
     */
    private fun confirm() {
        dismiss()
        Handler(Looper.getMainLooper()).postDelayed({
            mOperationInterface.selectAvatars(mSelectPosition, mSelectFilter, mSelectFilePath)
        }, 200L)
    }
}
