// Stand-in for com.czt.mp3recorder: library set-up (keeps the context and the log flag).
package com.czt.mp3recorder;

import android.content.Context;

public class Mp3RecorderUtil {
    private static Context sContext;
    private static boolean sLogEnabled;

    public static void init(Context context, boolean logEnabled) {
        sContext = context.getApplicationContext();
        sLogEnabled = logEnabled;
    }
}
