/*
 * Lets an activity's layout extend under the status bar, which then paints a plain color of its
 * own: transparent, or STATUS_BAR_SHADE.
 */
package com.dalvator.common.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarHelper {

    private const val STATUS_BAR_SHADE = 0x33000000

    /**
     * Lets the content run under the status bar; the bar keeps a light shade unless
     * hideStatusBarBackground.
     */
    @Suppress("DEPRECATION")
    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        val window = activity.window
        // The window paints statusBarColor only while translucent status is off and system bar
        // backgrounds are on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = if (hideStatusBarBackground) Color.TRANSPARENT else STATUS_BAR_SHADE
        // Assigning the whole value replaces any flags set earlier, such as a light status bar,
        // rather than adding to them.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
