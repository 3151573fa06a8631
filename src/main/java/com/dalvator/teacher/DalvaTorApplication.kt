/*
 * Sets up the application process. It stores itself as a static instance, passes build config and
 * third-party keys to the common module, starts Koin and registers itself for activity callbacks.
 * OpenInstall starts only in the main process, while feedback starts in every process that runs
 * onCreate. The started and stopped callbacks keep a count of started activities, which the
 * foreground and background checks read.
 */
package com.dalvator.teacher

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.fm.openinstall.OpenInstall
import com.dalvator.common.BaseCommonContext
import com.dalvator.common.CommonConfig
import com.dalvator.common.ConfigDataBean
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.core.di.injectAll
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class DalvaTorApplication : Application(),Application.ActivityLifecycleCallbacks{

    companion object {

        /**
         * Assigned at the start of onCreate, and reading it before then throws.
         */
        lateinit var instance:DalvaTorApplication

        val appContext: Context
            get() = instance.getApplicationContext()

        // Callers also ask for these as functions.
        @JvmName("instanceFunction") fun getInstance(): DalvaTorApplication = instance
        /**
         * JvmName gives these functions distinct JVM names, so they do not clash with the
         * getInstance and getAppContext getters generated for the properties.
         */
        @JvmName("appContextFunction") fun getAppContext(): Context = appContext
    }



    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so it counts activities that
     * have started and not yet stopped.
     */
    private var mActivityCount = 0

    override fun onCreate() {
        super.onCreate()
        instance = this

        CommonConfig.init(ConfigDataBean(
            isDebug = AppConfig.isDebug,
            versionCode = AppConfig.versionCode,
            versionName = AppConfig.versionName,
            openInstallID = "YOUR_APP_KEY",
            weChatAppId = "YOUR_WECHAT_APP_ID",
            weChatAppSecret = "YOUR_WECHAT_APP_SECRET",
            qqAppId = "YOUR_QQ_APP_ID",
            qqAppsecret = "YOUR_QQ_APP_SECRET",
            umengKey = "SC_Android_Lecture"
        ))

        BaseCommonContext.init(this)
        initializeKoin()
        registerActivityLifecycleCallbacks(this)

        initOpenInStall()
        initAliFeedback()
    }

    private fun initAliFeedback() {
        FeedbackAPI.init(
            this, "YOUR_FEEDBACK_APP_KEY",
            "YOUR_FEEDBACK_APP_SECRET"
        )
    }


    private fun initOpenInStall() {
        // 只在主进程中初始化
        if (isMainProcess()) {
            OpenInstall.init(this)
        }
    }

    /**
     * Looks up this process in the running list by pid. It counts as main when its process name
     * equals the package name, and the method returns false if no entry matches.
     */
    private fun isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        val process = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in process.runningAppProcesses) {
            if (appProcess.pid == pid) {
                return applicationInfo.packageName == appProcess.processName
            }
        }
        return false
    }

    /**
     * 初始化依赖注入框架
     */
    private fun initializeKoin() {
        startKoin {
            // The Koin logger is added only in debug builds.
            if (AppConfig.isDebug)
                androidLogger()
            androidContext(this@DalvaTorApplication)
            // The common module's definitions are loaded before this app's own definitions from
            // injectAll.
            BaseCommonContext.initKoin(this)
            injectAll(this)
        }
    }

    fun isInBackground() : Boolean{
        // With no started activity the app counts as in background, for example a count of 0 after
        // one start and one stop. The two checks always give opposite answers.
        return mActivityCount <= 0
    }

    fun isInForeground() : Boolean{
        return mActivityCount > 0
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
        mActivityCount++
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
        mActivityCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
}
