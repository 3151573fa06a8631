/*
 * Builds single-button notice dialogs on the given Activity with an empty title and the same
 * acknowledge label. Each function only constructs a SingleButtonDialog with fixed text or text
 * taken from RemoteConfig.
 */
package com.dalvator.teacher.utils

import android.app.Activity
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.teacher.common.remoteconfig.RemoteConfig

object SolidDialog {

    // 上传视频时长限制提示
    fun showUploadVideoLimit(activity: Activity) {
        // The minute limit in the message is read from RemoteConfig on every call.
        SingleButtonDialog(
            activity, "",
            "很抱歉，最大只能上传${RemoteConfig.maxCanUploadVideoDurationNote}分钟视频。",
            "我知道了"
        )
    }

    // 极速课模式和代缴通讯费冲突
    fun showFastCourseConflictDialog(
        activity: Activity,
        confirmCallback: (() -> Unit)? = null
    ) {
        SingleButtonDialog(
            activity,
            "",
            "极速课模式和代缴通讯费必须同时开启才可生效",
            "我知道了",
            onOk = confirmCallback
        )
    }

}
