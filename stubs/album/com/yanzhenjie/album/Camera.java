// Stand-in for com.yanzhenjie.album's camera (a device): "takes" a photo as a plain grey image saved in the app's cache and hands back its path.
package com.yanzhenjie.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Camera {
    private final Context mContext;
    private Action<String> mResult;
    private Action<String> mCancel;

    Camera(Context context) {
        this.mContext = context;
    }

    public Camera image() {
        return this;
    }

    public Camera onResult(Action<String> result) {
        mResult = result;
        return this;
    }

    public Camera onCancel(Action<String> cancel) {
        mCancel = cancel;
        return this;
    }

    public void start() {
        File file = new File(mContext.getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            if (mCancel != null) mCancel.onAction("");
            return;
        } finally {
            bitmap.recycle();
        }
        // The result callback runs inside start, before it returns, whereas the library delivers
        // it later, once its own camera screen closes.
        if (mResult != null) mResult.onAction(file.getAbsolutePath());
    }
}
