/*
 * Reports whether the context's current network info says connected, or has type 1; missing info
 * or any thrown exception gives false after its stack trace is printed.
 */
package com.dalvator.teacher.modules.live.panels.teacher

import android.content.Context
import com.dalvator.common.extensions.networkInfo

object SCNetworkUtils {

    fun isConnected(context: Context): Boolean {
        try {
            return context.networkInfo?.isConnected ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun isWifi(context: Context): Boolean {
        try {
            return context.networkInfo?.let { info -> (info.type == 1) } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

}
