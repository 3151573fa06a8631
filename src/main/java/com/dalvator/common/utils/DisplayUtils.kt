/*
 * Converts dp and sp to pixels with the resources' display metrics and reads screen and status bar
 * heights; @JvmStatic lets Java call them on DisplayUtils directly.
 */
package com.dalvator.common.utils

import android.content.Context
import android.util.TypedValue

/**
 * Screen sizes and dp/sp to pixel conversion.
 */
object DisplayUtils {

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, truncated to 5.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp2pxf(context, dp) + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())

    @JvmStatic
    fun dp2pxf(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * Unlike dp, sp also follows the user's font scale, and the result stays unrounded.
     */
    @JvmStatic
    fun sp2px(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    @JvmStatic
    fun getScreenWidthPixels(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeightPixels(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform dimen status_bar_height by name; 0 when it doesn't exist.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * The screen height less the status bar.
     */
    @JvmStatic
    fun getContentHeightOutStatusAndStatus(context: Context): Int =
        getScreenHeightPixels(context) - getStatusBarHeight(context)
}

/**
 * dp to pixels through the app context.
 */
fun dp2pxf(dp: Int): Float = DisplayUtils.dp2pxf(com.dalvator.common.BaseCommonContext.appContext, dp.toFloat())
