/*
 * Returns the given video path from compress unchanged, without reading the context.
 */
package com.dalvator.common.utils

import android.content.Context

/**
 * 视频压缩
 */
object VideoCompressorUtil {
    private val maxSize = 1024 * 100
    fun compress(
        path: String,
        context: Context
    ): String {
        return path
    }
}
