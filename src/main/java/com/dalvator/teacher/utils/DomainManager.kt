package com.dalvator.teacher.utils

import com.dalvator.common.extensions.KV
import com.dalvator.teacher.BuildConfig
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The backend's address. Its base URL is a setting: the system property "dalvator.server", else
 * BuildConfig.SERVER_URL. Requests keep the scheme, port and path of that URL and go to the host
 * that getDefaultDomain() gives: the setting's host, or the IP that updateDomainInfo switched to.
 */
object DomainManager {

    private const val KEY_DOMAIN_IP = "KEY_DOMAIN_IP"

    /**
     * The base URL of every request, ending with "/".
     */
    val baseUrl: String
        get() = System.getProperty("dalvator.server") ?: BuildConfig.SERVER_URL

    /**
     * The host to fall back to when name lookup fails: the setting's own host.
     */
    val defaultIp: String
        get() = baseUrl.toHttpUrl().host

    private var mDomain: String? = null

    /**
     * The host every request goes to.
     */
    fun getDefaultDomain(): String = mDomain ?: baseUrl.toHttpUrl().host

    /**
     * Takes up the IP stored by an earlier updateDomainInfo.
     */
    fun loadLocalIp() {
        val ip = KV.get(KEY_DOMAIN_IP, "")
        mDomain = if (ip.isEmpty()) null else ip
    }

    /**
     * Sends the requests from now on to [ip], and keeps it for the next start.
     */
    fun updateDomainInfo(ip: String) {
        mDomain = ip
        KV.set(KEY_DOMAIN_IP, ip)
    }
}
