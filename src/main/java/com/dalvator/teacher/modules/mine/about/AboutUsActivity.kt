/*
 * Shows the about screen with the installed version, links to the privacy policy and license
 * pages, and whether a newer version exists. initialize sets up the views, then the close button,
 * then compares the local version code with the remote config's upgrade info to set the version
 * status. Tapping the check-version row runs a live upgrade check that reports its result by
 * toast.
 */
package com.dalvator.teacher.modules.mine.about

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.R
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.core.constants.AppConsts
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_about_us.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 关于我们界面
 */
class AboutUsActivity : BaseActivity() {

    /**
     * Koin-provided view model passed to every AppUpgradeUtil created by the check-version row.
     */
    val remoteViewModel: RemoteConfigViewModel by viewModel()

    override fun initialize() {
        super.initialize()
        initView()
        initListener()
        checkNewVersion()
    }

    private fun initView() {
        titleTextView.text = getStringExt(R.string.about)
        versionTextView.text = "当前版本" + AppConfig.versionName

        checkVersionLinearLayout.setNoDoubleClickCallback {
            // Each tap builds a fresh checker; the first lambda toasts that the app is current,
            // the second toasts a network failure.
            AppUpgradeUtil(this, remoteViewModel, false, null, {
                toast("已是最新版本")
            }, {
                toast("请求失败请检查网络")
            }, false, false).checkUpgradeApp()
        }
        privacyTextView.setOnClickListener {
            Navigator.showH5Activity(this, AppConsts.privacyUrl, "隐私政策")
        }
        allowTextView.setOnClickListener {
            Navigator.showH5Activity(this, AppConsts.contractUrl, "软件许可协议")
        }
    }

    private fun checkNewVersion() {
        // Missing upgrade info or version code counts as 0, which hides the hint. For example,
        // local 10 against remote "12" shows it, while 12 against "12" does not.
        if (AppConfig.versionCode < (RemoteConfig.upgradeInfo?.currentVersionCode?.toInt() ?: 0)) {
            //有新版本
            versionNameTextView.text = "有新版本，请更新"
            newTextView.beVisible()
        } else {
            newTextView.beGone()
            //无新版本
            if (AppConfig.isDebug) {
                versionNameTextView.text = "当前版本" + AppConfig.versionName + " \n编译于" + AppConfig.buildTime
            } else {
                versionNameTextView.text = "当前已是最新版本"
            }
        }


    }

    private fun initListener() {
        closeBtn.setNoDoubleClickCallback {
            finish()
        }
    }

    override fun layoutId(): Int = R.layout.activity_about_us
}
