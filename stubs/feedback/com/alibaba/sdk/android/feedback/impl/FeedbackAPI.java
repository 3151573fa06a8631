// Stand-in for com.alibaba.sdk.android.feedback (a feedback service that can't be reached from here): keeps the settings, reports every request as a network error and opens no feedback page.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

/**
 * init keeps only the application, for the toast, and ignores the app key and secret. The stored
 * nick, extra info and back icon are never read.
 */
public class FeedbackAPI {
    public static final int ERROR_NETWORK = -1;
    private static final String UNREACHABLE = "feedback service unreachable";

    private static Application sApplication;
    private static JSONObject sAppExtInfo;
    private static String sUserNick;
    private static int sBackIcon;

    public static void init(Application application, String appKey, String appSecret) {
        sApplication = application;
    }

    public static void setAppExtInfo(JSONObject info) {
        sAppExtInfo = info;
    }

    public static void setUserNick(String nick) {
        sUserNick = nick;
    }

    public static void setBackIcon(int resId) {
        sBackIcon = resId;
    }

    public static void getFeedbackUnreadCount(final IUnreadCountCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_NETWORK, UNREACHABLE);
            }
        });
    }

    public static void openFeedbackActivity() {
        if (sApplication != null) Toast.makeText(sApplication, UNREACHABLE, Toast.LENGTH_SHORT).show();
    }
}
