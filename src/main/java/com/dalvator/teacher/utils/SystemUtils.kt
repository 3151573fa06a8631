package com.dalvator.teacher.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import java.util.TimeZone

/**
 * Facts about the device, for the request headers and crash reports.
 */
object SystemUtils {

    val systemVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    val deviceBrand: String
        get() = Build.BRAND ?: ""

    val systemModel: String
        get() = Build.MODEL ?: ""

    fun isSamsungDevice(): Boolean = deviceBrand.equals("samsung", ignoreCase = true)

    /**
     * "wifi", "mobile", "other" or "none".
     */
    fun getNetworkState(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "none"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getTimeZone(): String = TimeZone.getDefault().id

    /**
     * The channel the package was built for: its manifest meta-data "CHANNEL", else "official".
     */
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.getString("CHANNEL") ?: "official"
        } catch (e: PackageManager.NameNotFoundException) {
            "official"
        }
    }
}
