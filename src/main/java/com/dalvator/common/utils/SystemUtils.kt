package com.dalvator.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import java.util.TimeZone

/**
 * Facts about the device and the install that requests and crash reports carry.
 */
object SystemUtils {

    val systemVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    val systemModel: String
        get() = Build.MODEL ?: ""

    val deviceBrand: String
        get() = Build.BRAND ?: ""

    fun isSamsungDevice(): Boolean = deviceBrand.equals("samsung", true) ||
            (Build.MANUFACTURER ?: "").equals("samsung", true)

    /**
     * The Android id, which stays the same for this app on this device.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * "WIFI", "MOBILE", or "NONE" when there is no network.
     */
    fun getNetworkState(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "NONE"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "NONE"
        }
    }

    fun getTimeZone(): String = TimeZone.getDefault().id

    /**
     * The channel from the manifest meta-data "CHANNEL", or "" when none is set.
     */
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get("CHANNEL")?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
