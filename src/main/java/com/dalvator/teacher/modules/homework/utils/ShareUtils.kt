/*
 * Shows a dialog offering to share a saved homework image to WeChat, WeChat Moments or QQ through
 * ShareHelper. The inflated view and the dialog are each built lazily on first use and then
 * reused. showShareDialog rebinds the click handlers to the given file path before each show.
 */
package com.dalvator.teacher.modules.homework.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.share.MINE_SHARE_MEDIA
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.R

class ShareUtils(val mActivity: Activity, editFinished: () -> Unit) {

    internal val shareView: View by lazy {
        // Inflated with no parent, so the layout's root layout parameters are not applied.
        LayoutInflater.from(mActivity).inflate(R.layout.fragment_homework_correct_save,null)
    }

    private val shareDialog: MaterialDialog by lazy {
        MaterialDialog(mActivity).apply {
            customView(view = shareView)
            // This button is the only path that calls editFinished; the share buttons close the
            // dialog without it.
            positiveButton(text = "结束") {
                editFinished()
            }
            // Touching outside or pressing back cannot close the dialog.
            cancelOnTouchOutside(false)
            cancelable(false)
        }
    }

    /**
     * 显示dialog 并初始化dialog  布局加载监听事件
     */
    fun showShareDialog(filePath: String) {
        // Rebinding replaces the earlier listeners, so each share targets the latest filePath.
        initShareListener(shareView,filePath)
        shareDialog.show()
    }

    /**
     * 分享监听事件
     */
    private fun initShareListener(view: View,filePath: String) {
        val tvShareWx = view.findViewById<TextView>(R.id.tvShareWx)
        val tvShareWxCircle = view.findViewById<TextView>(R.id.tvShareWxCircle)
        val tvShareQQ = view.findViewById<TextView>(R.id.tvShareQQ)

        //分享图片
        tvShareWx.setNoDoubleClickCallback {
            //微信分享
            shareDialog.dismiss()
            // The dialog is closed before the share starts, and editFinished is not called.
            ShareHelper.share(mActivity, ShareInfo.newFileShareInfo(filePath), MINE_SHARE_MEDIA.WEIXIN)
        }
        tvShareWxCircle.setNoDoubleClickCallback {
            //微信朋友圈分享
            shareDialog.dismiss()
            ShareHelper.share(mActivity, ShareInfo.newFileShareInfo(filePath), MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        tvShareQQ.setNoDoubleClickCallback {
            shareDialog.dismiss()
            ShareHelper.share(mActivity, ShareInfo.newFileShareInfo(filePath), MINE_SHARE_MEDIA.QQ)
        }
    }
}
