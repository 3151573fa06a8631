/*
 * Runs the launch screen: it sizes the splash art, asks for storage permission, initialises app
 * services, checks the licence and the network, asks for the remote upgrade config, and then opens
 * the next screen. Control moves from initialize to checkPermission, then allReadyInto, then the
 * NetworkMonitor callback, then checkAppUpgrade. Upgrade results come back through LiveData
 * observers. Every non-forced path ends in beginToJump, and the mIsBeginToJump flag lets only the
 * first caller navigate. mIsShowMain is set from the launch intent in beforeOnCreate and is read
 * at the end to pick the main screen or the file-input screen.
 */
package com.dalvator.teacher.modules.splash

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import cn.infir.android.ktx.core.view.modifySize
import cn.infir.android.ktx.core.view.setMarginLeft
import cn.infir.android.ktx.core.view.setMarginTop
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.MyProgressDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.dialog.UpgradeAppDialog
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.http.NetworkMonitor
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.APKUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.PingMaker
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.common.download.ApkDownloadHelper
import com.dalvator.teacher.common.download.ProgressDownloadListener
import com.dalvator.teacher.common.remoteconfig.OrgConfigManagement
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.core.config.BuglyConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.login.LoginViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.DomainManager
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 闪屏页
 */
class SplashActivity : BaseActivity() {

    /**
     * Used only to call loginByToken for a user who is already logged in once permissions are
     * granted.
     */
    private val mViewModel by viewModel<LoginViewModel>()

    //记录开始loadPage 的请求时间 减去2S 开始做跳转处理判断
    private var mRequestLoginTime: Long = System.currentTimeMillis()

    /**
     * 获取多张图片有没有显示主页面--这个界面既能显示主页面也能显示 文件选择处理页
     */
    private var mIsShowMain: Boolean = true

    //是否已经跳转进入
    private var mIsBeginToJump = false

    /**
     * Its mUpgradeStatus and checkAppUpgradeFailure LiveData are observed in initViewModel, and
     * getRemoteConfig in checkAppUpgrade starts the request.
     */
    private val mRemoteConfigVM by viewModel<RemoteConfigViewModel>()

    /**
     * Every delayed navigation runnable is posted here, so onDestroy can cancel them all with one
     * removeCallbacksAndMessages call.
     */
    private val mSplashHandler = Handler(Looper.getMainLooper())

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Share intents (SEND and SEND_MULTIPLE) send the user to the file-input screen. A VIEW
        // intent leads to the main screen only when its scheme equals the open_install_app_key
        // string, and any other action leads to the main screen.
        when (intent.action) {
            "android.intent.action.SEND" -> //分享一个文件
                mIsShowMain = false
            "android.intent.action.VIEW" ->
                //外部文件选择
                mIsShowMain = intent.scheme == getString(R.string.open_install_app_key)
            "android.intent.action.SEND_MULTIPLE" ->
                //分享多个文件
                mIsShowMain = false
            else -> mIsShowMain = true
        }
    }

    override fun layoutId(): Int = R.layout.activity_splash

    override fun initialize() {
        super.initialize()
        // A non-root splash started again from the launcher with MAIN finishes before any setup
        // runs, so the existing task shows instead of a second startup flow.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && action == Intent.ACTION_MAIN
            ) {
                finish()
                return
            }
        }
        initViewModel()
        checkPermission()
        // The minimum display time counts from here, after the permission check has started, and
        // beginToJump measures elapsed time against this value.
        mRequestLoginTime = System.currentTimeMillis()
        initConfigImage()
    }

    /**
     * 确保这个背景图按照1.533比例完好展示出来
     */
    private fun initConfigImage() {
        // The config is reloaded first so the two URLs read next are current.
        OrgConfigManagement.reloadConfig()
        val splashBackgroundImageUrl = OrgConfigManagement.splashBackgroundImageUrl
        val splashLogoImageUrl = OrgConfigManagement.splashLogoImageUrl
        val screenHeightPixels = DisplayUtils.getScreenHeightPixels(applicationContext)
        //底部80dp预留给logo的位置。其它部分显示长方形的图片
        //80dp转成Px
        val bottom = DisplayUtils.dp2px(applicationContext, 80f)
        // Worked example: a screen of 1080x2340 px at density 3 gives bottom = 240 and newHeight =
        // 2100. Because 2100/1080 ≈ 1.94 exceeds 1.533, height = (1080*1.5333).toInt() = 1656 and
        // the top margin = (2100-1656)/2 = 222.
        var newHeight = screenHeightPixels - bottom
        val screenWidthPixels = DisplayUtils.getScreenWidthPixels(applicationContext)
        var newWidth = screenWidthPixels
        //高宽比=1150/750
        val heightWidthScale = 1150.0 / 750.0
        //判断，背景图片的画布还没铺完，屏幕高度已经触顶了
        if (newHeight.toDouble() / newWidth > heightWidthScale) {
            //按宽度计算高度，上下居中
            val height = (newWidth * heightWidthScale).toInt()
            newHeight = height
            appSplashImg.setMarginTop((screenHeightPixels - bottom - height) / 2)
        } else {
            //按高度计算宽度，左右居中
            val width = (newHeight / heightWidthScale).toInt()
            newWidth = width
            // This branch fires when the free area is relatively wider than 750:1150. The width is
            // then derived from the height, and the image is centred horizontally.
            appSplashImg.setMarginLeft((screenWidthPixels - width) / 2)
        }
        appSplashImg.modifySize(newWidth, newHeight)
        // A null or empty URL falls back to the bundled drawable, and the logo below follows the
        // same rule.
        if (!splashBackgroundImageUrl.isNullOrEmpty()) {
            appSplashImg.loadFromUrl(splashBackgroundImageUrl)
        } else {
            appSplashImg.setImageResource(R.drawable.bg_launch_app)
        }

        if (!splashLogoImageUrl.isNullOrEmpty()) {
            appIconImageView.loadFromUrl(splashLogoImageUrl)
        } else {
            appIconImageView.setImageResource(R.drawable.launch_logo)
        }
    }

    /**
     *  注册 LiveDate 绑定
     */
    fun initViewModel() {
        //用户监控
        mViewModel.run {

        }
        // Both observers feed beginToJump unless a forced upgrade is reported, and that case shows
        // the upgrade dialog instead.
        mRemoteConfigVM.run {
            observe(this.mUpgradeStatus, ::handleUpgradeStatus)
            observe(this.checkAppUpgradeFailure, ::handleUpgradeFailure)
        }
    }

    /**
     * 处理升级结果
     */
    private fun handleUpgradeStatus(result: Pair<Boolean, Boolean>?) {
        //true表示有更新，false表示不需要更新,is_forced_upgrade 是否需要强制升级
        result?.let {
            // In the Pair, first means an update exists and second means it is forced. A null
            // result is treated like a failed check and navigates on.
            if (result.first) {
                //有可用更新
                Logger.d("开屏页检查更新 有新版本")
                doUpgrade(result.second)
            } else {
                //没有可用版本 不需要升级
                Logger.d("开屏页检查更新 没有新版本 不需要升级")
                beginToJump()
            }
        } ?: run {//检查失败

            beginToJump()
        }

    }

    /**
     * A failed upgrade check does not block startup, and navigation proceeds as if no update
     * existed.
     */
    private fun handleUpgradeFailure(it: Failure) {
        Logger.d("开屏页检查更新失败")
        beginToJump()

    }

    private fun doUpgrade(isForcedUpgrade: Boolean) {
        // A non-forced update shows no dialog here and just continues into the app.
        if (isForcedUpgrade) { //需要强制升级
            showUpgradeAppDialog(isForcedUpgrade)
            Logger.d("开屏页检查更新 需要强制升级")
        } else { //不需要强制升级
            Logger.d("开屏页检查更新 不需要强制升级")
            beginToJump()
        }
    }

    /**
     * 开始跳转
     */
    private fun beginToJump() {
        // beginToJump can be reached from the fallback runnable, the upgrade result, the failure
        // observer and the download-error dialog. This flag makes sure only the first of those
        // calls navigates.
        if (mIsBeginToJump == true) {
            Logger.d("已经跳转过了 return")
            return
        } else {
            mIsBeginToJump = true
        }
        Logger.d("开始跳转")
        Logger.d("isSaveSelectOrg = ${LoginManager.isSaveSelectOrg()}")
        // 已经登录过并且选过组织--进入的页面就应该是home
        if (LoginManager.isLoggedIn() && LoginManager.isSaveSelectOrg()) {
            val diffTime: Long = System.currentTimeMillis() - mRequestLoginTime
            if (diffTime >= BETWEEN_TIME) {
                // The network monitor is unbound before leaving the screen on every navigation
                // path, so its callback cannot fire again and restart the upgrade check.
                NetworkMonitor.unBind()
                showRealActivity()
                finish()
            } else {
                val runnable = Runnable {
                    NetworkMonitor.unBind()
                    showRealActivity()
                    finish()
                }
                val leftTime = BETWEEN_TIME - diffTime
                if (leftTime > 0) {
                    mSplashHandler.postDelayed(runnable, leftTime)
                } else {
                    mSplashHandler.post(runnable)
                }
            }
        } else {
            NetworkMonitor.unBind()
            Navigator.showLoginActivity(this)
            finish()
            Logger.d("start to showLoginActivity ")
        }
    }

    /**
     * 显示App的升级提醒对话框
     */
    private fun showUpgradeAppDialog(isForcedUpgrade: Boolean) {
        // Nothing is shown when RemoteConfig.upgradeInfo is null or carries no APK URL.
        RemoteConfig.upgradeInfo?.run {
            val message = this.upgradeContent.content ?: ""
            // A forced upgrade makes the dialog non-cancelable and turns the left button into an
            // exit button whose cancel action finishes the activity.
            val isCancelAble = !isForcedUpgrade
            val leftButtonText: Int =
                if (isCancelAble) R.string.dialog_left_button_text else R.string.dialog_left_button_exit_text
            val apkUrl = this.upgradeContent.apkUrl
            if (apkUrl.isNullOrEmpty()) {
                return
            }
            // The flag is set before the dialog appears, so the two-second fallback runnable from
            // checkAppUpgrade returns early and does not navigate away from the dialog.
            mIsBeginToJump = true
            UpgradeAppDialog(this@SplashActivity, message, getString(leftButtonText),
                cancelable = isCancelAble,
                onCancel = {
                    if (isForcedUpgrade) {
                        NetworkMonitor.unBind()
                        finish()
                    }
                },
                onOk = {
                    downloadApk(isForcedUpgrade, apkUrl, isForcedUpgrade)
                })
        }
    }

    private fun downloadApk(isForcedUpgrade: Boolean, downloadUrl: String, forcedUpgrade: Boolean) {
        // The progress dialog cannot be cancelled, so the user waits until completion or error
        // dismisses it.
        val dialog = HorizontalProgressDialog(this, cancelable = false)
        val createTask = ApkDownloadHelper.createTask(downloadUrl)
        // On completion the downloaded file is handed to APKUtils.installApk. On error a dialog
        // offers a retry, which calls this method again with the same arguments, or cancel, which
        // exits for a forced upgrade and otherwise continues startup. Progress is shown as a
        // percentage, so 5 MB of 20 MB gives 25.
        DownloadTask.enqueue(
            arrayOf(createTask),
            ProgressDownloadListener(
                startCallBack = {
                },
                completedCallBack = {
                    dialog.dismiss()
                    APKUtils.installApk(this, createTask.file!!, forcedUpgrade)
                },
                errorCallBack = {
                    Logger.d("AppUpgradeUtil  下载apk失败")
                    dialog.dismiss()
                    TwoButtonDialog(this, title = "", message = "下载失败请重试",
                        cancelText = isForcedUpgrade.switch("退出", "取消"),
                        okText = "重试",
                        onCancel = {
                            if (isForcedUpgrade) {
                                finish()
                            } else {
                                beginToJump()
                            }
                        },
                        onOk = {
                            downloadApk(
                                isForcedUpgrade,
                                downloadUrl = downloadUrl,
                                forcedUpgrade = forcedUpgrade
                            )
                        })
                },
                progressCallback = { currentOffset, totalLength ->
                    dialog.setProgress((currentOffset.toFloat() / totalLength.toFloat() * 100).toInt())
                })
        )
    }

    /**
     * 检查升级
     */
    private fun checkAppUpgrade() {
        // This fallback navigates after BETWEEN_TIME even if the config request has not answered,
        // and whichever of the two reaches beginToJump first wins.
        val task = Runnable {
            Logger.d("开屏页面停留了三秒钟开始进入主页面")
            beginToJump()
        }
        mSplashHandler.postDelayed(task, BETWEEN_TIME)
        Logger.d("开屏页开始检查版本升级")
        mRemoteConfigVM.getRemoteConfig()
    }

    /**
     * BETWEEN_TIME is in milliseconds and serves both as the minimum display time and as the
     * fallback delay. REQUEST_CODE_SETTING identifies the return from system settings in
     * onActivityResult.
     */
    companion object {
        /**
         * 跳转页的停留时间
         */
        const val BETWEEN_TIME = 2000L

        /**
         * Request Code for set permission
         */
        const val REQUEST_CODE_SETTING = 10001
    }
    /**
     * 校验权限
     */
    private fun checkPermission() {
        Logger.d("闪屏页面开始请求权限")
        // With storage already granted, setup continues straight away. Otherwise a denial shows a
        // dialog that names each denied permission, and it either exits or opens system settings.
        if (AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            allReadyInto()
        } else {
            AndPermission.with(this@SplashActivity)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted { _ ->
                    Logger.d("闪屏页面有权限")
                    allReadyInto()
                }.onDenied { permissions ->
                    Logger.d("闪屏页面没有权限")
                    val text = StringBuilder()
                    text.append("未授予")
                    val permissionNames: List<String> =
                        Permission.transformText(baseContext, permissions)
                    for (name in permissionNames) {
                        text.append("【").append(name).append("】")
                    }
                    text.append("权限").append("\n")
                    text.append("请到系统设置的【应用管理】-【权限管理】里面找到51好课堂，开启对应权限后，再进入使用完整功能。")
                    TwoButtonDialog(this@SplashActivity, message = text.toString(),
                        onCancel = {
                            Logger.d("闪屏页面没有权限退出应用")
                            finish()
                        },
                        onOk = {
                            setPermission()
                            Logger.d("闪屏页面没有权限去设置设置权限")
                        })
                }
                .start()
        }
    }

    /**
     * 去设置权限
     */
    private fun setPermission() {
        // The settings screen is started for a result, so when the user returns, onActivityResult
        // runs checkPermission again.
        AndPermission.with(this)
            .runtime()
            .setting()
            .start(REQUEST_CODE_SETTING)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The permission check is repeated after settings regardless of resultCode, so granting
        // there continues startup and denying shows the dialog again.
        if (requestCode == REQUEST_CODE_SETTING) {
            checkPermission()
        }
    }

    /**
     * 权限通过做的事情
     */
    private fun allReadyInto() {
        // The logger is initialised first so that later steps can log to the log directory.
        // LoginManager.init must come before BuglyConfig and loginByToken, because both read
        // LoginManager.userId.
        Logger.init(baseContext, "DalvaTorSCTeacher", FileUtils.getLoggerDir())
        LoginManager.init()
        AppConfig.init(DalvaTorApplication.getInstance())
        initWithSplashImg()
        BuglyConfig.init(DalvaTorApplication.getInstance(), LoginManager.userId)
        NetworkMonitor.unBind()
        DomainManager.loadLocalIp()
        if (LoginManager.isLoggedIn() == true) {
            mViewModel.loginByToken(
                LoginManager.phoneNumber,
                LoginManager.userId,
                LoginManager.userToken
            )
        }
        Logger.d("NetworkMonitor start  ")
        Logger.d("userid:=" + LoginManager.userId)
        //验证
        LicenseManager.checkLicense(this@SplashActivity) {
            // 初始化网络状态监听
            NetworkMonitor.init { realNet ->
                Logger.d("NetworkMonitor realNet:" + realNet)
                // With a real connection the upgrade check starts directly. Without one, the
                // default IP is pinged on the IO dispatcher.
                if (realNet) {
                    checkAppUpgrade()
                } else {
                    // 没网的时候先 ping 默认 IP
                    val pingIpResult = withContext(Dispatchers.IO) {
                        // withTimeoutOrNull returns null after 2000 ms, so the `!= true` test
                        // below treats both a timeout and a false ping as failure.
                        val pingIpResult = withTimeoutOrNull(2000) {
                            PingMaker.ping(DomainManager.defaultIp)
                        }
                        Logger.d("pingIpResult:" + pingIpResult)
                        pingIpResult
                    }
                    if (pingIpResult != true) {
                        // On failure the user can exit or open the customer-service dialog, and
                        // return@init ends this callback without checking for upgrades.
                        TwoButtonDialog(this@SplashActivity,
                            title = "",
                            message = "网络连接失败，请检查网络状态",
                            onCancel = {
                                finish()
                            },
                            cancelText = "退出",
                            okText = "联系客服",
                            cancelOnTouchOutside = false,
                            onOk = {
                                showContactCustomerService()
                            })
                        return@init
                    }
                    // A reachable default IP becomes the active domain before the upgrade request
                    // is made.
                    DomainManager.updateDomainInfo(DomainManager.defaultIp)
                    checkAppUpgrade()
                }
            }
        }
    }

    override fun onDestroy() {
        // Removing pending callbacks stops a delayed navigation runnable from starting an activity
        // after this one is gone.
        mSplashHandler.removeCallbacksAndMessages(null)
        NetworkMonitor.unBind()
        super.onDestroy()
    }

    /**
     * 根据启动的类型--显示不同的Activity
     */
    private fun showRealActivity() {
        // The file-input screen receives the original launch intent, so the shared or viewed file
        // data travels with it.
        if (mIsShowMain) {
            Navigator.showMainActivity(this)
            Logger.d("start to showMainActivity ")
        } else {
            Navigator.showMaterialOutFileInputActivity(this, intent)
            Logger.d("start to showMaterialOutFileInputActivity ")
        }
    }

    /**
     * 联系客服
     */
    private fun showContactCustomerService() {
        // The cancel button finishes the activity, and the OK button tries to share the log file
        // to WeChat.
        TwoButtonDialog(this@SplashActivity,
            title = "",
            onCancel = {
                finish()
            },
            onOk = {
                shareFileToWx()
            },
            message = "为了确保我们能快速有效地帮您确定问题\n\n1. 请添加微信号：13800000000\n2. 添加成功后，点击下方分享日志按钮发送给小5助手\n\n我们将在第一时间为您解决问题\n\n",
            cancelText = "取消",
            okText = "分享日志",
            cancelOnTouchOutside = false,
            textGravity = Gravity.START)
    }

    /**
     * 分享文件到微信
     */
    private fun shareFileToWx() {
        // Without WeChat installed, only a toast is shown and no log file is built.
        if (!ShareHelper.isInstallWeiXin(this)) {
            this.toast("您没有安装微信")
            return
        }
        // The log path is computed on the Default dispatcher while a progress dialog is shown on
        // Main. Awaiting the result then dismisses the dialog before the file is checked.
        val runAsync = async(Dispatchers.Default) {
            FileUtils.getLogPath()
        }
        launch(Dispatchers.Main) {
            val dialog = MyProgressDialog(this@SplashActivity, "")
            val shareFile = runAsync.await()
            dialog.run { this.dismiss() }
            // A null log path and a path that does not exist both end in the same failure toast.
            if (shareFile == null || shareFile.exists() == false) {
                this@SplashActivity.toast("生成日志失败")
            } else {
                val wxApi =
                    WXAPIFactory.createWXAPI(this@SplashActivity, "WX_APP_ID_PLACEHOLDER")
                val wxFileObject = WXFileObject()
                wxFileObject.filePath = shareFile.absolutePath
                val msg = WXMediaMessage()
                msg.mediaObject = wxFileObject
                msg.title = "日志分享.zip"
                val req = SendMessageToWX.Req()
                // The current time in milliseconds serves as the request's transaction identifier.
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                wxApi.sendReq(req)
            }
        }
    }

    /**
     * 闪屏图定制，目前为空实现
     */
    private fun initWithSplashImg() {
    }
}
