// Stand-in for io.agora.rtm (live-class messaging engine): the engine's cache directory (the app's cache).
package io.agora.rtm.internal;

import android.content.Context;

import java.io.File;

public class AgoraSysUtils {
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }
}
