/*
 * Classifies the active network, through the deprecated NetworkInfo API, into one of the int codes
 * below, or just reports whether any network is connected.
 */
package com.dalvator.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * The kind of network the device is on.
 */
object NetUtil {
    /**
     * Codes returned by getNetWrokState; 5 covers mobile networks whose generation isn't mapped.
     */
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4
    const val NETWORK_MOBILE = 5

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun getNetWrokState(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_NONE
        val info = manager.activeNetworkInfo
        // No active network, or one not yet connected, counts as none.
        if (info == null || !info.isConnected) return NETWORK_NONE
        if (info.type == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI
        // Connected networks that are neither wifi nor mobile, such as ethernet, are also reported
        // as none.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return NETWORK_NONE
        // The subtype picks the generation: HSPAP maps to 3G, LTE to 4G, and any other subtype, 5G
        // NR included, to NETWORK_MOBILE.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> NETWORK_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> NETWORK_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NETWORK_4G
            else -> NETWORK_MOBILE
        }
    }
}
