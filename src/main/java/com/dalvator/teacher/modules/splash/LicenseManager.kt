/*
 * Gates use of the app on a one-time consent flag stored under the "access" key in KV. If the flag
 * is already set, the callback runs at once; otherwise a dialog that cannot be dismissed or
 * cancelled shows the agreement and privacy links. Agreeing saves the flag and then runs the
 * callback. Refusing turns the dialog into a five-second countdown that then finishes the
 * activity.
 */
package com.dalvator.teacher.modules.splash

import com.afollestad.materialdialogs.MaterialDialog
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object LicenseManager {

    /**
     * 用户协议,政策授权
     */
    fun checkLicense(activity: BaseActivity, accessCallback: () -> Unit) {
        // The flag defaults to false, so the dialog shows until someone agrees.
        if (KV.get("access", false)) {
            accessCallback()
        } else {
            MaterialDialog(activity).show {
                noAutoDismiss()
                cancelable(false)
                cancelOnTouchOutside(false)
                title(text = "温馨提示")
                message(text = "感谢您下载并使用示例学堂教师版，我们非常重视您的个人信息和隐私保护。<br/>"
                        + "为了更好的保障您的权益，请您仔细阅读<a href=\"http://www.vendor.example/app/contract.html\" >《软件许可协议》</a>和<a href=\"http://www.vendor.example/app/privacy.html\">《隐私政策》</a>的全部内容，同意并接受全部条款后开始使用我们的产品和服务。") {
                    // A tapped link opens in an H5 page, and any URL other than the privacy one
                    // gets the license title.
                    html { url ->
                        if (url == "http://www.vendor.example/app/privacy.html") {
                            Navigator.showH5Activity(activity,
                                    url, "隐私政策")
                        } else {
                            Navigator.showH5Activity(activity,
                                    url, "软件许可协议")
                        }
                    }
                }
                positiveButton(text = "同意并继续") {
                    dismiss()
                    // The flag is saved before the callback runs, so later checks skip the dialog.
                    KV.set("access", true)
                    accessCallback()
                }
                negativeButton(text = "不同意") { dialog ->

                    dialog.positiveButton(text = "")
                    activity.launch(Dispatchers.Main) {
                        // Cleared here, after the dialog has run its negative listeners: clearing
                        // the list while it runs them throws ConcurrentModificationException.
                        dialog.clearPositiveListeners()
                        dialog.clearNegativeListeners()
                        // The negative button counts down from 5 to 1, one second per step, for
                        // about five seconds in all.
                        for (i in 0 until 5) {
                            dialog.negativeButton(text = "${5 - i} 秒后自动退出")
                            delay(1 * 1000)
                        }
                        dialog.dismiss()
                        activity.finish()
                    }
                }
            }
        }
    }
}
