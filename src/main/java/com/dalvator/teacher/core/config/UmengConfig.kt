/*
 * Initialises the analytics SDK for phone devices, registers WeChat and QQ sharing credentials and
 * switches on automatic page statistics.
 */
package com.dalvator.teacher.core.config

import android.app.Application
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

object UmengConfig {

    fun initUmeng(context: Application) {
        UMConfigure.init(context, "umeng", "YOUR_UMENG_APP_KEY",
            UMConfigure.DEVICE_TYPE_PHONE, null)

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")

        // SDK log output is on only while AppConfig.isDebug is true.
        UMConfigure.setLogEnabled(AppConfig.isDebug)

        // auto page statistic
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

}
