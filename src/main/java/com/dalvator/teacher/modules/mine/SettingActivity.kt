/*
 * Settings screen showing the app version with an upgrade marker, the masked phone number, and
 * entries for about, account cancellation, password change, cache clearing and logout. initialize
 * registers the view model observers before building the views, so logout results and failures
 * reach handleLogoutSuccess and handleFailure. Logout goes from a confirmation dialog to
 * mViewModel.logout(); its success opens the login screen, then closes this one and broadcasts a
 * logout notice after a delay.
 */
package com.dalvator.teacher.modules.mine

import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.platform.navigation.Navigator
import org.koin.android.viewmodel.ext.android.viewModel

class SettingActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_setting

    override fun enableSwipeBack(): Boolean = false

    /**
     * Resolved lazily through Koin; its failure and logoutSuccess streams drive the logout and
     * error handling below.
     */
    private val mViewModel by viewModel<TeacherInfoViewModel>()

    /**
     * Observers are registered before any click handler exists, so no logout can start before its
     * result is watched.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
    }

    private fun initView() {
        checkNewVersion()
        findViewById<TitleView>(R.id.titleView)
            .setOnBackClickListener {
                finish()
            }

        // Masks only 11-character numbers; any other length leaves the layout's own text.
        // Characters 3–6 become four stars, e.g. "13812345678" → "138****5678" (11 characters).
        if (LoginManager.phoneNumber.length == 11) {
            findViewById<TextView>(R.id.phoneNumberValue).text = LoginManager.phoneNumber.replaceRange(3, 7, "****").toString()
        }
        findViewById<LinearLayout>(R.id.aboutLayout)
            .setNoDoubleClickCallback {
                Navigator.showAboutUsActivity(this)
            }

        findViewById<LinearLayout>(R.id.cancelAccountLayout)
            .setNoDoubleClickCallback {
                Navigator.showH5Activity(this, RemoteConfig.destoryAccountUrl, "注销账户")
            }

        findViewById<TextView>(R.id.exitButton)
            .setNoDoubleClickCallback {
                // Only the OK action logs out: the toast appears at once, while navigation waits
                // for logoutSuccess to emit.
                TwoButtonDialog(this, "提示", "确定要退出当前账号吗？", "取消", "退出", okTextColor = R.color.color_red, onOk = {
                    mViewModel.logout()
                    ToastUtils.showToast("正在退出")
                })
            }

        findViewById<Layer>(R.id.clearCacheLayer)
            .setNoDoubleClickCallback {
                // Cancel does nothing; OK deletes the locally stored recorded videos through
                // LocalVideoManager.
                TwoButtonDialog(this, "确定清除缓存吗？", "清除后您将不能剪辑已经录制的视频(存放在本手机的视频)，但不会影响你的课程回放，您的学生仍然可以看到这些课的回放视频。", "取消", "确定清除", okTextColor = R.color.color_red, onCancel = {
                    //点击取消

                }, onOk = {
                    LocalVideoManager.deleteAllLiveRecordVideo()
                })
            }

        findViewById<LinearLayout>(R.id.changePasswordLayout)
            .setNoDoubleClickCallback {
                // Password change needs a login; it passes the stored phone number together with a
                // true flag.
                if (LoginManager.isLoggedIn()) {
                    Navigator.changePasswordActivity(this, LoginManager.phoneNumber, true)
                } else {
                    toast("你还没有登录哦，不能修改密码")
                }
            }
    }

    /**
     * Compares the installed versionCode with the remote currentVersionCode. A null upgradeInfo or
     * currentVersionCode leaves 0, which hides the marker for any positive versionCode. For
     * example, installed 120 and remote "125" gives 120 < 125, so the marker shows.
     */
    private fun checkNewVersion() {
        val upgradeInfo = RemoteConfig.upgradeInfo
        var currentVersionCode: Int = 0
        upgradeInfo?.let {
            currentVersionCode = it.currentVersionCode?.myToInt(0) ?: 0
        }
        val isNeedUpgrade = AppConfig.versionCode < currentVersionCode
        if (isNeedUpgrade) {
            findViewById<TextView>(R.id.versionNameTextView).text = "当前版本${AppConfig.versionName}"
            findViewById<TextView>(R.id.newTextView).beVisible()
        } else {
            // Debug builds add the build time on a second line, but only when no upgrade is
            // pending.
            if (AppConfig.isDebug) {
                findViewById<TextView>(R.id.versionNameTextView).text = "当前版本${AppConfig.versionName} \n编译于${AppConfig.buildTime}"
            } else {
                findViewById<TextView>(R.id.versionNameTextView).text = "当前版本${AppConfig.versionName}"
            }

            findViewById<TextView>(R.id.newTextView).beGone()
        }
    }


    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.logoutSuccess, ::handleLogoutSuccess)
    }


    /**
     * isSuccess is never read, so any emitted value triggers this. The login screen opens first.
     * After 500 ms on the main looper, this screen finishes and "KEY_LOGIN_OUT" is notified with
     * false.
     */
    private fun handleLogoutSuccess(isSuccess: Boolean?) {
        Navigator.showLoginActivity(this)
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            finish()
            ObservableManager.get().notify("KEY_LOGIN_OUT", false)
        }, 500)
    }

    /**
     * Runs the base handling first, then handleRequestFailure on the same failure.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }
}
