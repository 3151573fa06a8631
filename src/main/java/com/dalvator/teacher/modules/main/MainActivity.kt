/*
 * Hosts the main tabbed screen, building up to three pages and matching tabs from the login
 * purview, then starting remote config requests, the address book, log pushing, any pending video
 * upload and local video cleanup. It listens on ObservableManager string keys for logout, role
 * changes, upload progress and token-invalid errors, and answers by finishing, rebuilding the
 * tabs, updating the upload banner or prompting a re-login. Upgrade status from
 * RemoteConfigViewModel either opens a download dialog or puts a red dot on the "mine" tab. A
 * network reconnect re-checks the video upload, and onDestroy undoes the observer, network and
 * logger registrations made in initialize.
 */
package com.dalvator.teacher.modules.main

import android.Manifest
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.dialog.UpgradeAppDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.http.NetworkMonitor
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.APKUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.OrgConfigBean
import com.dalvator.teacher.bean.UpgradeInfo
import com.dalvator.teacher.common.download.ApkDownloadHelper
import com.dalvator.teacher.common.download.ProgressDownloadListener
import com.dalvator.teacher.common.remoteconfig.OrgConfigManagement
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.SCUploadVideoService
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.main.tab.OnTabSelectedListener
import com.dalvator.teacher.modules.main.tab.TabItemBean
import com.dalvator.teacher.modules.management.ManagementCenterFragment
import com.dalvator.teacher.modules.mine.MineNewFragment
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.teachingcenter.TeachingCenterFragment
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.platform.http.HttpConfig
import com.dalvator.teacher.platform.navigation.Navigator
import com.liulishuo.okdownload.DownloadTask
import com.novoda.merlin.Connectable
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import org.koin.android.viewmodel.ext.android.viewModel

class MainActivity : BaseActivity(), ObserverFunction<Any>, LogPushInterface, Connectable {

    /**
     * Pages in the same order as the tabs, so a tab position is also the index into this list and
     * into the pager.
     */
    private val mFragments = ArrayList<BaseFragment>()    // 存放 fragment 的集合
    private lateinit var adapter: MainPagerAdapter    // MainVIewpagerAdapter
    /**
     * Page currently shown; the tab listener uses it to ignore a re-selection of the same tab.
     */
    private var mCurrentFragmentIndex: Int = FIRST                // 当前Fragment的下标
    /**
     * True only during the 2 second window after the first back press.
     */
    private var mIsExit: Boolean = false
    private var mManagementCenterFragment: ManagementCenterFragment? = null    // 管理中心
    private var mTeachingCenterFragment: TeachingCenterFragment? = null        // 教学中心
    private var mMineNewFragment: MineNewFragment? = null        // 个人中心
    val mRemoteConfigVM: RemoteConfigViewModel by viewModel()
    val mMainVM: MainViewModel by viewModel()
    val mAddressViewModel: AddressBookViewModel by viewModel()

    /**
     * Kept so that only one re-login dialog is shown at a time; cleared when its button is pressed
     * and dismissed in onDestroy.
     */
    internal var tokenInvalidDialog: SingleButtonDialog? = null

    override fun enableSwipeBack(): Boolean = false

    override fun layoutId(): Int = R.layout.activity_main

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        requestImmerse()
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        Logger.d("进入了MainActivity ")
        // These keys must match the branches of observerFunction; removeObserver in onDestroy
        // drops all of them.
        ObservableManager.get().registerObserver("KEY_LOGIN_OUT", this)
        ObservableManager.get().registerObserver("KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE", this)
        ObservableManager.get().registerObserver("key_change_roles", this)
        ObservableManager.get().registerObserver("KEY_UPLOAD_VIDEO_STATUS", this)
        // Binding and registering this Connectable is what makes onConnect run on reconnect; both
        // are reversed in onDestroy.
        NetworkMonitor.bind()
        NetworkMonitor.registerConnectAble(this)
        // initViewPage must run before initFragment, which calls setNewData on the lateinit
        // adapter.
        initViewPage()
        initViewMode()
        initFragment()
        initData()
        showExternalStorageWithPermissionCheck()
        LoggerManager.addListener(this)
        LoggerManager.pushLog()
        // Runs once at start; onConnect repeats the check after each reconnect.
        checkUploadVideo()
        LocalVideoManager.composeLocalRecordCourseVideo()
        LocalVideoManager.deleteUselessLiveVideo()
        initFeedback()
        // The upload icon is replaced only when a non-empty background URL is configured.
        OrgConfigManagement.uploadBgImageUrl?.takeIf {
            it.isNotEmpty()
        }?.let {
            gfUploadIV.loadFromUrl(it)
        }
    }

    private fun initViewPage() {
        adapter = MainPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        // A limit of 4 covers all three possible pages, so switching tabs keeps every page alive
        // instead of recreating it.
        viewPager.offscreenPageLimit = 4
    }

    private fun initViewMode() {
        observe(mRemoteConfigVM.mUpgradeStatus, ::handleUpgradeStatus)
        observe(mRemoteConfigVM.mOrgConfigSuccess, ::handleOrgConfigSuccess)
    }

    private fun showExternalStorageWithPermissionCheck() {
        // Asks for camera and microphone; both callbacks are empty, so the outcome is not acted on
        // here.
        AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).onGranted {

        }.onDenied {

        }.start()
    }

    /**
     *  请求教学配置信息
     *  请求分类信息
     *  以及一些基础操作
     */
    private fun initData() {
        mRemoteConfigVM.getLiveConfig()
        mRemoteConfigVM.getRemoteConfig()
        mRemoteConfigVM.getCategories("1", "1", "1", "1", "1", "1")
        mRemoteConfigVM.getWaterMarkerConfig()
        mAddressViewModel.initAddressBook()
        // Also called on a role change; its success reaches handleOrgConfigSuccess through
        // mOrgConfigSuccess.
        getOrgConfig()
    }

    private fun getOrgConfig() {
        mRemoteConfigVM.getOrgConfig()
    }

    private fun initFragment() {
        // 获取用户的权限，如果是没有权限，则不可继续使用该APP并且弹框提示
        val p = LoginManager.getRolesPurview()
        // No purview means the app can't be used: the dialog's button clears login data, opens
        // login and finishes this screen 500 ms later, and the early return leaves the tabs and
        // adapter untouched.
        if (p == null) {
            SingleButtonDialog(this, "", "数据错误请退出重新登录", "知道了") {
                LoginManager.cleanLoginInfo()
                Navigator.showLoginActivity(this)
                Handler(Looper.getMainLooper()).postDelayed({
                    finish()
                }, 500)
            }
            return
        }
        // Cleared so that a rebuild after a role change does not append duplicate pages; the
        // management and teaching pages are created anew, while the mine page is reused once it
        // exists.
        mFragments.clear()
        val isShowManager = p.first
        val isShowTeaching = p.second
        val isShowMine = p.third
        Logger.d("fragment isShowManager=$isShowManager isShowTeaching=$isShowTeaching isShowMine=$isShowMine")
        if (isShowManager) {
            // 管理中心
            mManagementCenterFragment = ManagementCenterFragment.newInstance()
            mFragments.add(mManagementCenterFragment!!)
        }
        if (isShowTeaching) {
            // 教学中心
            mTeachingCenterFragment = TeachingCenterFragment.newInstance()
            mFragments.add(mTeachingCenterFragment!!)
        }
        if (isShowMine) {
            // 个人中心
            if (mMineNewFragment == null) {
                mMineNewFragment = MineNewFragment.newInstance()
            }
            mFragments.add(mMineNewFragment!!)
        }

        // Tabs are added under the same three flags in the same order as the pages, e.g. manager
        // false, teaching true, mine true gives teaching at 0 and mine at 1 for both.
        val items = ArrayList<TabItemBean>()
        if (isShowManager) {
            // 管理中心 tab
            items.add(TabItemBean(getDrawableExt(R.drawable.icon_course_tab), getDrawableExt(R.drawable.icon_course_tab_selected),
                    "管理中心", getColorExt(R.color.color_text_999999), getColorExt(R.color.blue_3a78e6), false))
        }
        if (isShowTeaching) {
            // 教学中心 tab
            items.add(TabItemBean(getDrawableExt(R.drawable.icon_teaching_tab), getDrawableExt(R.drawable.icon_teaching_tab_selected),
                    "教学中心", getColorExt(R.color.color_text_999999), getColorExt(R.color.blue_3a78e6), false))
        }
        if (isShowMine) {
            // 个人中心 tab
            items.add(TabItemBean(getDrawableExt(R.drawable.icon_mine_tab_normal), getDrawableExt(R.drawable.icon_mine_tab_selected),
                    "我的", getColorExt(R.color.color_text_999999), getColorExt(R.color.blue_3a78e6), false))
        }
        tabLayout.addItems(items)
        adapter.setNewData(mFragments)
        // also sets mCurrentFragmentIndex to 0 and passes 0, so every build starts on the first
        // page without animation.
        viewPager.setCurrentItem(FIRST.also { mCurrentFragmentIndex = it }, false)
        tabLayout.setTabSelect(FIRST)
        tabLayout.setOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                if (position == mCurrentFragmentIndex) {
                    return
                }
                // The mine page is always added last, so size - 1 is its tab; the red dot is
                // removed only while it has not yet been clicked, then marked clicked.
                if (mFragments[position] is MineNewFragment) {
                    val statue = RemoteConfig.loadUpgradeAppNewState()
                    if (statue != null && !statue.isRedDotClicked) {
                        tabLayout.removeNotification(mFragments.size - 1)
                        RemoteConfig.updateAppNewState(null, true)
                    }
                }
                setTabSelected(position)
            }
        })
    }

    /**
     * Moves the pager and records the index but does not change the tab highlight, so callers
     * outside the tab listener must update tabLayout themselves.
     */
    fun setTabSelected(position: Int) {
        viewPager.setCurrentItem(position, false)
        mCurrentFragmentIndex = position
    }

    /**
     * First press shows a toast and arms mIsExit for 2000 ms; a second press inside that window
     * moves the task back and runs the base handling.
     */
    override fun onBackPressedSupport() {
        if (mIsExit) {
            moveTaskToBack(false)
            super.onBackPressedSupport()
        } else {
            toast("再按一次退出")
            mIsExit = true
            Handler().postDelayed({ mIsExit = false }, 2000)
        }
    }

    /**
     * Acts only when first is true; second is passed on as the forced flag.
     */
    private fun handleUpgradeStatus(pair: Pair<Boolean, Boolean>?) {
        pair?.takeIf { it.first }?.let {
            doUpgrade(it.second)
        }
    }

    companion object {
        /**
         * Only FIRST is used in this class.
         */
        const val FIRST = 0
        const val SECOND = 1
        const val THIRD = 2
        const val FOUR = 3
        const val URL_OF_MAIN_SHOW_IMAGE = "URL_OF_MAIN_SHOW_IMAGE"
    }

    //显示新版本
    private fun doUpgrade(isForcedUpgrade: Boolean) {
        // A forced upgrade opens the download dialog; an optional one only marks the mine tab with
        // a red dot.
        if (isForcedUpgrade) {
            showUpgradeAppDialog(isForcedUpgrade)
        } else {
            //没有点击过，显示红点
            val upgradeInfo: UpgradeInfo? = RemoteConfig.getUpgradeInfo()
            if (upgradeInfo != null) {
                val versionCode = upgradeInfo.currentVersionCode
                // A null or empty version code is treated as 0.
                val currentVersionCode = if (versionCode.isNullOrEmpty()) 0 else versionCode.toInt()
                val statue = RemoteConfig.loadUpgradeAppNewState()
                val mineIndex = mFragments.indexOfFirst { it is MineNewFragment }
                // The dot is set only if a mine tab exists and there is no saved state or
                // isShowRedDot approves this version; the version is then stored as not clicked,
                // e.g. no state and mine at index 2 puts the dot on tab 2.
                if (mineIndex >= 0 && (statue == null || statue.isShowRedDot(currentVersionCode))) {
                    tabLayout.setNotification(mineIndex)
                    RemoteConfig.updateAppNewState(currentVersionCode, false)
                }
            }
        }
    }

    private fun showUpgradeAppDialog(isForcedUpgrade: Boolean) {
        val upgradeInfo = RemoteConfig.getUpgradeInfo()
        if (upgradeInfo != null) {
            val content = upgradeInfo.upgradeContent.content ?: ""
            // A forced upgrade shows the exit label and a non-cancelable dialog whose cancel
            // finishes the activity.
            val cancelText = if (!isForcedUpgrade) R.string.dialog_left_button_text else R.string.dialog_left_button_exit_text
            val upgradeUrl = upgradeInfo.upgradeContent.apkUrl
            // Without an APK URL no dialog is shown at all.
            if (upgradeUrl.isNullOrEmpty()) {
                return
            }
            UpgradeAppDialog(this, content, getString(cancelText), cancelable = !isForcedUpgrade,
                    onCancel = {
                        if (isForcedUpgrade) {
                            finish()
                        }
                    },
                    onOk = {
                        downloadApk(isForcedUpgrade, upgradeUrl, isForcedUpgrade)
                    })
        }
    }

    /**
     * Shows a non-cancelable progress dialog and enqueues one download task; on completion it
     * dismisses and installs task.file, and on failure it offers a retry that calls this method
     * again with a new dialog and task.
     */
    internal fun downloadApk(isForcedUpgrade: Boolean, downloadUrl: String, forcedUpgrade: Boolean) {
        val dialog = HorizontalProgressDialog(this, cancelable = false)
        // Progress is reported as a percentage, e.g. 512 of 2048 bytes gives 512 / 2048 * 100 =
        // 25.
        val task = ApkDownloadHelper.createTask(downloadUrl)
        DownloadTask.enqueue(arrayOf(task), ProgressDownloadListener({
        }, {
            dialog.dismiss()
            APKUtils.installApk(this@MainActivity, task.file!!,forcedUpgrade)
        }, {
            Logger.d("AppUpgradeUtil  下载apk失败")
            dialog.dismiss()
            // The left button text depends on the forced flag, and for a forced upgrade it
            // finishes the activity.
            TwoButtonDialog(this, "", "下载失败请重试", isForcedUpgrade.switch("退出", "取消"), "重试",
                    onCancel = {
                        if (isForcedUpgrade) {
                            finish()
                        }
                    },
                    onOk = {
                        downloadApk(isForcedUpgrade, downloadUrl, forcedUpgrade)
                    })
        }, { progress, total ->
            dialog.setProgress((progress.toFloat() / total * 100).toInt())
        }))
    }

    /**
     * Receives the keys registered in initialize; a role change rebuilds the pages and tabs from
     * the new purview and fetches org config again.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_LOGIN_OUT" -> {
                finish()
            }
            "key_change_roles" -> {
                initFragment()
                getOrgConfig()
            }
            "KEY_UPLOAD_VIDEO_STATUS" -> {
                // The pair holds a status and the remaining minutes, e.g. (UPLOADING, 3) shows
                // "剩余3分钟" with the animated icon; FINISH hides the banner, and statuses other than
                // the ones listed leave it unchanged.
                if (data is Pair<*, *>) {
                    val uploadStatus = data.first
                    if (uploadStatus == SCUploadVideoService.SCUploadStatus.FINISH) {
                        uploadLayout?.beGone()
                    } else if (uploadStatus == SCUploadVideoService.SCUploadStatus.REQUEST_FAIL || uploadStatus == SCUploadVideoService.SCUploadStatus.NET_ERROR) {
                        uploadLayout.beVisible()
                        uploadLayout.setBackgroundResource(R.drawable.bg_upload_failure)
                        errorMessageTV.beVisible()
                        gfUploadIV.beGone()
                        remainingTV.beGone()
                    } else if (uploadStatus == SCUploadVideoService.SCUploadStatus.UPLOADING) {
                        uploadLayout.beVisible()
                        uploadLayout.setBackgroundResource(R.drawable.bg_uploading)
                        remainingTV.text = "剩余${data.second}分钟"
                        gfUploadIV.loadGif(R.drawable.icon_upload_gf)
                        gfUploadIV.beVisible()
                        remainingTV.beVisible()
                        errorMessageTV.beGone()
                    }
                }
            }
            "KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE" -> {
                // Only a business error carrying the token-invalid code opens the re-login dialog
                // and signs off sharing; other data is ignored.
                if (data is Failure.BusinessError) {
                    if (data.statusCode == HttpConfig.ERR_CODE_TOKEN_INVALID) {
                        showTokenValidDialog(data.errorMsg ?: "")
                        ShareHelper.onProfileSignOff()
                    }
                }
            }
        }
    }

    /**
     * Skipped while finishing or while an earlier re-login dialog is still showing, so a burst of
     * token errors yields one dialog.
     */
    private fun showTokenValidDialog(errMsg: String) {

        if (isFinishing) {
            return
        }
        val dialog = tokenInvalidDialog
        if (!(dialog == null || !dialog.isShowing)) {
            return
        }

        tokenInvalidDialog = SingleButtonDialog(this,
                message = errMsg,
                okText = getStringExt(R.string.login)) {
            LoginManager.cleanLoginInfo()
            Navigator.showLoginActivity(this)
            Handler(Looper.getMainLooper()).postDelayed({ finish() }, 500)
            tokenInvalidDialog = null
        }
    }

    /**
     * Dismissing the dialog here keeps it from outliving the activity window.
     */
    override fun onDestroy() {
        NetworkMonitor.unregisterConnectAble(this)
        NetworkMonitor.unBind()
        tokenInvalidDialog?.dismiss()
        ObservableManager.get().removeObserver(this)
        LoggerManager.removeListener(this)
        super.onDestroy()
    }

    /**
     * Pushes logs through the view model, then uploads the zipped event file when one exists;
     * release runs whether or not a zip was made.
     */
    override fun uploadLog() {
        mMainVM.pushLog()
        val file = SCEventFeedBackModel.zipFile()
        if (file != null) {
            mRemoteConfigVM.uploadEventLogFile(file)
        }
        SCEventFeedBackModel.release()
    }

    /**
     * Called on each reconnect, so a failed upload can resume once the network is back.
     */
    override fun onConnect() {
        checkUploadVideo()
    }

    private fun checkUploadVideo() {
        // The service is launched only when something is waiting to upload and it is not already
        // starting.
        if (SCUploadVideoService.isNeedUploadOther() && !SCUploadVideoService.mIsStarting) {
            SCUploadVideoService.launchUploadService(this)
        }
    }

    /**
     * Attaches the user name and id as JSON extra info so feedback sent from the app carries the
     * user.
     */
    private fun initFeedback() {
        val info = JSONObject()
        info.put("userName", LoginManager.getUserName())
        info.put("userId", LoginManager.getUserId())
        FeedbackAPI.setAppExtInfo(info)
        FeedbackAPI.setUserNick(LoginManager.getUserName())
        FeedbackAPI.setBackIcon(R.drawable.btn_back)
    }

    /**
     * The bean is not read; this only tells other observers, through key_refresh_org_config with a
     * value of 0, that org config has been refreshed.
     */
    private fun handleOrgConfigSuccess(bean: OrgConfigBean?) {
        ObservableManager.get().notify("key_refresh_org_config", 0)
    }
}
