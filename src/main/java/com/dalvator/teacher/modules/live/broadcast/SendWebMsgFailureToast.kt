/*
 * Shows a fixed toast saying a message failed and should be resent.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.utils.ToastUtils

object SendWebMsgFailureToast: () -> Unit {

    override fun invoke() {
        ToastUtils.showToast("消息发送失败，请重新发送")
    }
}
