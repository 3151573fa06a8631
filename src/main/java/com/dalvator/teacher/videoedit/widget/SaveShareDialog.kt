/*
 * Shows a share dialog whose taps go to callbacks set by the caller: the two share views pass a
 * platform value to onShareFunc and leave the dialog open, while the confirm and cancel buttons
 * run onEditFunc or onExitFunc and then dismiss it.
 */
package com.dalvator.teacher.videoedit.widget

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.dalvator.common.share.LocalShareHelper
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialog

class SaveShareDialog(context: Context) : BaseDialog(context, R.layout.dialog_share_video, R.style.CustomDialogStyle){

    /**
     * These are read only when a view is clicked, so they can be assigned at any time before that;
     * if one is null, its tap does nothing.
     */
    var onShareFunc: ((platform: LocalShareHelper.LocalSharePlatform)->Unit)? = null
    var onEditFunc: (()->Unit)? = null
    var onExitFunc: (()->Unit)? = null

    override fun initialize() {
        setCanceledOnTouchOutside(false)
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tvShareWx).setOnClickListener {
            onShareFunc?.invoke(LocalShareHelper.LocalSharePlatform.WEIXIN)
        }
        findViewById<TextView>(R.id.tvShareQQ).setOnClickListener {
            onShareFunc?.invoke(LocalShareHelper.LocalSharePlatform.QQ)
        }
        findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            onEditFunc?.invoke()
            dismiss()
        }
        findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            onExitFunc?.invoke()
            dismiss()
        }
    }

}
