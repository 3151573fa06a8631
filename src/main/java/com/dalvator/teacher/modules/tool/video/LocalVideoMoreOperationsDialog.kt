/*
 * Shows a bottom menu of video actions and reports the chosen action to the caller as an Int type
 * code. The caller creates it with getInstance, sets a handler with setOnMenuClicked, then shows
 * it. The isLocalType flag travels in the arguments Bundle and is read in onViewCreated. It picks
 * which of two menu groups and which upload or share entries are visible. Each item sends its code
 * to the handler and then dismisses the dialog.
 */
package com.dalvator.teacher.modules.tool.video

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.dialog_local_video_more_operations.*

//  更多（视频剪辑、重命名、保存到相册）
class LocalVideoMoreOperationsDialog : DialogFragment() {
    // Defaults to local; onViewCreated replaces it with the value from the arguments before the
    // views are set up.
    private var mIsLocalType = true
    // Stays null if setOnMenuClicked is never called; menu items then only dismiss the dialog.
    private var mHandlerMenuClicked: ((meauType: Int) -> Unit)? = null

    companion object {
        /**
         * Key for the mode flag in the fragment's arguments Bundle.
         */
        const val IS_LOCAL_TYPE = "is_local_type"
        /** 视频剪辑  */
        const val TYPE_OF_VIDEO_CLIP = 1
        /** 重命名  */
        const val TYPE_OF_VIDEO_RENAME = 2
        /** 保存到相册  */
        const val TYPE_OF_VIDEO_SAVE_TO_PHOTO = 3
        /** 删除  */
        const val TYPE_OF_VIDEO_DELETE = 4
        /** 上传服务器 */
        const val TYPE_OF_UPLOAD_SERVICE = 5
        /** 分享到微信 */
        const val TYPE_OF_SHARE_WX = 6
        /** 分享到朋友圈 */
        const val TYPE_OF_SHARE_WX_CIRCLE = 7
        /** 分享到QQ */
        const val TYPE_OF_SHARE_QQ_FRIEND = 8

        /**
         * The flag goes into the arguments Bundle rather than a field, so the fragment framework
         * keeps it when it recreates the fragment.
         */
        fun getInstance(isLocalType: Boolean = true): LocalVideoMoreOperationsDialog {
            val loginDialog = LocalVideoMoreOperationsDialog()
            val args = Bundle()
            args.putBoolean(IS_LOCAL_TYPE, isLocalType)
            loginDialog.arguments = args
            return loginDialog
        }
    }

    // Returns this so calls can chain, e.g. getInstance(false).setOnMenuClicked { …
    // }.showDialog(activity).
    fun setOnMenuClicked(onMenuClick: (meauType: Int) -> Unit): LocalVideoMoreOperationsDialog {
        mHandlerMenuClicked = onMenuClick
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_local_video_more_operations, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the arguments or the key are missing, this falls back to true, the local menu.
        mIsLocalType = arguments?.getBoolean(IS_LOCAL_TYPE, true)?:true
        initView()
        initListener()
    }

    // Local mode shows the local group plus the upload entry and hides the three share entries.
    // Otherwise it shows the service group and the share entries and hides upload.
    private fun initView() {
        if(mIsLocalType){
            serviceMenuContainerLayout.beGone()
            localMenuContainerLayout.beVisible()
            shareToWXLayout.beGone()
            yunLayout.beVisible()
            wxCircleLayout.beGone()
            qqLayout.beGone()
        }else{
            //本地专属功能
            serviceMenuContainerLayout.beVisible()
            localMenuContainerLayout.beGone()
            //云端共有功能
            shareToWXLayout.beVisible()
            yunLayout.beGone()
            wxCircleLayout.beVisible()
            qqLayout.beVisible()
        }
    }

    private fun initListener() {
        // Taps on the full-screen root outside the panel close the dialog. The empty handler on
        // menuContentView takes taps on the panel itself, so those taps do not reach the root.
        rootView.setNoDoubleClickCallback { dismiss() }
        menuContentView.setNoDoubleClickCallback { }
        cancelButton.setNoDoubleClickCallback { dismiss() }
        //上传服务器
        yunLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_UPLOAD_SERVICE)
            dismiss()
        }
        //视频剪辑
        videoClipLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_VIDEO_CLIP)
            dismiss()
        }
        //重命名
        renameLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_VIDEO_RENAME)
            dismiss()
        }
        // Both groups have their own rename and delete views, but each pair sends the same code,
        // so the handler needs no check on the mode.
        serviceVideoRenameLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_VIDEO_RENAME)
            dismiss()
        }
        //保存到相册
        saveToPhotoLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_VIDEO_SAVE_TO_PHOTO)
            dismiss()
        }
        //删除
        deleteLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_VIDEO_DELETE)
            dismiss()
        }
        serviceVideoDeleteLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_VIDEO_DELETE)
            dismiss()
        }

        //分享到微信
        shareToWXLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_SHARE_WX)
            dismiss()
        }
        //分享到朋友圈
        wxCircleLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_SHARE_WX_CIRCLE)
            dismiss()
        }
        //分享到QQ
        qqLayout.setNoDoubleClickCallback {
            mHandlerMenuClicked?.invoke(TYPE_OF_SHARE_QQ_FRIEND)
            dismiss()
        }
    }

    override fun onResume() {
        // In onResume the window gets a transparent background, no decor padding and MATCH_PARENT
        // size at the bottom. This lets rootView cover the whole screen and catch outside taps.
        val window = dialog!!.window
        window.setBackgroundDrawableResource(R.color.transparent)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        begin()
        super.onResume()
    }

    fun showDialog(activity: BaseActivity) {
        // Uses the activity's supportFragmentManager with the fixed tag "share".
        show(activity.supportFragmentManager, "share")
    }

    private fun begin() {
        if (context == null) return

    }

}
