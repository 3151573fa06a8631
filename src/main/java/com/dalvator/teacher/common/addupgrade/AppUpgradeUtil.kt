/*
 * Checks whether the app needs an upgrade and, if so, walks the user through downloading and
 * installing the new APK. Cached remote config is loaded first, then a fresh config is requested
 * through the view model and saved. Its upgrade info is compared with the installed version code,
 * and the result leads to a no-upgrade callback, an upgrade dialog or a red-dot hint. The dialog
 * and red-dot steps read RemoteConfig.upgradeInfo, not the response object, so the config must be
 * saved before the upgrade status is handled. Confirming the dialog downloads the APK with a
 * progress dialog and installs it, and a failed download offers a retry.
 */
package com.dalvator.teacher.common.addupgrade

import android.os.Handler
import android.os.Looper
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.dialog.UpgradeAppDialog
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.switch
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.APKUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.RemoteEntity
import com.dalvator.teacher.common.download.ApkDownloadHelper
import com.dalvator.teacher.common.download.ProgressDownloadListener
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.config.AppConfig
import com.liulishuo.okdownload.DownloadTask

/**
 * 应用升级
 *
 *isOnlyCheckForcedUpgrade 表示只检测强制更新 不提示用户更新 默认为true
 *isShowProgressDialog 显示请求进度dialog   默认不显示
 * @param activity Activity
 * @param mViewModel ViewModel
 * @param showUnreadDot Function0<Unit>? --此回调方法表示显示new
 * @param checkFailureCallBack Function0<Unit>? 升级接口检查失败的回调
 * @sample
 *
 * val appUpgradeUtil = AppUpgradeUtil(this,mViewModel)
 * appUpgradeUtil.checkUpgradeApp()
 *
 */
class AppUpgradeUtil(
    val activity: BaseActivity,
    val mViewModel: RemoteConfigViewModel,
    val isShowProgressDialog: Boolean = false,
    val showUnreadDot: (() -> Unit)? = null,
    val noUpgradeCallback: (() -> Unit)? = null,
    val checkFailureCallBack: (() -> Unit)? = null,
    val isShowDialogTip: Boolean = false,
    val isOnlyCheckForcedUpgrade: Boolean = true,
) {

    /**
     * 检查自动更新
     */
    fun checkUpgradeApp() {
        Logger.d("AppUpgradeUtil  checkUpgradeApp ")
        // The progress indicator shown here is hidden only on a result path, 3 seconds after
        // either success or failure.
        if (isShowProgressDialog) {
            activity.showProgress()
        }
        loadData()
    }    //加载网络数据，提供网络数据，缓存数据
    /**
     * The cached config is loaded before the request so RemoteConfig holds values even if the
     * request fails. The response goes to saveRemoteConfigData and errors go to
     * handleRequestFailure.
     */
    private fun loadData() {
        //优先取出缓存数据
        RemoteConfig.load()

        httpRequest(
            mViewModel,
            { mViewModel.service.getRemoteConfig(RemoteConfig.appType) },
            ::saveRemoteConfigData,::handleRequestFailure
        )
    }

    private fun saveRemoteConfigData(remoteEntity: RemoteEntity?) {
        // A null response is handled as a failure with a null Failure, which logs the server-error
        // message.
        remoteEntity?.let {
            // Saving has to come first because later steps read upgradeInfo from RemoteConfig.
            RemoteConfig.saveRemoteConfig(it)
            //每次请求到网络数据，进行更新操作

            handleUpgradeStatus(it.upgradeInfo.isUpgrade(AppConfig.getVersionCode()))
        } ?: handleRequestFailure(null)
    }

    private fun handleRequestFailure(it: Failure?) {
        // When the activity is finishing, no callback runs and the progress indicator is not
        // hidden.
        if (activity.isFinishing) {
            return
        }
        if (isShowProgressDialog) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                activity.hideProgress()
            }, 3000)
        }
        // This runs for a null Failure as well as for typed failures.
        checkFailureCallBack?.invoke()
        Logger.d("AppUpgradeUtil  检查自动更新接口失败")
        when(it){
            null -> Logger.d("服务端异常 请稍后再试")
            is Failure.BusinessError -> Logger.d(it.errorMsg?:"未知错误")
            is Failure.NetworkConnection -> Logger.d("网络连接错误，请检查网络")
            else -> Logger.d("请求失败")
        }
    }



    /**
     * In the pair, first means an upgrade is needed and second means the upgrade is forced.
     */
    private fun handleUpgradeStatus(pair: Pair<Boolean, Boolean>) {
        if (activity.isFinishing) {
            return
        }
        if (isShowProgressDialog) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                activity.hideProgress()
            }, 3000)
        }
        if (pair.first) {
            doUpgrade(pair.second)
        } else {
            Logger.d("AppUpgradeUtil  不需要更新")
            noUpgradeCallback?.invoke()
        }
    }

    private fun doUpgrade(isForcedUpgrade: Boolean) {

        // A forced upgrade always shows the dialog, whatever isOnlyCheckForcedUpgrade is set to.
        if (isForcedUpgrade) {
            Logger.d("AppUpgradeUtil  需要强制更新")
            showUpgradeAppDialog(isForcedUpgrade) //若是强制更新，则弹出更新对话框，阻断用户的其他操作
        } else {
            Logger.d("AppUpgradeUtil  非强制更新")
            if (isOnlyCheckForcedUpgrade) { //不检查普通升级时，不做弹窗提示
                // An optional upgrade is reported as "no upgrade" to the caller when only forced
                // upgrades are checked, but the red-dot step below still runs.
                noUpgradeCallback?.invoke()
            } else {
                showUpgradeAppDialog(isForcedUpgrade = false) //普通升级
            }

            //普通版本更新，显示小红点
            RemoteConfig.upgradeInfo?.let {
                // A null or empty version string gives 0, and an unparsable one falls back to the
                // 0 passed to myToInt.
                val versionCode = if (it.currentVersionCode.isNullOrEmpty()) 0 else it.currentVersionCode!!.myToInt(0)
                // With no stored state the dot is shown. After showing it, the state for this
                // version code is stored with false.
                val isShowRedDot = RemoteConfig.loadUpgradeAppNewState()?.isShowRedDot(versionCode) ?: true
                if (isShowRedDot){
                    showUnreadDot?.invoke()
                    RemoteConfig.updateAppNewState(versionCode,false)
                }

            }

        }
    }


    private fun showUpgradeAppDialog(isForcedUpgrade: Boolean) {
        RemoteConfig.upgradeInfo?.let {
            val content = it.upgradeContent.content ?: ""
            // A forced upgrade makes the dialog non-cancelable, uses the exit label and finishes
            // the activity on cancel.
            val isCloseBtnVisible = !isForcedUpgrade
            var leftButtonText = if (isCloseBtnVisible) R.string.dialog_left_button_text else R.string.dialog_left_button_exit_text
            var apkUrl = it.upgradeContent.apkUrl
            // Without an APK URL no dialog appears, even for a forced upgrade.
            if (apkUrl.isNullOrEmpty()) {
                return@let
            }

            UpgradeAppDialog(activity, content, activity.getString(leftButtonText), cancelable = isCloseBtnVisible, onCancel = {
                if (isForcedUpgrade) {
                    activity.finish()
                }
            }, onOk = {
                //更新应用操作
              downloadApk(isForcedUpgrade,apkUrl,isForcedUpgrade)
            })


        }
    }

    private fun downloadApk(isForcedUpgrade: Boolean, downloadUrl: String, forcedUpgrade: Boolean) {
        // A new non-cancelable progress dialog and task are created for each attempt, including
        // retries.
        val progressDialog = HorizontalProgressDialog(activity, cancelable = false)
        val task = ApkDownloadHelper.createTask(downloadUrl)
        // Progress is reported as a whole percent: 512 of 2048 bytes gives 25.0, which is shown as
        // 25.
        DownloadTask.enqueue(
            arrayOf(task),
            ProgressDownloadListener(
                startCallBack = {

                },
                completedCallBack = {
                    progressDialog.dismiss()
                    APKUtils.installApk(activity, task.file!!, forcedUpgrade)
                },
                errorCallBack = {
                    Logger.d("AppUpgradeUtil  下载apk失败")
                    progressDialog.dismiss()
                    TwoButtonDialog(
                        activity,
                        title = "",
                        message = "下载失败请重试",
                        cancelText = isForcedUpgrade.switch("退出", "取消"),
                        okText = "重试",
                        onCancel = {
                            if (isForcedUpgrade) {
                                // On a forced upgrade, declining the retry closes the activity.
                                // Choosing retry calls downloadApk again with the same arguments.
                                activity.finish()
                            }
                        },
                        onOk = {
                            downloadApk(isForcedUpgrade,downloadUrl,forcedUpgrade)
                        })
                },
                progressCallback = { current, total ->
                    val currentProgress: Float = current / total.toFloat()*100
                    progressDialog.setProgress(currentProgress.toInt())
                })
        )
    }

}
