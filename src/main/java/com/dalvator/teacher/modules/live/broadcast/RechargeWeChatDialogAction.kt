/*
 * Copies a teacher contact code to the clipboard, then shows an image dialog whose confirm button
 * finishes the broadcast activity.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.SingleImageDialog
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.teacher.R

class RechargeWeChatDialogAction constructor(private val activity: SCLiveBroadCastActivity) : () -> Unit {

    override fun invoke() {
        //复制老师微信号
        ClipboardUtils.copy51TeacherWXCode()
        SingleImageDialog(activity)
                .setImageRes(R.drawable.ic_recharge_teacher)
                .setSingleButtonClickListener("确定") {
                    // Confirming also ends the broadcast activity.
                    activity.finish()
                }.show()
    }

}
