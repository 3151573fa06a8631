/*
 * Writes debug lines under one fixed tag, only after enableLog(true); the switch is static, so it
 * covers every caller in the process at once.
 */
package com.dalvator.lib_refresh.refreshview.utils;

import android.util.Log;

/**
 * The refresh views' log, off unless enabled.
 */
public class LogUtils {
    private static final String TAG = "RefreshView";
    private static boolean enabled = false;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
