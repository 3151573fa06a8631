package com.dalvator.common.utils

import android.content.Context

object AssetsUtils {

    /**
     * The text of an asset file, "" when it can't be read.
     */
    fun getJson(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Logger.e("asset $fileName not read: $e")
            ""
        }
    }
}
