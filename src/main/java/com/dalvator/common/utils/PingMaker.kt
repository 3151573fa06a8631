package com.dalvator.common.utils

import java.net.InetAddress

object PingMaker {

    private const val TIMEOUT_MILLIS = 1500

    /**
     * Whether the host answers; blocks up to a second and a half.
     */
    fun ping(host: String?): Boolean {
        if (host.isNullOrEmpty()) return false
        return try {
            InetAddress.getByName(host).isReachable(TIMEOUT_MILLIS)
        } catch (e: Exception) {
            Logger.d("ping $host failed: $e")
            false
        }
    }
}
