// Stand-in for com.lahm.library (EasyProtector): tells an emulator from a device by the build properties emulators carry.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String[][] signs = {
                {"FINGERPRINT", Build.FINGERPRINT, "generic"},
                {"FINGERPRINT", Build.FINGERPRINT, "emulator"},
                {"MODEL", Build.MODEL, "google_sdk"},
                {"MODEL", Build.MODEL, "Emulator"},
                {"MODEL", Build.MODEL, "Android SDK built for"},
                {"HARDWARE", Build.HARDWARE, "goldfish"},
                {"HARDWARE", Build.HARDWARE, "ranchu"},
                {"HARDWARE", Build.HARDWARE, "vbox86"},
                {"PRODUCT", Build.PRODUCT, "sdk_gphone"},
                {"MANUFACTURER", Build.MANUFACTURER, "Genymotion"},
        };
        for (String[] sign : signs) {
            if (sign[1] != null && sign[1].contains(sign[2])) {
                if (callback != null) callback.findEmulator(sign[0] + "=" + sign[1]);
                return true;
            }
        }
        return false;
    }
}
