package com.dalvator.teacher.core.base

import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.utils.SystemUtils

/**
 * The specific info of the device
 */
object DeviceInfo {

    /**
     * This string is built once, on first access, so the network state is fixed from then on. Each
     * field is "name/value" followed by a space. uuid and deviceId are both filled from
     * getDeviceId.
     */
    val description by lazy {
        val appContext = DalvaTorApplication.appContext

        "appVersion/" + AppConfig.versionName + " " +
            "appCode/" + AppConfig.versionCode + " " +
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
}
