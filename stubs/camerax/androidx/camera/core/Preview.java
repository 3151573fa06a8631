// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): the viewfinder; when bound it hands out the SurfaceTexture the camera would draw into (this camera draws no frames).
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

public class Preview extends UseCase {
    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    private final PreviewConfig mConfig;
    private OnPreviewOutputUpdateListener mListener;
    private SurfaceTexture mSurfaceTexture;

    public Preview(PreviewConfig config) {
        mConfig = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        mListener = listener;
    }

    @Override
    void onBind() {
        mSurfaceTexture = new SurfaceTexture(0);
        final PreviewOutput output = new PreviewOutput(mSurfaceTexture);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && CameraX.isBound(Preview.this)) mListener.onUpdated(output);
            }
        });
    }

    @Override
    void onUnbind() {
        mSurfaceTexture = null;
    }
}
