/*
 * Builds a one-time, space-separated summary of app version, OS, network, device, screen and time
 * zone from helper objects, and exposes the platform brand separately.
 */
package com.dalvator.common.core.base

import android.os.Build
import com.dalvator.common.BaseCommonContext
import com.dalvator.common.CommonConfig
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.SystemUtils

/**
 * The specific info of the device
 */
object DeviceInfo {

    /**
     * Computed on first access and then cached, so later network or time zone changes are not
     * reflected; each entry is a name, a slash and a value, with a trailing space.
     */
    val description by lazy {
        val appContext = BaseCommonContext.appContext

        "appVersion/" + CommonConfig.versionName + " " +
            "appCode/" + CommonConfig.versionCode + " " +
            "osversion/" + SystemUtils.systemVersion + " " +
            "access/" + SystemUtils.getNetworkState(appContext) + " " +
            "DeviceBrand/" + SystemUtils.deviceBrand + " " +
            "SystemModel/" + SystemUtils.systemModel + " " +
            "uuid/" + SystemUtils.getDeviceId(appContext) + " " +
            "deviceId/" + SystemUtils.getDeviceId(appContext) + " " +
            "screenHeight/" + DisplayUtils.getScreenHeightPixels(appContext) + " " +
            "screenWidth/" + DisplayUtils.getScreenWidthPixels(appContext) + " " +
            "timezone/" + SystemUtils.getTimeZone() + " "
    }

    fun getPhoneBrand(): String = Build.BRAND
}
