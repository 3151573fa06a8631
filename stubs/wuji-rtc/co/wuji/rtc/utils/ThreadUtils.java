// Stand-in for co.wuji.rtc (live-class RTC engine): thread checks.
package co.wuji.rtc.utils;

import android.os.Looper;

public class ThreadUtils {
    public static void checkIsOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
