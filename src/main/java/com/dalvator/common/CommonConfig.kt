package com.dalvator.common

/**
 * What the app hands the shared library at start: build facts and the keys of the outside
 * services (WeChat, QQ, OpenInstall, Umeng).
 */
data class ConfigDataBean(
    val isDebug: Boolean,
    val versionCode: Int,
    val versionName: String,
    val openInstallID: String,
    val weChatAppId: String,
    val weChatAppSecret: String,
    val qqAppId: String,
    val qqAppsecret: String,
    val umengKey: String
)

object CommonConfig {

    private var config: ConfigDataBean? = null

    fun init(config: ConfigDataBean) {
        this.config = config
    }

    val isDebug: Boolean
        get() = config?.isDebug ?: false

    val versionCode: Int
        get() = config?.versionCode ?: 0

    val versionName: String
        get() = config?.versionName ?: ""

    val weChatAppId: String
        get() = config?.weChatAppId ?: ""

    val qqAppId: String
        get() = config?.qqAppId ?: ""
}
