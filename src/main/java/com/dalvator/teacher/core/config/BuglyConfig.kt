/*
 * Configures crash reporting for a given user. A UserStrategy gets the app channel and a crash
 * callback. Reports are sent to the backend base URL, and a development-device flag and scene tag
 * are set by the dev-device setting. Crash reporting is then initialized with the app key and that
 * strategy, after which the user id and version data are attached. On a crash, the callback writes
 * a formatted record with device, app and stack details to the logger and flushes it before
 * deferring to the base callback.
 */
package com.dalvator.teacher.core.config

import android.content.Context

import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.SystemUtils
import com.dalvator.teacher.utils.DomainManager
import com.tencent.bugly.crashreport.CrashReport

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * @Description: BuglyConfig
 */
internal object BuglyConfig {

    private val TAG = "BuglyConfig"

    /**
     * Bugly 异常捕捉
     * 自定义上传用户信息的策略
     */
    fun init(context: Context, userID: String) {
        val strategy = CrashReport.UserStrategy(context)
        strategy.appChannel = SystemUtils.getChannel(context) //设置渠道
        // The callback must be on the strategy before the strategy is passed to
        // CrashReport.initCrashReport below.
        initCrashReport(strategy)
        // Reports go to the backend's address, a setting (this machine), not to Bugly's own host.
        CrashReport.setServerUrl(DomainManager.baseUrl)
        // 开启bugly开发设备标识
        CrashReport.setIsDevelopmentDevice(context, AppConfig.isDevDevice)
        // 自定义场景消息
        if (AppConfig.isDevDevice) {
            CrashReport.setUserSceneTag(context, 134958)                //设置开发设备的场景id
        } else {
            CrashReport.setUserSceneTag(context, 83005)                 //设置非开发设备的场景id
        }

        // AppConfig.isDebug is always false, so crash reporting starts with debug mode off.
        CrashReport.initCrashReport(context, AppConfig.BUGLY_KEY, AppConfig.isDebug, strategy)
        CrashReport.setUserId(userID)   //设置用户ID

        CrashReport.putUserData(context, "VersionName", AppConfig.versionName)
        // The version code is turned into a string because each user-data entry is a string pair.
        CrashReport.putUserData(context, "VersionCode", AppConfig.versionCode.toString())

    }

    /**
     * Only registers the crash callback on the strategy. It does not start crash reporting.
     */
    private fun initCrashReport(strategy: CrashReport.UserStrategy) {
        // 注册 Crash 异常的回调监听
        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?,
                                            errorStack: String?): Map<String, String> {
                //crash发生时的时间，格式为yyyy:MM:dd HH:mm:ss
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
                // The pattern separates the year, month and day with colons rather than dashes.
                val crashTime = sdf.format(System.currentTimeMillis())
                // 打印异常信息
                val logRecord = StringBuilder()
                logRecord.append("#++++++++++++++++++++Record By Me++++++++++++++++++++#")
                logRecord.append("\n# Debug: ${AppConfig.isDebug}")
                logRecord.append("\n# DevDevice: ${AppConfig.isDevDevice}")
                logRecord.append("\n# Device: ${SystemUtils.deviceBrand} ${SystemUtils.systemModel}")
                logRecord.append("\n# AndroidSDK: ${SystemUtils.systemVersion}")
                logRecord.append("\n# CrashType: " + getCrashType(crashType))
                logRecord.append("\n# ErrorType: $errorType")
                logRecord.append("\n# AppVersion: " + CrashReport.getAppVer())
                logRecord.append("\n# AppChannel: " + CrashReport.getAppChannel())
                logRecord.append("\n# CrashTime: $crashTime")
                logRecord.append("\n# CrashThread: ${Thread.currentThread().name}")
                // The message line is left out when the message is null or empty.
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    logRecord.append("\n# CrashMessage: $errorMessage")
                }

                // The closing rule and the full stack are appended to the same builder inside the
                // call, so one log entry holds the whole record.
                Logger.e("onCrashHandleStart() -> crash info : \n" +
                        logRecord.append("\n#+++++++++++++++++++++++++++++++++++++++++++++++++++++")
                                .append("\nCrashStack: \n$errorStack")
                )

                //强制quick写入
                Logger.flush()
                // The extra fields come only from the base callback; this override adds none of
                // its own.
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
            }

            override fun onCrashHandleStart2GetExtraDatas(crashType: Int, errorType: String?,
                                                          errorMessage: String?,
                                                          errorStack: String?): ByteArray {
                Logger.e("onCrashHandleStart2GetExtraDatas() -> crashType:$crashType, errorType:$errorType, errorMessage:$errorMessage, errorStack$errorStack")
                // Only logs the raw crash fields, then returns the base callback's extra data
                // unchanged.
                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack)
            }

        })
    }

    /**
     * @return the crash type description.
     */
    internal fun getCrashType(type: Int): String {
        // Maps the callback's numeric crash type to a label for the log record. Any code not
        // listed, for example 7, yields "Un Know type 7".
        return when (type) {
            1 -> "Java caught exception"
            0 ->// java crash
                "Java crash"
            4 ->// anr crash
                "ANR"
            2 ->// native crash
                "Native crash"
            5 ->// cocos2d-x js crash
                "Cocos JS error"
            6 ->// cocos2d-x lua crash
                "Cocos Lua error"
            3 ->// Unity3D crash
                "Unity error"
            else -> "Un Know type $type"
        }
    }

}
