package com.dalvator.common.utils

import android.graphics.Color

object ColorUtils {

    /**
     * A colour the server sends as "#RRGGBB" or "#AARRGGBB" (the "#" may be missing); grey when
     * it can't be read.
     */
    fun parseFromServer(color: String?): Int {
        val text = color?.trim().orEmpty()
        return try {
            Color.parseColor(if (text.startsWith("#")) text else "#$text")
        } catch (e: IllegalArgumentException) {
            Color.GRAY
        }
    }
}
