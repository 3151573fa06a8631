// Stand-in for com.didiglobal.booster.instrument.ShadowToast: shows the toast (the original also guards old Android versions' toast crash).
package com.didiglobal.booster.instrument;

import android.widget.Toast;

public class ShadowToast {
    public static void show(Toast toast) {
        toast.show();
    }
}
